/*
 * Gives typed access to a generic onboarding page whose root is a ParallaxConstraintLayout: a
 * title, a description, an image, a progress bar and two guidelines. inflate builds the page from
 * its layout, and bind resolves the six child ids in order. A binding is returned only when all
 * are found; otherwise bind throws a NullPointerException that names the first missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;

import fr.weldavo.elverix.R;
import fr.weldavo.elverix.components.introscreen.ParallaxConstraintLayout;
import androidx.viewbinding.ViewBindings;

public final class OnboardingGenericBinding {
  /**
   * Typed as ParallaxConstraintLayout, so getRoot returns that type and bind fails with
   * ClassCastException if the layout's root is any other class.
   */
  @NonNull
  private final ParallaxConstraintLayout rootView;

  @NonNull
  public final TextView descriptionText;

  /**
   * Guidelines are looked up like any other child, so removing one from the layout makes bind
   * throw.
   */
  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final Guideline guidelineStart;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView titleText;

  private OnboardingGenericBinding(@NonNull ParallaxConstraintLayout rootView,
      @NonNull TextView descriptionText, @NonNull Guideline guidelineEnd,
      @NonNull Guideline guidelineStart, @NonNull ImageView imageView,
      @NonNull ProgressBar progressBar, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.descriptionText = descriptionText;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.imageView = imageView;
    this.progressBar = progressBar;
    this.titleText = titleText;
  }

  @NonNull
  public ParallaxConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * There is no single-argument form, so callers always pass a parent, which may be null only when
   * attachToParent is false.
   */
  @NonNull
  public static OnboardingGenericBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as the page root that bind casts; parent, if
    // given, still shapes its layout params.
    View root = inflater.inflate(R.layout.onboarding_generic_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingGenericBinding bind(@NonNull View rootView) {
    // Keeps the id being looked up so a missing view can be reported by name.
    int id;
    // id tracks the current lookup so a break reports it; for example, R.id.guidelineStart when
    // that is the first id not found.
    missingId: {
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

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new OnboardingGenericBinding((ParallaxConstraintLayout) rootView, descriptionText,
          guidelineEnd, guidelineStart, imageView, progressBar, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
