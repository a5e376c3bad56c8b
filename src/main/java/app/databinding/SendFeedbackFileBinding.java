/*
 * Binds a file entry component with a checkbox, title and subtitle texts, and an upload progress
 * bar with its text. Unlike the other inflate methods here, this one always inflates the layout
 * into the given parent and then binds the parent itself. The parent therefore becomes the root,
 * and the children are searched among its descendants.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.weldavo.elverix.R;

import androidx.viewbinding.ViewBindings;

public final class SendFeedbackFileBinding {
  /**
   * Typed as a plain View because the root is whatever view was handed to bind, which after
   * inflate is the supplied parent.
   */
  private final View rootView;

  public final CheckBox selectCheckbox;

  public final TextView subtitleText;

  public final TextView titleText;

  public final ProgressBar uploadProgress;

  public final TextView uploadProgressText;

  private SendFeedbackFileBinding(View rootView, CheckBox selectCheckbox,
      TextView subtitleText, TextView titleText,
      ProgressBar uploadProgress, TextView uploadProgressText) {
    this.rootView = rootView;
    this.selectCheckbox = selectCheckbox;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
    this.uploadProgress = uploadProgress;
    this.uploadProgressText = uploadProgressText;
  }

  public View getRootView() {
    return rootView;
  }

  public static SendFeedbackFileBinding inflate(LayoutInflater inflater,
      ViewGroup parent) {
    // parent is mandatory: the layout content is added to it and it is the view bound below. A
    // null parent is therefore rejected up front with an exception naming the argument.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated content to parent. Its return value is
    // ignored because all lookups start from parent.
    inflater.inflate(R.layout.sendfeedback_file_component, parent);
    return bind(parent);
  }

  public static SendFeedbackFileBinding bind(View rootView) {
    // Each missing required child breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.selectCheckbox;
      CheckBox selectCheckbox = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (selectCheckbox == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.uploadProgress;
      ProgressBar uploadProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (uploadProgress == null) {
        break missingId;
      }

      id = R.id.uploadProgressText;
      TextView uploadProgressText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (uploadProgressText == null) {
        break missingId;
      }

      // rootView is stored without a cast, so any container type can be bound as long as the five
      // ids are found beneath it.
      return new SendFeedbackFileBinding(rootView, selectCheckbox, subtitleText, titleText,
          uploadProgress, uploadProgressText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
