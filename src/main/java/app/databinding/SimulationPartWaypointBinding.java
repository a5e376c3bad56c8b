/*
 * Binds the simulation_part_waypoint layout into typed fields. inflate builds the tree from that
 * layout, and bind resolves nine children by id in a fixed order, then passes them with the root
 * to the private constructor. The root doubles as the container field and must be a
 * ConstraintLayout. The first child not found stops binding with an exception naming its id, so no
 * binding exists with an empty field.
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

public final class SimulationPartWaypointBinding {
  private final ConstraintLayout rootView;

  public final Chip altitudeButton;

  public final ChipGroup chipGroup;

  /**
   * Same instance as the root returned by getRoot; bind takes it from the root rather than looking
   * it up by id.
   */
  public final ConstraintLayout container;

  public final Guideline headerGuideline;

  public final View headerSeparator;

  public final MaterialProgressBar loadingProgress;

  public final ImageView markerIcon;

  public final ImageButton menuButton;

  public final Chip pauseButton;

  public final TextView titleText;

  private SimulationPartWaypointBinding(ConstraintLayout rootView,
      Chip altitudeButton, ChipGroup chipGroup,
      ConstraintLayout container, Guideline headerGuideline,
      View headerSeparator, MaterialProgressBar loadingProgress,
      ImageView markerIcon, ImageButton menuButton, Chip pauseButton,
      TextView titleText) {
    this.rootView = rootView;
    this.altitudeButton = altitudeButton;
    this.chipGroup = chipGroup;
    this.container = container;
    this.headerGuideline = headerGuideline;
    this.headerSeparator = headerSeparator;
    this.loadingProgress = loadingProgress;
    this.markerIcon = markerIcon;
    this.menuButton = menuButton;
    this.pauseButton = pauseButton;
    this.titleText = titleText;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static SimulationPartWaypointBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that parent contributes only layout params; when attachToParent is true
    // the view is added afterwards, which throws if parent is null.
    View root = inflater.inflate(R.layout.simulation_part_waypoint, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Expects rootView to be a ConstraintLayout with each listed id present below it and of the
   * declared class; a wrong class gives a ClassCastException, and a missing id gives a
   * NullPointerException.
   */
  public static SimulationPartWaypointBinding bind(View rootView) {
    // Breaks out with the id of the first missing child view, which is then reported.
    int id;
    missingId: {
      // Check order decides which id is reported: if markerIcon and titleText were both absent,
      // the break happens at markerIcon and only that name appears in the message.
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

      // This cast, not a lookup, is where a root of another layout type is rejected.
      ConstraintLayout container = (ConstraintLayout) rootView;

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

      id = R.id.loadingProgress;
      MaterialProgressBar loadingProgress = (MaterialProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.markerIcon;
      ImageView markerIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (markerIcon == null) {
        break missingId;
      }

      id = R.id.menuButton;
      ImageButton menuButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.pauseButton;
      Chip pauseButton = (Chip) ViewBindings.findChildViewById(rootView, id);
      if (pauseButton == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new SimulationPartWaypointBinding((ConstraintLayout) rootView, altitudeButton,
          chipGroup, container, headerGuideline, headerSeparator, loadingProgress, markerIcon,
          menuButton, pauseButton, titleText);
    }
    // Resolves the id left over from the failed lookup into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
