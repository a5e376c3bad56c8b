/*
 * Holds direct typed references to the views of the profile import screen, so callers never look
 * them up by id. Either inflate method builds the view tree and passes its root to bind. bind
 * finds each required child in a fixed order, wraps the included app bar in its own binding, and
 * throws a NullPointerException naming the first id it could not find. An instance is only made
 * once every lookup has succeeded, so all its public fields are non-null.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import fr.weldavo.elverix.R;
import androidx.viewbinding.ViewBindings;

public final class ImportProfileBinding {
  /**
   * The root passed to bind, kept private and returned by getRoot; bind casts it to
   * ConstraintLayout, so a layout whose top view has another class fails with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AdView adView;

  /**
   * A nested binding for the included app bar rather than the view itself; the app bar's inner
   * views are reached through this object.
   */
  @NonNull
  public final AppBarLayoutBinding appBar;

  @NonNull
  public final FragmentContainerView configFragment;

  @NonNull
  public final View headerSeparator;

  @NonNull
  public final TextInputEditText nameEdit;

  @NonNull
  public final TextInputLayout nameEditContainer;

  @NonNull
  public final TextInputEditText priorityEdit;

  @NonNull
  public final TextInputLayout priorityEditContainer;

  @NonNull
  public final RadioButton typeGpxButton;

  @NonNull
  public final RadioGroup typeGroup;

  @NonNull
  public final RadioButton typeKmlButton;

  private ImportProfileBinding(@NonNull ConstraintLayout rootView, @NonNull AdView adView,
      @NonNull AppBarLayoutBinding appBar, @NonNull FragmentContainerView configFragment,
      @NonNull View headerSeparator, @NonNull TextInputEditText nameEdit,
      @NonNull TextInputLayout nameEditContainer, @NonNull TextInputEditText priorityEdit,
      @NonNull TextInputLayout priorityEditContainer, @NonNull RadioButton typeGpxButton,
      @NonNull RadioGroup typeGroup, @NonNull RadioButton typeKmlButton) {
    this.rootView = rootView;
    this.adView = adView;
    this.appBar = appBar;
    this.configFragment = configFragment;
    this.headerSeparator = headerSeparator;
    this.nameEdit = nameEdit;
    this.nameEditContainer = nameEditContainer;
    this.priorityEdit = priorityEdit;
    this.priorityEditContainer = priorityEditContainer;
    this.typeGpxButton = typeGpxButton;
    this.typeGroup = typeGroup;
    this.typeKmlButton = typeKmlButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImportProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImportProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the layout's own root instead of
    // parent, which is what bind needs. parent is still used to build the root's layout params,
    // and the view is attached by hand only when asked.
    View root = inflater.inflate(R.layout.import_profile_activity, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; with null this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImportProfileBinding bind(@NonNull View rootView) {
    // Keeps the id being looked up so a missing view can be reported by name.
    int id;
    // Every failed lookup breaks out of this block with id still set to the view that was missing,
    // so the code after it can report that id, and later ids are not checked. For example, if the
    // name field is absent, the search stops at R.id.nameEdit and the message ends with that id's
    // resource name.
    missingId: {
      id = R.id.adView;
      // A view that has this id but a different class makes the typed assignment throw
      // ClassCastException rather than return null.
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.appBarLayout;
      View appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }
      // Runs only after the include was found, so AppBarLayoutBinding.bind always gets a non-null
      // view.
      AppBarLayoutBinding binding_appBar = AppBarLayoutBinding.bind(appBar);

      id = R.id.configFragment;
      FragmentContainerView configFragment = ViewBindings.findChildViewById(rootView, id);
      if (configFragment == null) {
        break missingId;
      }

      id = R.id.headerSeparator;
      View headerSeparator = ViewBindings.findChildViewById(rootView, id);
      if (headerSeparator == null) {
        break missingId;
      }

      id = R.id.nameEdit;
      TextInputEditText nameEdit = ViewBindings.findChildViewById(rootView, id);
      if (nameEdit == null) {
        break missingId;
      }

      id = R.id.nameEditContainer;
      TextInputLayout nameEditContainer = ViewBindings.findChildViewById(rootView, id);
      if (nameEditContainer == null) {
        break missingId;
      }

      id = R.id.priorityEdit;
      TextInputEditText priorityEdit = ViewBindings.findChildViewById(rootView, id);
      if (priorityEdit == null) {
        break missingId;
      }

      id = R.id.priorityEditContainer;
      TextInputLayout priorityEditContainer = ViewBindings.findChildViewById(rootView, id);
      if (priorityEditContainer == null) {
        break missingId;
      }

      id = R.id.typeGpxButton;
      RadioButton typeGpxButton = ViewBindings.findChildViewById(rootView, id);
      if (typeGpxButton == null) {
        break missingId;
      }

      id = R.id.typeGroup;
      RadioGroup typeGroup = ViewBindings.findChildViewById(rootView, id);
      if (typeGroup == null) {
        break missingId;
      }

      id = R.id.typeKmlButton;
      RadioButton typeKmlButton = ViewBindings.findChildViewById(rootView, id);
      if (typeKmlButton == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null; the ConstraintLayout cast is the last
      // check.
      return new ImportProfileBinding((ConstraintLayout) rootView, adView, binding_appBar,
          configFragment, headerSeparator, nameEdit, nameEditContainer, priorityEdit,
          priorityEditContainer, typeGpxButton, typeGroup, typeKmlButton);
    }
    // getResourceName turns the numeric id into a readable package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
