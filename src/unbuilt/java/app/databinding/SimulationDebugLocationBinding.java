/*
 * Binds a debug screen under a ConstraintLayout root: an ad banner, an app bar, a scroll view and
 * a result text. inflate builds the layout and optionally attaches it. bind looks the four
 * children up in order, turns the app bar view into a nested binding and fails with the first
 * missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdView;

import fr.weldavo.elverix.R;

import androidx.viewbinding.ViewBindings;

public final class SimulationDebugLocationBinding {
  private final ConstraintLayout rootView;

  public final AdView adView;

  /**
   * Kept as a nested binding; the raw appBarLayout view is not stored.
   */
  public final AppBarLayoutBinding appBar;

  public final ScrollView resultScrollView;

  public final AppCompatTextView resultText;

  private SimulationDebugLocationBinding(ConstraintLayout rootView,
      AdView adView, AppBarLayoutBinding appBar,
      ScrollView resultScrollView, AppCompatTextView resultText) {
    this.rootView = rootView;
    this.adView = adView;
    this.appBar = appBar;
    this.resultScrollView = resultScrollView;
    this.resultText = resultText;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static SimulationDebugLocationBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SimulationDebugLocationBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied after inflating instead of being passed in, so the layout root is
    // what gets bound. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.simulation_debug_location, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SimulationDebugLocationBinding bind(View rootView) {
    // Each missing required child breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.adView;
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.appBarLayout;
      View appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }
      AppBarLayoutBinding appBar = AppBarLayoutBinding.bind(appBarLayout);

      id = R.id.resultScrollView;
      ScrollView resultScrollView = ViewBindings.findChildViewById(rootView, id);
      if (resultScrollView == null) {
        break missingId;
      }

      id = R.id.resultText;
      // The inferred type is AppCompatTextView, so the view under resultText must be that class or
      // a subclass.
      AppCompatTextView resultText =
          ViewBindings.findChildViewById(rootView, id);
      if (resultText == null) {
        break missingId;
      }

      return new SimulationDebugLocationBinding((ConstraintLayout) rootView, adView, appBar,
          resultScrollView, resultText);
    }
    // Reached only via a break. For instance, a missing resultScrollView leaves id at that value
    // after the ad and app bar checks passed, and its resource name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
