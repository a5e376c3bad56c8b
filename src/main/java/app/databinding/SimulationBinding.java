/*
 * Binds a screen layout of an ad banner, an app bar, configuration and controls containers, a
 * loading progress bar, a ViewPager and a floating play/stop button. inflate builds the tree and
 * optionally attaches it. bind checks each required id in order and fails on the first absent one
 * with a NullPointerException naming it. Two stored fields are not separate child lookups:
 * contentLayout is the root itself, and appBar is a nested binding built from the view found under
 * appBarLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import fr.weldavo.elverix.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import androidx.viewbinding.ViewBindings;

public final class SimulationBinding {
  private final ConstraintLayout rootView;

  public final AdView adView;

  /**
   * Built from the appBarLayout child in bind rather than stored as the raw view.
   */
  public final AppBarLayoutBinding appBar;

  public final LinearLayout configContainer;

  /**
   * Found under the id container, not under an id matching this field's name.
   */
  public final CoordinatorLayout coordinatorContainer;

  public final FrameLayout controlsContainer;

  public final MaterialProgressBar loadingSimulationProgress;

  /**
   * The same object getRootView returns: bind fills it by casting rootView, not by an id lookup.
   */
  public final ConstraintLayout contentLayout;

  public final ViewPager partsPager;

  public final FloatingActionButton playStopButton;

  private SimulationBinding(ConstraintLayout rootView, AdView adView,
      AppBarLayoutBinding appBar, LinearLayout configContainer,
      CoordinatorLayout coordinatorContainer, FrameLayout controlsContainer,
      MaterialProgressBar loadingSimulationProgress,
      ConstraintLayout contentLayout, ViewPager partsPager,
      FloatingActionButton playStopButton) {
    this.rootView = rootView;
    this.adView = adView;
    this.appBar = appBar;
    this.configContainer = configContainer;
    this.coordinatorContainer = coordinatorContainer;
    this.controlsContainer = controlsContainer;
    this.loadingSimulationProgress = loadingSimulationProgress;
    this.contentLayout = contentLayout;
    this.partsPager = partsPager;
    this.playStopButton = playStopButton;
  }

  public ConstraintLayout getRootView() {
    return rootView;
  }

  public static SimulationBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SimulationBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout root. Attaching, if requested, happens afterwards
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.simulation_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SimulationBinding bind(View rootView) {
    // Each missing required child breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.adView;
      AdView adView = (AdView) ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.appBarLayout;
      View appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }
      // The nested binding is created as soon as its view is found, so it is built even when a
      // later lookup fails and the method throws.
      AppBarLayoutBinding appBar = AppBarLayoutBinding.bind(appBarLayout);

      id = R.id.configContainer;
      LinearLayout configContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (configContainer == null) {
        break missingId;
      }

      id = R.id.container;
      CoordinatorLayout coordinatorContainer =
          (CoordinatorLayout) ViewBindings.findChildViewById(rootView, id);
      if (coordinatorContainer == null) {
        break missingId;
      }

      id = R.id.controlsContainer;
      FrameLayout controlsContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (controlsContainer == null) {
        break missingId;
      }

      id = R.id.loadingSimulationProgress;
      MaterialProgressBar loadingSimulationProgress =
          (MaterialProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (loadingSimulationProgress == null) {
        break missingId;
      }

      // No id is assigned here because nothing is looked up. If the cast fails it throws
      // ClassCastException, and the id left from the previous step is not reported.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.partsPager;
      ViewPager partsPager = (ViewPager) ViewBindings.findChildViewById(rootView, id);
      if (partsPager == null) {
        break missingId;
      }

      id = R.id.playStopButton;
      FloatingActionButton playStopButton =
          (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (playStopButton == null) {
        break missingId;
      }

      return new SimulationBinding((ConstraintLayout) rootView, adView, appBar, configContainer,
          coordinatorContainer, controlsContainer, loadingSimulationProgress, contentLayout,
          partsPager, playStopButton);
    }
    // id names the lookup that broke out. For example, a missing partsPager is reported as
    // partsPager, even though the contentLayout step ran between it and the progress bar check.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
