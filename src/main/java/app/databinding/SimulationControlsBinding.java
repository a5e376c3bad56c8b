/*
 * Binds a playback control bar inside a ConstraintLayout root: five image buttons, a progress bar,
 * two state texts and a Chip for the speed multiplier. inflate builds the layout and optionally
 * attaches it before calling bind. bind fetches the nine children in alphabetical id order and
 * raises a NullPointerException naming the first one that is absent. The resulting object holds
 * only view references and keeps no other state.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.chip.Chip;

import fr.weldavo.elverix.R;

import androidx.viewbinding.ViewBindings;

public final class SimulationControlsBinding {
  private final ConstraintLayout rootView;

  public final ImageButton accelerateButton;

  public final ImageButton fastForwardButton;

  public final TextView fullStateText;

  public final ImageButton playPauseButton;

  public final ProgressBar progressBar;

  public final TextView progressStateText;

  public final ImageButton rewindButton;

  public final ImageButton slowButton;

  /**
   * Stored as a Chip. The view under this id must be a Chip, or the cast in bind fails with
   * ClassCastException.
   */
  public final Chip speedMultiplierText;

  private SimulationControlsBinding(ConstraintLayout rootView,
      ImageButton accelerateButton, ImageButton fastForwardButton,
      TextView fullStateText, ImageButton playPauseButton,
      ProgressBar progressBar, TextView progressStateText,
      ImageButton rewindButton, ImageButton slowButton,
      Chip speedMultiplierText) {
    this.rootView = rootView;
    this.accelerateButton = accelerateButton;
    this.fastForwardButton = fastForwardButton;
    this.fullStateText = fullStateText;
    this.playPauseButton = playPauseButton;
    this.progressBar = progressBar;
    this.progressStateText = progressStateText;
    this.rewindButton = rewindButton;
    this.slowButton = slowButton;
    this.speedMultiplierText = speedMultiplierText;
  }

  public ConstraintLayout getRootView() {
    return rootView;
  }

  public static SimulationControlsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the layout root rather than parent is returned for binding.
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.simulation_controls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SimulationControlsBinding bind(View rootView) {
    // Each missing required child breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.accelerateButton;
      // First lookup: if the root contains none of these ids, this is the id reported in the
      // error.
      ImageButton accelerateButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (accelerateButton == null) {
        break missingId;
      }

      id = R.id.fastForwardButton;
      ImageButton fastForwardButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (fastForwardButton == null) {
        break missingId;
      }

      id = R.id.fullStateText;
      TextView fullStateText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (fullStateText == null) {
        break missingId;
      }

      id = R.id.playPauseButton;
      ImageButton playPauseButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (playPauseButton == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressStateText;
      TextView progressStateText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (progressStateText == null) {
        break missingId;
      }

      id = R.id.rewindButton;
      ImageButton rewindButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (rewindButton == null) {
        break missingId;
      }

      id = R.id.slowButton;
      ImageButton slowButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (slowButton == null) {
        break missingId;
      }

      id = R.id.speedMultiplierText;
      // Checked last, so a layout missing only this chip passes all eight earlier lookups before
      // failing.
      Chip speedMultiplierText = (Chip) ViewBindings.findChildViewById(rootView, id);
      if (speedMultiplierText == null) {
        break missingId;
      }

      // The root is cast only after all lookups, so a root of the wrong type is noticed only once
      // every child has been found.
      return new SimulationControlsBinding((ConstraintLayout) rootView, accelerateButton,
          fastForwardButton, fullStateText, playPauseButton, progressBar, progressStateText,
          rewindButton, slowButton, speedMultiplierText);
    }
    // For example, if progressBar is missing, accelerateButton, fastForwardButton, fullStateText
    // and playPauseButton pass. id is left at progressBar's id, and its resource name ends the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
