/*
 * Gives typed access to the value lookup panel: an XPath field, an extractor spinner, a regex
 * field, a regex group field with its label, an and-regex checkbox and three Flow helpers. inflate
 * builds the panel from its layout and passes the root to bind, which resolves all eleven child
 * ids in order. A binding is returned only when each lookup succeeds and the root is a
 * ConstraintLayout. Otherwise bind throws, and a missing id is named in a NullPointerException.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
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

public final class ValueLookupBinding {
  /**
   * Kept private and exposed by getRoot; it is set from the ConstraintLayout cast at the end of
   * bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Flow andFlow;

  @NonNull
  public final CheckBox andRegexCheckbox;

  @NonNull
  public final Flow extractorFlow;

  @NonNull
  public final Spinner extractorSpinner;

  @NonNull
  public final TextInputEditText regexEdit;

  @NonNull
  public final TextInputLayout regexEditContainer;

  /**
   * Typed as a plain EditText, unlike the TextInputEditText fields, so the view with id
   * regexGroupEdit can be any EditText subclass.
   */
  @NonNull
  public final EditText regexGroupEdit;

  @NonNull
  public final Flow regexGroupFlow;

  @NonNull
  public final TextView regexGroupText;

  @NonNull
  public final TextInputEditText xpathEdit;

  @NonNull
  public final TextInputLayout xpathEditContainer;

  private ValueLookupBinding(@NonNull ConstraintLayout rootView, @NonNull Flow andFlow,
      @NonNull CheckBox andRegexCheckbox, @NonNull Flow extractorFlow,
      @NonNull Spinner extractorSpinner, @NonNull TextInputEditText regexEdit,
      @NonNull TextInputLayout regexEditContainer, @NonNull EditText regexGroupEdit,
      @NonNull Flow regexGroupFlow, @NonNull TextView regexGroupText,
      @NonNull TextInputEditText xpathEdit, @NonNull TextInputLayout xpathEditContainer) {
    this.rootView = rootView;
    this.andFlow = andFlow;
    this.andRegexCheckbox = andRegexCheckbox;
    this.extractorFlow = extractorFlow;
    this.extractorSpinner = extractorSpinner;
    this.regexEdit = regexEdit;
    this.regexEditContainer = regexEditContainer;
    this.regexGroupEdit = regexGroupEdit;
    this.regexGroupFlow = regexGroupFlow;
    this.regexGroupText = regexGroupText;
    this.xpathEdit = xpathEdit;
    this.xpathEditContainer = xpathEditContainer;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ValueLookupBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from its XML attributes; a container that
    // adds it later supplies its own.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ValueLookupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation returns the panel root instead of parent, which bind needs. parent
    // still shapes the layout params, and the panel is attached below only when asked, which
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.import_config_valuelookup_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ValueLookupBinding bind(@NonNull View rootView) {
    // Keeps the id being looked up so a missing view can be reported by name.
    int id;
    // Lookups run in the order shown, each storing its id first. If andFlow and andRegexCheckbox
    // are found but extractorFlow is not, the third search returns null, the block exits, and the
    // error names extractorFlow.
    missingId: {
      id = R.id.andFlow;
      Flow andFlow = ViewBindings.findChildViewById(rootView, id);
      if (andFlow == null) {
        break missingId;
      }

      id = R.id.andRegexCheckbox;
      CheckBox andRegexCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (andRegexCheckbox == null) {
        break missingId;
      }

      id = R.id.extractorFlow;
      Flow extractorFlow = ViewBindings.findChildViewById(rootView, id);
      if (extractorFlow == null) {
        break missingId;
      }

      id = R.id.extractorSpinner;
      Spinner extractorSpinner = ViewBindings.findChildViewById(rootView, id);
      if (extractorSpinner == null) {
        break missingId;
      }

      id = R.id.regexEdit;
      TextInputEditText regexEdit = ViewBindings.findChildViewById(rootView, id);
      if (regexEdit == null) {
        break missingId;
      }

      id = R.id.regexEditContainer;
      TextInputLayout regexEditContainer = ViewBindings.findChildViewById(rootView, id);
      if (regexEditContainer == null) {
        break missingId;
      }

      id = R.id.regexGroupEdit;
      EditText regexGroupEdit = ViewBindings.findChildViewById(rootView, id);
      if (regexGroupEdit == null) {
        break missingId;
      }

      id = R.id.regexGroupFlow;
      Flow regexGroupFlow = ViewBindings.findChildViewById(rootView, id);
      if (regexGroupFlow == null) {
        break missingId;
      }

      id = R.id.regexGroupText;
      TextView regexGroupText = ViewBindings.findChildViewById(rootView, id);
      if (regexGroupText == null) {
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

      return new ValueLookupBinding((ConstraintLayout) rootView, andFlow, andRegexCheckbox,
          extractorFlow, extractorSpinner, regexEdit, regexEditContainer, regexGroupEdit,
          regexGroupFlow, regexGroupText, xpathEdit, xpathEditContainer);
    }
    // Reached only by a break, so id always holds the id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
