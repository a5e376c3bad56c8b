/*
 * Binds a small configuration panel: a title, a ChipGroup and four Chip toggles inside a
 * ConstraintLayout root. Only the three-argument inflate exists. It builds the layout, optionally
 * adds it to a parent and delegates to bind. bind resolves each chip and the title in a fixed
 * order and throws naming the first id it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import fr.weldavo.elverix.R;

import androidx.viewbinding.ViewBindings;

public final class SimulationConfigBinding {
  private final ConstraintLayout rootView;

  public final Chip accuracyButton;

  public final Chip altitudeButton;

  public final ChipGroup chipGroup;

  /**
   * Filled in bind from the cast root rather than from an id lookup, so no missing-view check
   * guards it.
   */
  public final ConstraintLayout chipContainer;

  public final Chip itineraryModeButton;

  public final Chip speedButton;

  public final TextView titleText;

  private SimulationConfigBinding(ConstraintLayout rootView,
      Chip accuracyButton, Chip altitudeButton, ChipGroup chipGroup,
      ConstraintLayout chipContainer, Chip itineraryModeButton,
      Chip speedButton, TextView titleText) {
    this.rootView = rootView;
    this.accuracyButton = accuracyButton;
    this.altitudeButton = altitudeButton;
    this.chipGroup = chipGroup;
    this.chipContainer = chipContainer;
    this.itineraryModeButton = itineraryModeButton;
    this.speedButton = speedButton;
    this.titleText = titleText;
  }

  /**
   * Named getRoot rather than getRootView, so callers of this class must use this name.
   */
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static SimulationConfigBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Returns the inflated root because attaching is passed as false. When attachToParent is true,
    // parent must be non-null for the addView call.
    View root = inflater.inflate(R.layout.simulation_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SimulationConfigBinding bind(View rootView) {
    // Each missing required child breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.accuracyButton;
      Chip accuracyButton = (Chip) ViewBindings.findChildViewById(rootView, id);
      if (accuracyButton == null) {
        break missingId;
      }

      id = R.id.altitudeButton;
      Chip altitudeButton = (Chip) ViewBindings.findChildViewById(rootView, id);
      if (altitudeButton == null) {
        break missingId;
      }

      id = R.id.chipGroup;
      ChipGroup chipGroup = (ChipGroup) ViewBindings.findChildViewById(rootView, id);
      if (chipGroup == null) {
        break missingId;
      }

      // This cast runs between id lookups. If rootView is not a ConstraintLayout, a
      // ClassCastException is thrown after the chipGroup check, and no missing-id message is
      // produced.
      ConstraintLayout chipContainer = (ConstraintLayout) rootView;

      id = R.id.itineraryModeButton;
      Chip itineraryModeButton = (Chip) ViewBindings.findChildViewById(rootView, id);
      if (itineraryModeButton == null) {
        break missingId;
      }

      id = R.id.speedButton;
      Chip speedButton = (Chip) ViewBindings.findChildViewById(rootView, id);
      if (speedButton == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The same view is passed as both root and chipContainer, so getRoot and chipContainer
      // always return one object.
      return new SimulationConfigBinding(chipContainer, accuracyButton, altitudeButton,
          chipGroup, chipContainer, itineraryModeButton, speedButton, titleText);
    }
    // id is the value set just before the failed lookup. For example, if speedButton is absent,
    // accuracyButton, altitudeButton, chipGroup and itineraryModeButton were all found, and the
    // message names speedButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
