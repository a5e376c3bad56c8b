/*
 * Gives typed access to the controls of the item locator panel: an XPath field, a type spinner, a
 * splitter made of a text field, a spinner and a label, and two Flow helpers. inflate builds the
 * panel from its layout, and bind resolves the nine child ids in order. bind throws a
 * NullPointerException named after the first missing id. Because bind takes any root view, it can
 * also wrap a panel already placed in another layout, as long as that root is a ConstraintLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import fr.weldavo.elverix.R;
import androidx.viewbinding.ViewBindings;

public final class ItemLocatorBinding {
  /**
   * Exposed through getRoot. bind casts the given root to ConstraintLayout, which fails with
   * ClassCastException for any other root type once all lookups have passed.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputEditText splitterEdit;

  @NonNull
  public final TextInputLayout splitterEditContainer;

  /**
   * Flow is a ConstraintLayout helper, yet it is found by id like any child view and must be
   * present in the layout.
   */
  @NonNull
  public final Flow splitterFlow;

  @NonNull
  public final Spinner splitterSpinner;

  @NonNull
  public final TextView splitterText;

  @NonNull
  public final Flow typeFlow;

  @NonNull
  public final Spinner typeSpinner;

  @NonNull
  public final TextInputEditText xpathEdit;

  @NonNull
  public final TextInputLayout xpathEditContainer;

  private ItemLocatorBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText splitterEdit, @NonNull TextInputLayout splitterEditContainer,
      @NonNull Flow splitterFlow, @NonNull Spinner splitterSpinner, @NonNull TextView splitterText,
      @NonNull Flow typeFlow, @NonNull Spinner typeSpinner, @NonNull TextInputEditText xpathEdit,
      @NonNull TextInputLayout xpathEditContainer) {
    this.rootView = rootView;
    this.splitterEdit = splitterEdit;
    this.splitterEditContainer = splitterEditContainer;
    this.splitterFlow = splitterFlow;
    this.splitterSpinner = splitterSpinner;
    this.splitterText = splitterText;
    this.typeFlow = typeFlow;
    this.typeSpinner = typeSpinner;
    this.xpathEdit = xpathEdit;
    this.xpathEditContainer = xpathEditContainer;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLocatorBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from its XML attributes; a container that
    // adds it later supplies its own defaults.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLocatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached makes inflate return the panel's root rather than parent. The root is
    // added afterwards only when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.import_config_itemlocator_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLocatorBinding bind(@NonNull View rootView) {
    // Keeps the id being looked up so a missing view can be reported by name.
    int id;
    // Each step stores the id before searching, so a break leaves id at the missing view. For
    // example, if only splitterSpinner is absent, the three earlier views are found, the fourth
    // search returns null, and the error names splitterSpinner.
    missingId: {
      id = R.id.splitterEdit;
      TextInputEditText splitterEdit = ViewBindings.findChildViewById(rootView, id);
      if (splitterEdit == null) {
        break missingId;
      }

      id = R.id.splitterEditContainer;
      TextInputLayout splitterEditContainer = ViewBindings.findChildViewById(rootView, id);
      if (splitterEditContainer == null) {
        break missingId;
      }

      id = R.id.splitterFlow;
      Flow splitterFlow = ViewBindings.findChildViewById(rootView, id);
      if (splitterFlow == null) {
        break missingId;
      }

      id = R.id.splitterSpinner;
      Spinner splitterSpinner = ViewBindings.findChildViewById(rootView, id);
      if (splitterSpinner == null) {
        break missingId;
      }

      id = R.id.splitterText;
      TextView splitterText = ViewBindings.findChildViewById(rootView, id);
      if (splitterText == null) {
        break missingId;
      }

      id = R.id.typeFlow;
      Flow typeFlow = ViewBindings.findChildViewById(rootView, id);
      if (typeFlow == null) {
        break missingId;
      }

      id = R.id.typeSpinner;
      Spinner typeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (typeSpinner == null) {
        break missingId;
      }

      id = R.id.xpathEdit;
      TextInputEditText xpathEdit = ViewBindings.findChildViewById(rootView, id);
      if (xpathEdit == null) {
        break missingId;
      }

      id = R.id.xpathEditContainer;
      TextInputLayout xpathEditContainer = ViewBindings.findChildViewById(rootView, id);
      if (xpathEditContainer == null) {
        break missingId;
      }

      return new ItemLocatorBinding((ConstraintLayout) rootView, splitterEdit, splitterEditContainer,
          splitterFlow, splitterSpinner, splitterText, typeFlow, typeSpinner, xpathEdit,
          xpathEditContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
