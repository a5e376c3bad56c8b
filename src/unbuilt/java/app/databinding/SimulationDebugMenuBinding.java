/*
 * Binds the simulation_debug_menu layout. bind finds an actions container, an ad view, an app bar
 * and the intro text below a ConstraintLayout root, and it wraps the app bar in its own nested
 * binding. It fails with an exception naming the first id it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdView;

import fr.weldavo.elverix.R;

import androidx.viewbinding.ViewBindings;

public final class SimulationDebugMenuBinding {
  private final ConstraintLayout rootView;

  public final LinearLayout actionsContainer;

  public final AdView adView;

  public final AppBarLayoutBinding appBar;

  public final AppCompatTextView introText;

  private SimulationDebugMenuBinding(ConstraintLayout rootView,
      LinearLayout actionsContainer, AdView adView,
      AppBarLayoutBinding appBar, AppCompatTextView introText) {
    this.rootView = rootView;
    this.actionsContainer = actionsContainer;
    this.adView = adView;
    this.appBar = appBar;
    this.introText = introText;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static SimulationDebugMenuBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SimulationDebugMenuBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated detached, then added by hand when attachToParent is true; passing true with a null
    // parent throws at addView.
    View root = inflater.inflate(R.layout.simulation_debug_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SimulationDebugMenuBinding bind(View rootView) {
    // Breaks out with the id of the first missing child view, which is then reported.
    int id;
    missingId: {
      id = R.id.actionsContainer;
      // No explicit cast: the generic return type of findChildViewById is inferred from the
      // variable, so a view of another class under this id fails with a ClassCastException at this
      // assignment.
      LinearLayout actionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionsContainer == null) {
        break missingId;
      }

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
      // Built only after the null check; any exception from the nested bind propagates unchanged.
      AppBarLayoutBinding appBar = AppBarLayoutBinding.bind(appBarLayout);

      id = R.id.introText;
      AppCompatTextView introText = ViewBindings.findChildViewById(rootView, id);
      if (introText == null) {
        break missingId;
      }

      // The root is cast only here, so a root that is not a ConstraintLayout is rejected after all
      // four children have been found.
      return new SimulationDebugMenuBinding((ConstraintLayout) rootView, actionsContainer, adView,
          appBar, introText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
