/*
 * Gives typed access to the views of the simulation_part_leg layout. inflate builds the view tree
 * from that layout and hands it to bind, which looks up each required child by id in a fixed order
 * and stores the results in public final fields. The root must be a ConstraintLayout. bind either
 * returns a binding with every field set or stops at the first child it cannot find. Fields are
 * set once in the private constructor, so a binding stays tied to one view tree, and binding
 * another tree takes a new call to bind.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import fr.weldavo.elverix.R;

import androidx.viewbinding.ViewBindings;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class SimulationPartLegBinding {
  /**
   * Root of the bound tree, reachable only through getRoot; it is the same object that the
   * container field holds.
   */
  private final ConstraintLayout rootView;

  public final Chip accuracyButton;

  public final Chip altitudeButton;

  public final View betweenMarkerLine;

  public final ChipGroup chipGroup;

  /**
   * Not looked up by id: bind sets it to the root view itself, so it and getRoot return the same
   * instance.
   */
  public final ConstraintLayout container;

  public final TextView distanceText;

  public final TextView durationText;

  public final Guideline headerGuideline;

  public final View headerSeparator;

  public final Chip itineraryModeButton;

  public final MaterialProgressBar loadingProgress;

  public final ImageButton menuButton;

  public final ImageView nextMarkerIcon;

  public final ImageView previousMarkerIcon;

  public final Chip speedButton;

  private SimulationPartLegBinding(ConstraintLayout rootView,
      Chip accuracyButton, Chip altitudeButton, View betweenMarkerLine,
      ChipGroup chipGroup, ConstraintLayout container,
      TextView distanceText, TextView durationText,
      Guideline headerGuideline, View headerSeparator,
      Chip itineraryModeButton, MaterialProgressBar loadingProgress,
      ImageButton menuButton, ImageView nextMarkerIcon,
      ImageView previousMarkerIcon, Chip speedButton) {
    this.rootView = rootView;
    this.accuracyButton = accuracyButton;
    this.altitudeButton = altitudeButton;
    this.betweenMarkerLine = betweenMarkerLine;
    this.chipGroup = chipGroup;
    this.container = container;
    this.distanceText = distanceText;
    this.durationText = durationText;
    this.headerGuideline = headerGuideline;
    this.headerSeparator = headerSeparator;
    this.itineraryModeButton = itineraryModeButton;
    this.loadingProgress = loadingProgress;
    this.menuButton = menuButton;
    this.nextMarkerIcon = nextMarkerIcon;
    this.previousMarkerIcon = previousMarkerIcon;
    this.speedButton = speedButton;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static SimulationPartLegBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so that parent only supplies layout params, and the
    // returned view is the layout's own root rather than parent; attaching is then done by hand,
    // and passing true with a null parent throws a NullPointerException at addView.
    View root = inflater.inflate(R.layout.simulation_part_leg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires rootView to be a ConstraintLayout holding every listed id among its descendants; a
   * root of another type gives a ClassCastException, and a missing child ends in a
   * NullPointerException naming it.
   */
  public static SimulationPartLegBinding bind(View rootView) {
    // Breaks out with the id of the first missing child view, which is then reported.
    int id;
    missingId: {
      // Ids are checked in declaration order, so when several are absent only the first is
      // reported: with both altitudeButton and speedButton missing, id still holds
      // R.id.altitudeButton at the break and the message names that one.
      id = R.id.accuracyButton;
      // Each cast assumes the layout declares the view with a matching class; a view of another
      // type under this id fails here with a ClassCastException instead of being reported as
      // missing.
      Chip accuracyButton = (Chip) ViewBindings.findChildViewById(rootView, id);
      if (accuracyButton == null) {
        break missingId;
      }

      id = R.id.altitudeButton;
      Chip altitudeButton = (Chip) ViewBindings.findChildViewById(rootView, id);
      if (altitudeButton == null) {
        break missingId;
      }

      id = R.id.betweenMarkerLine;
      View betweenMarkerLine = ViewBindings.findChildViewById(rootView, id);
      if (betweenMarkerLine == null) {
        break missingId;
      }

      id = R.id.chipGroup;
      ChipGroup chipGroup = (ChipGroup) ViewBindings.findChildViewById(rootView, id);
      if (chipGroup == null) {
        break missingId;
      }

      // No lookup and no null check here, since the root itself is the container; this cast is
      // where a root that is not a ConstraintLayout is rejected.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.distanceText;
      TextView distanceText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (distanceText == null) {
        break missingId;
      }

      id = R.id.durationText;
      TextView durationText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      id = R.id.headerGuideline;
      Guideline headerGuideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (headerGuideline == null) {
        break missingId;
      }

      id = R.id.headerSeparator;
      View headerSeparator = ViewBindings.findChildViewById(rootView, id);
      if (headerSeparator == null) {
        break missingId;
      }

      id = R.id.itineraryModeButton;
      Chip itineraryModeButton = (Chip) ViewBindings.findChildViewById(rootView, id);
      if (itineraryModeButton == null) {
        break missingId;
      }

      id = R.id.loadingProgress;
      MaterialProgressBar loadingProgress = (MaterialProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.menuButton;
      ImageButton menuButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.nextMarkerIcon;
      ImageView nextMarkerIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (nextMarkerIcon == null) {
        break missingId;
      }

      id = R.id.previousMarkerIcon;
      ImageView previousMarkerIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (previousMarkerIcon == null) {
        break missingId;
      }

      id = R.id.speedButton;
      Chip speedButton = (Chip) ViewBindings.findChildViewById(rootView, id);
      if (speedButton == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups found their view; the root is cast again for the
      // private rootView field.
      return new SimulationPartLegBinding((ConstraintLayout) rootView, accuracyButton, altitudeButton,
          betweenMarkerLine, chipGroup, container, distanceText, durationText, headerGuideline,
          headerSeparator, itineraryModeButton, loadingProgress, menuButton, nextMarkerIcon,
          previousMarkerIcon, speedButton);
    }
    // id holds the last value assigned before the break, which is the one not found;
    // getResourceName turns it into the full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown rather than returning null, so callers never receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
