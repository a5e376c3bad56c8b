/*
 * Binds a feedback form layout to typed fields: text labels and inputs, a subject Spinner, three
 * SendFeedbackFileView children, a container for extra files and a nested app bar binding. inflate
 * builds the layout and optionally adds it to a parent. bind then resolves every child id in a
 * fixed order and stops at the first missing one with a NullPointerException that names it. The
 * toolbar component is not stored as a plain view; its view goes through AppBarLayoutBinding.bind,
 * and only that result is kept.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import fr.weldavo.elverix.R;
import fr.weldavo.elverix.ui.about.SendFeedbackFileView;

import androidx.viewbinding.ViewBindings;

public final class SendFeedbackBinding {
  private final LinearLayout rootView;

  public final TextView contactMailTitle;

  public final TextView contentLabel;

  public final EditText contentText;

  public final SendFeedbackFileView databaseFileView;

  public final TextView emailLabel;

  public final EditText emailText;

  public final LinearLayout extraFilesContainer;

  public final TextView feedbackSubjectLabel;

  public final Spinner feedbackSubjectSpinner;

  public final SendFeedbackFileView logsFileView;

  public final SendFeedbackFileView systemInfoFileView;

  /**
   * Built from the view found under toolbarComponent in bind. No field keeps the raw toolbar view
   * itself.
   */
  public final AppBarLayoutBinding appBar;

  private SendFeedbackBinding(LinearLayout rootView, TextView contactMailTitle,
      TextView contentLabel, EditText contentText,
      SendFeedbackFileView databaseFileView, TextView emailLabel,
      EditText emailText, LinearLayout extraFilesContainer,
      TextView feedbackSubjectLabel, Spinner feedbackSubjectSpinner,
      SendFeedbackFileView logsFileView, SendFeedbackFileView systemInfoFileView,
      AppBarLayoutBinding appBar) {
    this.rootView = rootView;
    this.contactMailTitle = contactMailTitle;
    this.contentLabel = contentLabel;
    this.contentText = contentText;
    this.databaseFileView = databaseFileView;
    this.emailLabel = emailLabel;
    this.emailText = emailText;
    this.extraFilesContainer = extraFilesContainer;
    this.feedbackSubjectLabel = feedbackSubjectLabel;
    this.feedbackSubjectSpinner = feedbackSubjectSpinner;
    this.logsFileView = logsFileView;
    this.systemInfoFileView = systemInfoFileView;
    this.appBar = appBar;
  }

  public LinearLayout getRootView() {
    return rootView;
  }

  public static SendFeedbackBinding inflate(LayoutInflater inflater) {
    // Form with no parent: the layout gets no parent layout parameters and is never attached.
    return inflate(inflater, null, false);
  }

  public static SendFeedbackBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false here makes inflate return the layout root itself. Attaching happens on the
    // next lines, which need a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.sendfeedback_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SendFeedbackBinding bind(View rootView) {
    // Each missing required child breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.contactMailTitle;
      TextView contactMailTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (contactMailTitle == null) {
        break missingId;
      }

      id = R.id.contentLabel;
      TextView contentLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (contentLabel == null) {
        break missingId;
      }

      id = R.id.contentText;
      EditText contentText = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (contentText == null) {
        break missingId;
      }

      // The custom file views are resolved the same way as the platform widgets. If the view under
      // this id is not a SendFeedbackFileView, the cast throws ClassCastException instead of the
      // missing-view error.
      id = R.id.databaseFileView;
      SendFeedbackFileView databaseFileView =
          (SendFeedbackFileView) ViewBindings.findChildViewById(rootView, id);
      if (databaseFileView == null) {
        break missingId;
      }

      id = R.id.emailLabel;
      TextView emailLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (emailLabel == null) {
        break missingId;
      }

      id = R.id.emailText;
      EditText emailText = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (emailText == null) {
        break missingId;
      }

      id = R.id.extraFilesContainer;
      LinearLayout extraFilesContainer =
          (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (extraFilesContainer == null) {
        break missingId;
      }

      id = R.id.feedbackSubjectLabel;
      TextView feedbackSubjectLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (feedbackSubjectLabel == null) {
        break missingId;
      }

      id = R.id.feedbackSubjectSpinner;
      Spinner feedbackSubjectSpinner = (Spinner) ViewBindings.findChildViewById(rootView, id);
      if (feedbackSubjectSpinner == null) {
        break missingId;
      }

      id = R.id.logsFileView;
      SendFeedbackFileView logsFileView =
          (SendFeedbackFileView) ViewBindings.findChildViewById(rootView, id);
      if (logsFileView == null) {
        break missingId;
      }

      id = R.id.systemInfoFileView;
      SendFeedbackFileView systemInfoFileView =
          (SendFeedbackFileView) ViewBindings.findChildViewById(rootView, id);
      if (systemInfoFileView == null) {
        break missingId;
      }

      // The toolbar is looked up under the id toolbarComponent but stored as appBar. A null result
      // still breaks out with this id before any nested binding is attempted.
      id = R.id.toolbarComponent;
      View toolbarComponent = ViewBindings.findChildViewById(rootView, id);
      if (toolbarComponent == null) {
        break missingId;
      }
      // Binding the nested toolbar's own children is left to AppBarLayoutBinding.bind, and its
      // result is stored as returned.
      AppBarLayoutBinding appBar = AppBarLayoutBinding.bind(toolbarComponent);

      return new SendFeedbackBinding((LinearLayout) rootView, contactMailTitle, contentLabel,
          contentText, databaseFileView, emailLabel, emailText, extraFilesContainer,
          feedbackSubjectLabel, feedbackSubjectSpinner, logsFileView, systemInfoFileView, appBar);
    }
    // id holds the last lookup assigned, which is the one that failed. For example, if emailText
    // is absent, the five earlier checks pass and the message names emailText's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
