/*
 * Binds the simulations_activity layout, whose root must be a ConstraintLayout, to fields for its
 * ad view, app bar, empty-state text, add button and list. bind resolves each child by id in
 * order. The app bar is wrapped by AppBarLayoutBinding.bind, so its inner views are reached
 * through that nested binding. A missing child stops binding with an exception naming its id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import fr.weldavo.elverix.R;

import androidx.viewbinding.ViewBindings;

public final class SimulationsActivityBinding {
  private final ConstraintLayout rootView;

  public final AdView adView;

  public final AppBarLayoutBinding appBar;

  public final TextView emptyView;

  public final FloatingActionButton newSimulationButton;

  /**
   * The root view itself, the same instance that getRoot returns.
   */
  public final ConstraintLayout simulationActivity;

  public final RecyclerView simulationsList;

  private SimulationsActivityBinding(ConstraintLayout rootView, AdView adView,
      AppBarLayoutBinding appBar, TextView emptyView,
      FloatingActionButton newSimulationButton,
      ConstraintLayout simulationActivity, RecyclerView simulationsList) {
    this.rootView = rootView;
    this.adView = adView;
    this.appBar = appBar;
    this.emptyView = emptyView;
    this.newSimulationButton = newSimulationButton;
    this.simulationActivity = simulationActivity;
    this.simulationsList = simulationsList;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * For callers with no parent: the layout is inflated without one, so nothing is attached and the
   * root's layout_* attributes have no parent to resolve against.
   */
  public static SimulationsActivityBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SimulationsActivityBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.simulations_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SimulationsActivityBinding bind(View rootView) {
    // Breaks out with the id of the first missing child view, which is then reported.
    int id;
    missingId: {
      id = R.id.adView;
      AdView adView = (AdView) ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.appBarLayout;
      // Looked up as a plain View, since only the nested binding below needs its concrete type.
      View appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }
      // Runs only after the null check, so the nested bind always gets a non-null view; anything
      // it throws propagates out of this bind unchanged.
      AppBarLayoutBinding appBar = AppBarLayoutBinding.bind(appBarLayout);

      id = R.id.emptyView;
      TextView emptyView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.newSimulationButton;
      FloatingActionButton newSimulationButton = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (newSimulationButton == null) {
        break missingId;
      }

      // Not looked up: this is the root, cast to ConstraintLayout here, which is where a root of
      // another type is rejected.
      ConstraintLayout simulationActivity = (ConstraintLayout) rootView;

      id = R.id.simulationsList;
      RecyclerView simulationsList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (simulationsList == null) {
        break missingId;
      }

      return new SimulationsActivityBinding((ConstraintLayout) rootView, adView, appBar, emptyView,
          newSimulationButton, simulationActivity, simulationsList);
    }
    // id still holds the value from the failed lookup, so the message names exactly that child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
