/*
 * Binds the import screen. inflate builds the import_activity layout, and bind looks up the ad
 * view, the nested app bar, the header, configuration and container views, a drag view, a floating
 * action button, a progress bar, a spinner and two image buttons. Each lookup must succeed in
 * order, or a NullPointerException names the first absent id. The app bar is delegated to
 * AppBarLayoutBinding.bind, which can fail on its own toolbar.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import fr.weldavo.elverix.R;

import androidx.viewbinding.ViewBindings;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Constructed only through bind, so holding an instance means all fourteen public views were
 * found.
 */
public final class ImportActivityBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AdView adView;

  @NonNull
  public final AppBarLayoutBinding appBarLayout;

  @NonNull
  public final ConstraintLayout configContainer;

  /**
   * This binding stores the container view only and adds no fragment to it.
   */
  @NonNull
  public final FragmentContainerView configFragment;

  @NonNull
  public final CoordinatorLayout container;

  @NonNull
  public final View dragView;

  @NonNull
  public final FloatingActionButton fabButton;

  /**
   * A Guideline is a ConstraintLayout helper that positions other views. It is looked up like any
   * view and must exist.
   */
  @NonNull
  public final Guideline headerGuideline;

  @NonNull
  public final View headerSeparator;

  /**
   * Typed as MaterialProgressBar from the me.zhanghai library, so the layout must use that class
   * under loadingProgress or the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final MaterialProgressBar loadingProgress;

  @NonNull
  public final TextView presetText;

  @NonNull
  public final Spinner profileSpinner;

  @NonNull
  public final ImageButton profilesButton;

  @NonNull
  public final ImageButton saveButton;

  private ImportActivityBinding(@NonNull ConstraintLayout rootView, @NonNull AdView adView,
      @NonNull AppBarLayoutBinding appBarLayout, @NonNull ConstraintLayout configContainer,
      @NonNull FragmentContainerView configFragment, @NonNull CoordinatorLayout container,
      @NonNull View dragView, @NonNull FloatingActionButton fabButton,
      @NonNull Guideline headerGuideline, @NonNull View headerSeparator,
      @NonNull MaterialProgressBar loadingProgress, @NonNull TextView presetText,
      @NonNull Spinner profileSpinner, @NonNull ImageButton profilesButton,
      @NonNull ImageButton saveButton) {
    this.rootView = rootView;
    this.adView = adView;
    this.appBarLayout = appBarLayout;
    this.configContainer = configContainer;
    this.configFragment = configFragment;
    this.container = container;
    this.dragView = dragView;
    this.fabButton = fabButton;
    this.headerGuideline = headerGuideline;
    this.headerSeparator = headerSeparator;
    this.loadingProgress = loadingProgress;
    this.presetText = presetText;
    this.profileSpinner = profileSpinner;
    this.profilesButton = profilesButton;
    this.saveButton = saveButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImportActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImportActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false gives the root fitting layout params and returns the
    // root itself. attachToParent true then adds it by hand and needs a non-null parent.
    View root = inflater.inflate(R.layout.import_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImportActivityBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Breaking out of this labelled block skips the return and reaches the throw, with id holding
    // the lookup that failed.
    missingId: {
      id = R.id.adView;
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.appBarLayout;
      // Left as a plain View because AppBarLayoutBinding.bind does its own cast and toolbar
      // lookup.
      View appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }
      // A missing toolbar throws from inside this call and names the toolbar id, bypassing the
      // throw at the end of this method.
      AppBarLayoutBinding binding_appBarLayout = AppBarLayoutBinding.bind(appBarLayout);

      id = R.id.configContainer;
      ConstraintLayout configContainer = ViewBindings.findChildViewById(rootView, id);
      if (configContainer == null) {
        break missingId;
      }

      id = R.id.configFragment;
      FragmentContainerView configFragment = ViewBindings.findChildViewById(rootView, id);
      if (configFragment == null) {
        break missingId;
      }

      id = R.id.container;
      CoordinatorLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.dragView;
      // dragView and headerSeparator are plain View, so their lookups accept any view class.
      View dragView = ViewBindings.findChildViewById(rootView, id);
      if (dragView == null) {
        break missingId;
      }

      id = R.id.fabButton;
      FloatingActionButton fabButton = ViewBindings.findChildViewById(rootView, id);
      if (fabButton == null) {
        break missingId;
      }

      id = R.id.headerGuideline;
      Guideline headerGuideline = ViewBindings.findChildViewById(rootView, id);
      if (headerGuideline == null) {
        break missingId;
      }

      id = R.id.headerSeparator;
      View headerSeparator = ViewBindings.findChildViewById(rootView, id);
      if (headerSeparator == null) {
        break missingId;
      }

      id = R.id.loadingProgress;
      MaterialProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.presetText;
      TextView presetText = ViewBindings.findChildViewById(rootView, id);
      if (presetText == null) {
        break missingId;
      }

      id = R.id.profileSpinner;
      Spinner profileSpinner = ViewBindings.findChildViewById(rootView, id);
      if (profileSpinner == null) {
        break missingId;
      }

      id = R.id.profilesButton;
      ImageButton profilesButton = ViewBindings.findChildViewById(rootView, id);
      if (profilesButton == null) {
        break missingId;
      }

      id = R.id.saveButton;
      ImageButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, while container is a separate CoordinatorLayout
      // found by id under it.
      return new ImportActivityBinding((ConstraintLayout) rootView, adView, binding_appBarLayout,
          configContainer, configFragment, container, dragView, fabButton, headerGuideline,
          headerSeparator, loadingProgress, presetText, profileSpinner, profilesButton, saveButton);
    }
    // If configFragment is absent, the block breaks with id set to R.id.configFragment, and the
    // later lookups never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
