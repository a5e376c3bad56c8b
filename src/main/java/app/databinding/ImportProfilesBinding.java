/*
 * Gives typed access to the profile list screen: an ad view, an add button, the included app bar
 * and the RecyclerView of profiles. inflate builds the layout and hands its root to bind. bind
 * checks the four ids in order and either returns a binding whose public fields are all non-null
 * or throws a NullPointerException naming the first missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import fr.weldavo.elverix.R;
import androidx.viewbinding.ViewBindings;

public final class ImportProfilesBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AdView adView;

  @NonNull
  public final FloatingActionButton addButton;

  @NonNull
  public final AppBarLayoutBinding appBar;

  @NonNull
  public final RecyclerView profilesList;

  private ImportProfilesBinding(@NonNull ConstraintLayout rootView, @NonNull AdView adView,
      @NonNull FloatingActionButton addButton, @NonNull AppBarLayoutBinding appBar,
      @NonNull RecyclerView profilesList) {
    this.rootView = rootView;
    this.adView = adView;
    this.addButton = addButton;
    this.appBar = appBar;
    this.profilesList = profilesList;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImportProfilesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImportProfilesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout's root, which bind casts to
    // ConstraintLayout. Attaching is done by hand below and then needs a non-null parent.
    View root = inflater.inflate(R.layout.import_profiles_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImportProfilesBinding bind(@NonNull View rootView) {
    // Keeps the id being looked up so a missing view can be reported by name.
    int id;
    // id is updated before each lookup, so breaking out leaves it pointing at the missing view.
    // For example, it is R.id.addButton when the ad view was found but the add button is absent.
    missingId: {
      id = R.id.adView;
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.addButton;
      FloatingActionButton addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.appBarLayout;
      View appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }
      // The app bar is found as a plain View and wrapped in its own binding, which is exposed as
      // appBar.
      AppBarLayoutBinding binding_appBar = AppBarLayoutBinding.bind(appBar);

      id = R.id.profilesList;
      RecyclerView profilesList = ViewBindings.findChildViewById(rootView, id);
      if (profilesList == null) {
        break missingId;
      }

      return new ImportProfilesBinding((ConstraintLayout) rootView, adView, addButton,
          binding_appBar, profilesList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
