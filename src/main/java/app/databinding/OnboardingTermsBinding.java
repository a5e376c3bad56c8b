/*
 * Gives typed access to the onboarding terms page, whose root is a ParallaxConstraintLayout: a
 * checkbox, a title, a description, an image and two guidelines. Its inflate method builds the
 * page and hands the root to bind. bind resolves each child id in a fixed order and throws a
 * NullPointerException naming the first one not found, so any returned binding has all fields set.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;

import fr.weldavo.elverix.R;
import fr.weldavo.elverix.components.introscreen.ParallaxConstraintLayout;
import androidx.viewbinding.ViewBindings;

public final class OnboardingTermsBinding {
  /**
   * Returned by getRoot with its subclass type. bind casts to it after all lookups succeed,
   * throwing ClassCastException for a different root class.
   */
  @NonNull
  private final ParallaxConstraintLayout rootView;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final Guideline guidelineStart;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView titleText;

  private OnboardingTermsBinding(@NonNull ParallaxConstraintLayout rootView,
      @NonNull CheckBox checkBox, @NonNull TextView descriptionText,
      @NonNull Guideline guidelineEnd, @NonNull Guideline guidelineStart,
      @NonNull ImageView imageView, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.descriptionText = descriptionText;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.imageView = imageView;
    this.titleText = titleText;
  }

  @NonNull
  public ParallaxConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingTermsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached returns the page root itself. It is added to parent below only when
    // requested, and parent must then be non-null.
    View root = inflater.inflate(R.layout.onboarding_terms_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingTermsBinding bind(@NonNull View rootView) {
    // Keeps the id being looked up so a missing view can be reported by name.
    int id;
    // Each step sets id before its search, and the first null result breaks out with that id. So a
    // page missing only the checkbox fails on R.id.checkBox before any other view is checked.
    missingId: {
      id = R.id.checkBox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.descriptionText;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.guidelineEnd;
      Guideline guidelineEnd = ViewBindings.findChildViewById(rootView, id);
      if (guidelineEnd == null) {
        break missingId;
      }

      id = R.id.guidelineStart;
      Guideline guidelineStart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineStart == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new OnboardingTermsBinding((ParallaxConstraintLayout) rootView, checkBox,
          descriptionText, guidelineEnd, guidelineStart, imageView, titleText);
    }
    // getResourceName yields a package:type/entry string, which is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
