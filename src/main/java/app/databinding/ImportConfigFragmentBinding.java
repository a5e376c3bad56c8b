/*
 * Gives typed access to the views of the import_config_fragment layout, so callers read fields
 * instead of searching the tree for each id. inflate builds the view tree from that layout and
 * passes its root to bind. bind looks up every required child id under the root in a fixed order,
 * stops at the first one that is absent and throws with that id's resource name. When all are
 * present, bind passes the references to the private constructor, which stores them in final
 * fields alongside the root returned by getRoot. A binding therefore always describes the one tree
 * it was built from and cannot be re-pointed later.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.chip.Chip;

import fr.weldavo.elverix.R;

import androidx.viewbinding.ViewBindings;

/**
 * Instances can only be obtained through bind, or through inflate which calls bind, because the
 * constructor is private; a binding that exists therefore holds a non-null reference in every
 * field.
 */
public final class ImportConfigFragmentBinding {

  /**
   * Kept private and exposed through getRoot; typed as ConstraintLayout because bind casts the
   * supplied root to that class before construction.
   */
  private final ConstraintLayout rootView;

  /**
   * The leg, point and waypoint fields follow the same shape: a Chip and a LinearLayout container
   * per entry, plus Flow, node Flow and group line views for the group as a whole.
   */
  public final Chip legAccuracyBehaviorChip;

  public final LinearLayout legAccuracyBehaviorContainer;

  public final TextView legAccuracyBehaviorText;

  public final Chip legAltitudeBehaviorChip;

  public final LinearLayout legAltitudeBehaviorContainer;

  public final TextView legAltitudeBehaviorText;

  /**
   * Flow is a ConstraintLayout helper that positions the views it references, so it is itself a
   * View in the tree and is found by id like any other child.
   */
  public final Flow legFlow;

  /**
   * Typed as plain View, so only View methods are available on it without a cast; the lookup in
   * bind accepts any view class for this id.
   */
  public final View legGroupLine;

  public final Flow legNodeFlow;

  public final Chip legSpeedBehaviorChip;

  public final LinearLayout legSpeedBehaviorContainer;

  /**
   * legsChip, legsSuffixText and legsText are repeated for points and waypoints with the same
   * three suffixes, so code that handles one group can usually be mirrored for the other two.
   */
  public final Chip legsChip;

  public final TextView legsSuffixText;

  public final TextView legsText;

  /**
   * The only Flow not tied to a leg, point or waypoint group.
   */
  public final Flow mainFlow;

  public final Chip pointAccuracyChip;

  public final LinearLayout pointAccuracyContainer;

  public final Chip pointAltitudeChip;

  public final LinearLayout pointAltitudeContainer;

  public final Flow pointFlow;

  public final View pointGroupLine;

  public final Chip pointLatitudeChip;

  public final LinearLayout pointLatitudeContainer;

  public final Chip pointLongitudeChip;

  public final LinearLayout pointLongitudeContainer;

  public final Flow pointNodeFlow;

  public final Chip pointSpeedChip;

  public final LinearLayout pointSpeedContainer;

  public final Chip pointTimeChip;

  public final LinearLayout pointTimeContainer;

  public final Chip pointsChip;

  public final TextView pointsSuffixText;

  public final TextView pointsText;

  /**
   * The simulation entries pair a Chip with a TextView and, unlike the point and waypoint entries,
   * have no LinearLayout container field.
   */
  public final Chip simulationLoopChip;

  public final TextView simulationLoopText;

  public final Chip simulationNameChip;

  public final TextView simulationNameText;

  public final Chip waypointAddressChip;

  public final LinearLayout waypointAddressContainer;

  public final Chip waypointAltitudeChip;

  public final LinearLayout waypointAltitudeContainer;

  public final Flow waypointFlow;

  public final View waypointGroupLine;

  public final Chip waypointLatitudeChip;

  public final LinearLayout waypointLatitudeContainer;

  public final Chip waypointLongitudeChip;

  public final LinearLayout waypointLongitudeContainer;

  public final Flow waypointNodeFlow;

  public final Chip waypointPauseChip;

  public final LinearLayout waypointPauseContainer;

  public final Chip waypointsChip;

  public final TextView waypointsSuffixText;

  public final TextView waypointsText;

  /**
   * Every argument is matched by position, and many share a type (Chip, LinearLayout, TextView,
   * Flow), so swapping two arguments in the call from bind still compiles but wires the wrong view
   * to a field; the parameter list and that call must change together.
   */
  private ImportConfigFragmentBinding(ConstraintLayout rootView,
      Chip legAccuracyBehaviorChip, LinearLayout legAccuracyBehaviorContainer,
      TextView legAccuracyBehaviorText, Chip legAltitudeBehaviorChip,
      LinearLayout legAltitudeBehaviorContainer, TextView legAltitudeBehaviorText,
      Flow legFlow, View legGroupLine, Flow legNodeFlow, Chip legSpeedBehaviorChip,
      LinearLayout legSpeedBehaviorContainer, Chip legsChip, TextView legsSuffixText,
      TextView legsText, Flow mainFlow, Chip pointAccuracyChip,
      LinearLayout pointAccuracyContainer, Chip pointAltitudeChip,
      LinearLayout pointAltitudeContainer, Flow pointFlow, View pointGroupLine,
      Chip pointLatitudeChip, LinearLayout pointLatitudeContainer, Chip pointLongitudeChip,
      LinearLayout pointLongitudeContainer, Flow pointNodeFlow, Chip pointSpeedChip,
      LinearLayout pointSpeedContainer, Chip pointTimeChip, LinearLayout pointTimeContainer,
      Chip pointsChip, TextView pointsSuffixText, TextView pointsText, Chip simulationLoopChip,
      TextView simulationLoopText, Chip simulationNameChip, TextView simulationNameText,
      Chip waypointAddressChip, LinearLayout waypointAddressContainer, Chip waypointAltitudeChip,
      LinearLayout waypointAltitudeContainer, Flow waypointFlow, View waypointGroupLine,
      Chip waypointLatitudeChip, LinearLayout waypointLatitudeContainer, Chip waypointLongitudeChip,
      LinearLayout waypointLongitudeContainer, Flow waypointNodeFlow, Chip waypointPauseChip,
      LinearLayout waypointPauseContainer, Chip waypointsChip, TextView waypointsSuffixText,
      TextView waypointsText) {
    // Stores the root separately from the children so getRoot can hand back the whole tree.
    this.rootView = rootView;
    this.legAccuracyBehaviorChip = legAccuracyBehaviorChip;
    this.legAccuracyBehaviorContainer = legAccuracyBehaviorContainer;
    this.legAccuracyBehaviorText = legAccuracyBehaviorText;
    this.legAltitudeBehaviorChip = legAltitudeBehaviorChip;
    this.legAltitudeBehaviorContainer = legAltitudeBehaviorContainer;
    this.legAltitudeBehaviorText = legAltitudeBehaviorText;
    this.legFlow = legFlow;
    this.legGroupLine = legGroupLine;
    this.legNodeFlow = legNodeFlow;
    this.legSpeedBehaviorChip = legSpeedBehaviorChip;
    this.legSpeedBehaviorContainer = legSpeedBehaviorContainer;
    this.legsChip = legsChip;
    this.legsSuffixText = legsSuffixText;
    this.legsText = legsText;
    this.mainFlow = mainFlow;
    this.pointAccuracyChip = pointAccuracyChip;
    this.pointAccuracyContainer = pointAccuracyContainer;
    this.pointAltitudeChip = pointAltitudeChip;
    this.pointAltitudeContainer = pointAltitudeContainer;
    this.pointFlow = pointFlow;
    this.pointGroupLine = pointGroupLine;
    this.pointLatitudeChip = pointLatitudeChip;
    this.pointLatitudeContainer = pointLatitudeContainer;
    this.pointLongitudeChip = pointLongitudeChip;
    this.pointLongitudeContainer = pointLongitudeContainer;
    this.pointNodeFlow = pointNodeFlow;
    this.pointSpeedChip = pointSpeedChip;
    this.pointSpeedContainer = pointSpeedContainer;
    this.pointTimeChip = pointTimeChip;
    this.pointTimeContainer = pointTimeContainer;
    this.pointsChip = pointsChip;
    this.pointsSuffixText = pointsSuffixText;
    this.pointsText = pointsText;
    this.simulationLoopChip = simulationLoopChip;
    this.simulationLoopText = simulationLoopText;
    this.simulationNameChip = simulationNameChip;
    this.simulationNameText = simulationNameText;
    this.waypointAddressChip = waypointAddressChip;
    this.waypointAddressContainer = waypointAddressContainer;
    this.waypointAltitudeChip = waypointAltitudeChip;
    this.waypointAltitudeContainer = waypointAltitudeContainer;
    this.waypointFlow = waypointFlow;
    this.waypointGroupLine = waypointGroupLine;
    this.waypointLatitudeChip = waypointLatitudeChip;
    this.waypointLatitudeContainer = waypointLatitudeContainer;
    this.waypointLongitudeChip = waypointLongitudeChip;
    this.waypointLongitudeContainer = waypointLongitudeContainer;
    this.waypointNodeFlow = waypointNodeFlow;
    this.waypointPauseChip = waypointPauseChip;
    this.waypointPauseContainer = waypointPauseContainer;
    this.waypointsChip = waypointsChip;
    this.waypointsSuffixText = waypointsSuffixText;
    this.waypointsText = waypointsText;
  }

  /**
   * Returns the same root object passed to bind, so it is the view to display or attach, and every
   * field below points into its tree.
   */
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * When parent is non-null, LayoutInflater uses it to build layout params for the root even
   * though the root is not attached yet; with attachToParent true and a null parent, the addView
   * call below throws NullPointerException.
   */
  public static ImportConfigFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is always false here because inflating with true would return the parent rather
    // than the layout's own root, and bind needs the layout root to cast and search.
    View root = inflater.inflate(R.layout.import_config_fragment, parent, false);
    if (attachToParent) {
      // Attaching happens before bind runs, so if a required view is missing the exception from
      // bind leaves the inflated root already added to parent.
      parent.addView(root);
    }
    // Any failure to find a required id surfaces from here as the NullPointerException thrown at
    // the end of bind.
    return bind(root);
  }

  /**
   * Works on any view whose tree contains the required ids, not only one produced by inflate, so a
   * fragment can bind a view it inflated some other way.
   */
  public static ImportConfigFragmentBinding bind(View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    // The labelled block can only be left by a break, since its last statement returns; every
    // break skips the constructor call and lands on the error path with id still holding the
    // failing lookup. The label and the later local String share a name, which Java allows because
    // labels live in their own namespace.
    missingId: {
      // Lookups run in alphabetical order of id name, so only the first absent id in this order is
      // reported; for example, if both pointSpeedChip and waypointsText are missing, the message
      // names pointSpeedChip alone.
      id = R.id.legAccuracyBehaviorChip;
      // findChildViewById is generic and returns null when no descendant has the id; assigning its
      // result to Chip inserts a cast, so a view with this id but another class throws
      // ClassCastException here instead of reaching the null check.
      Chip legAccuracyBehaviorChip = ViewBindings.findChildViewById(rootView, id);
      if (legAccuracyBehaviorChip == null) {
        break missingId;
      }

      id = R.id.legAccuracyBehaviorContainer;
      LinearLayout legAccuracyBehaviorContainer = ViewBindings.findChildViewById(rootView, id);
      if (legAccuracyBehaviorContainer == null) {
        break missingId;
      }

      id = R.id.legAccuracyBehaviorText;
      TextView legAccuracyBehaviorText = ViewBindings.findChildViewById(rootView, id);
      if (legAccuracyBehaviorText == null) {
        break missingId;
      }

      id = R.id.legAltitudeBehaviorChip;
      Chip legAltitudeBehaviorChip = ViewBindings.findChildViewById(rootView, id);
      if (legAltitudeBehaviorChip == null) {
        break missingId;
      }

      id = R.id.legAltitudeBehaviorContainer;
      LinearLayout legAltitudeBehaviorContainer = ViewBindings.findChildViewById(rootView, id);
      if (legAltitudeBehaviorContainer == null) {
        break missingId;
      }

      id = R.id.legAltitudeBehaviorText;
      TextView legAltitudeBehaviorText = ViewBindings.findChildViewById(rootView, id);
      if (legAltitudeBehaviorText == null) {
        break missingId;
      }

      // Helpers such as Flow are children of the root like ordinary widgets, so a layout that
      // drops the helper fails here just as a missing widget would.
      id = R.id.legFlow;
      Flow legFlow = ViewBindings.findChildViewById(rootView, id);
      if (legFlow == null) {
        break missingId;
      }

      // Because the target type is View, this lookup only fails on absence, never on the class of
      // the view found.
      id = R.id.legGroupLine;
      View legGroupLine = ViewBindings.findChildViewById(rootView, id);
      if (legGroupLine == null) {
        break missingId;
      }

      id = R.id.legNodeFlow;
      Flow legNodeFlow = ViewBindings.findChildViewById(rootView, id);
      if (legNodeFlow == null) {
        break missingId;
      }

      id = R.id.legSpeedBehaviorChip;
      Chip legSpeedBehaviorChip = ViewBindings.findChildViewById(rootView, id);
      if (legSpeedBehaviorChip == null) {
        break missingId;
      }

      id = R.id.legSpeedBehaviorContainer;
      LinearLayout legSpeedBehaviorContainer = ViewBindings.findChildViewById(rootView, id);
      if (legSpeedBehaviorContainer == null) {
        break missingId;
      }

      id = R.id.legsChip;
      Chip legsChip = ViewBindings.findChildViewById(rootView, id);
      if (legsChip == null) {
        break missingId;
      }

      id = R.id.legsSuffixText;
      TextView legsSuffixText = ViewBindings.findChildViewById(rootView, id);
      if (legsSuffixText == null) {
        break missingId;
      }

      id = R.id.legsText;
      TextView legsText = ViewBindings.findChildViewById(rootView, id);
      if (legsText == null) {
        break missingId;
      }

      // mainFlow sits between the leg and point lookups purely because of alphabetical order; the
      // order has no effect on results beyond deciding which missing id is reported first.
      id = R.id.mainFlow;
      Flow mainFlow = ViewBindings.findChildViewById(rootView, id);
      if (mainFlow == null) {
        break missingId;
      }

      id = R.id.pointAccuracyChip;
      Chip pointAccuracyChip = ViewBindings.findChildViewById(rootView, id);
      if (pointAccuracyChip == null) {
        break missingId;
      }

      id = R.id.pointAccuracyContainer;
      LinearLayout pointAccuracyContainer = ViewBindings.findChildViewById(rootView, id);
      if (pointAccuracyContainer == null) {
        break missingId;
      }

      id = R.id.pointAltitudeChip;
      Chip pointAltitudeChip = ViewBindings.findChildViewById(rootView, id);
      if (pointAltitudeChip == null) {
        break missingId;
      }

      id = R.id.pointAltitudeContainer;
      LinearLayout pointAltitudeContainer = ViewBindings.findChildViewById(rootView, id);
      if (pointAltitudeContainer == null) {
        break missingId;
      }

      id = R.id.pointFlow;
      Flow pointFlow = ViewBindings.findChildViewById(rootView, id);
      if (pointFlow == null) {
        break missingId;
      }

      id = R.id.pointGroupLine;
      View pointGroupLine = ViewBindings.findChildViewById(rootView, id);
      if (pointGroupLine == null) {
        break missingId;
      }

      id = R.id.pointLatitudeChip;
      Chip pointLatitudeChip = ViewBindings.findChildViewById(rootView, id);
      if (pointLatitudeChip == null) {
        break missingId;
      }

      id = R.id.pointLatitudeContainer;
      LinearLayout pointLatitudeContainer = ViewBindings.findChildViewById(rootView, id);
      if (pointLatitudeContainer == null) {
        break missingId;
      }

      id = R.id.pointLongitudeChip;
      Chip pointLongitudeChip = ViewBindings.findChildViewById(rootView, id);
      if (pointLongitudeChip == null) {
        break missingId;
      }

      id = R.id.pointLongitudeContainer;
      LinearLayout pointLongitudeContainer = ViewBindings.findChildViewById(rootView, id);
      if (pointLongitudeContainer == null) {
        break missingId;
      }

      id = R.id.pointNodeFlow;
      Flow pointNodeFlow = ViewBindings.findChildViewById(rootView, id);
      if (pointNodeFlow == null) {
        break missingId;
      }

      id = R.id.pointSpeedChip;
      Chip pointSpeedChip = ViewBindings.findChildViewById(rootView, id);
      if (pointSpeedChip == null) {
        break missingId;
      }

      id = R.id.pointSpeedContainer;
      LinearLayout pointSpeedContainer = ViewBindings.findChildViewById(rootView, id);
      if (pointSpeedContainer == null) {
        break missingId;
      }

      id = R.id.pointTimeChip;
      Chip pointTimeChip = ViewBindings.findChildViewById(rootView, id);
      if (pointTimeChip == null) {
        break missingId;
      }

      id = R.id.pointTimeContainer;
      LinearLayout pointTimeContainer = ViewBindings.findChildViewById(rootView, id);
      if (pointTimeContainer == null) {
        break missingId;
      }

      id = R.id.pointsChip;
      Chip pointsChip = ViewBindings.findChildViewById(rootView, id);
      if (pointsChip == null) {
        break missingId;
      }

      id = R.id.pointsSuffixText;
      TextView pointsSuffixText = ViewBindings.findChildViewById(rootView, id);
      if (pointsSuffixText == null) {
        break missingId;
      }

      id = R.id.pointsText;
      TextView pointsText = ViewBindings.findChildViewById(rootView, id);
      if (pointsText == null) {
        break missingId;
      }

      // The simulation lookups follow the points group and precede the waypoints group, again by
      // name order.
      id = R.id.simulationLoopChip;
      Chip simulationLoopChip = ViewBindings.findChildViewById(rootView, id);
      if (simulationLoopChip == null) {
        break missingId;
      }

      id = R.id.simulationLoopText;
      TextView simulationLoopText = ViewBindings.findChildViewById(rootView, id);
      if (simulationLoopText == null) {
        break missingId;
      }

      id = R.id.simulationNameChip;
      Chip simulationNameChip = ViewBindings.findChildViewById(rootView, id);
      if (simulationNameChip == null) {
        break missingId;
      }

      id = R.id.simulationNameText;
      TextView simulationNameText = ViewBindings.findChildViewById(rootView, id);
      if (simulationNameText == null) {
        break missingId;
      }

      id = R.id.waypointAddressChip;
      Chip waypointAddressChip = ViewBindings.findChildViewById(rootView, id);
      if (waypointAddressChip == null) {
        break missingId;
      }

      id = R.id.waypointAddressContainer;
      LinearLayout waypointAddressContainer = ViewBindings.findChildViewById(rootView, id);
      if (waypointAddressContainer == null) {
        break missingId;
      }

      id = R.id.waypointAltitudeChip;
      Chip waypointAltitudeChip = ViewBindings.findChildViewById(rootView, id);
      if (waypointAltitudeChip == null) {
        break missingId;
      }

      id = R.id.waypointAltitudeContainer;
      LinearLayout waypointAltitudeContainer = ViewBindings.findChildViewById(rootView, id);
      if (waypointAltitudeContainer == null) {
        break missingId;
      }

      // From here the waypoint group is checked; its pause and address entries have no counterpart
      // among the point or leg lookups above.
      id = R.id.waypointFlow;
      Flow waypointFlow = ViewBindings.findChildViewById(rootView, id);
      if (waypointFlow == null) {
        break missingId;
      }

      id = R.id.waypointGroupLine;
      View waypointGroupLine = ViewBindings.findChildViewById(rootView, id);
      if (waypointGroupLine == null) {
        break missingId;
      }

      id = R.id.waypointLatitudeChip;
      Chip waypointLatitudeChip = ViewBindings.findChildViewById(rootView, id);
      if (waypointLatitudeChip == null) {
        break missingId;
      }

      id = R.id.waypointLatitudeContainer;
      LinearLayout waypointLatitudeContainer = ViewBindings.findChildViewById(rootView, id);
      if (waypointLatitudeContainer == null) {
        break missingId;
      }

      id = R.id.waypointLongitudeChip;
      Chip waypointLongitudeChip = ViewBindings.findChildViewById(rootView, id);
      if (waypointLongitudeChip == null) {
        break missingId;
      }

      id = R.id.waypointLongitudeContainer;
      LinearLayout waypointLongitudeContainer = ViewBindings.findChildViewById(rootView, id);
      if (waypointLongitudeContainer == null) {
        break missingId;
      }

      id = R.id.waypointNodeFlow;
      Flow waypointNodeFlow = ViewBindings.findChildViewById(rootView, id);
      if (waypointNodeFlow == null) {
        break missingId;
      }

      id = R.id.waypointPauseChip;
      Chip waypointPauseChip = ViewBindings.findChildViewById(rootView, id);
      if (waypointPauseChip == null) {
        break missingId;
      }

      id = R.id.waypointPauseContainer;
      LinearLayout waypointPauseContainer = ViewBindings.findChildViewById(rootView, id);
      if (waypointPauseContainer == null) {
        break missingId;
      }

      id = R.id.waypointsChip;
      Chip waypointsChip = ViewBindings.findChildViewById(rootView, id);
      if (waypointsChip == null) {
        break missingId;
      }

      id = R.id.waypointsSuffixText;
      TextView waypointsSuffixText = ViewBindings.findChildViewById(rootView, id);
      if (waypointsSuffixText == null) {
        break missingId;
      }

      // Last required lookup; passing it means every field can be filled, and id is no longer read
      // on the success path.
      id = R.id.waypointsText;
      TextView waypointsText = ViewBindings.findChildViewById(rootView, id);
      if (waypointsText == null) {
        break missingId;
      }

      // The cast of rootView is not guarded by any earlier check, so a root of another class
      // throws ClassCastException here, after all child lookups have already succeeded.
      return new ImportConfigFragmentBinding((ConstraintLayout) rootView, legAccuracyBehaviorChip,
          legAccuracyBehaviorContainer, legAccuracyBehaviorText, legAltitudeBehaviorChip,
          legAltitudeBehaviorContainer, legAltitudeBehaviorText, legFlow, legGroupLine,
          legNodeFlow, legSpeedBehaviorChip, legSpeedBehaviorContainer, legsChip, legsSuffixText,
          legsText, mainFlow, pointAccuracyChip, pointAccuracyContainer, pointAltitudeChip,
          pointAltitudeContainer, pointFlow, pointGroupLine, pointLatitudeChip,
          pointLatitudeContainer, pointLongitudeChip, pointLongitudeContainer, pointNodeFlow,
          pointSpeedChip, pointSpeedContainer, pointTimeChip, pointTimeContainer, pointsChip,
          pointsSuffixText, pointsText, simulationLoopChip, simulationLoopText, simulationNameChip,
          simulationNameText, waypointAddressChip, waypointAddressContainer, waypointAltitudeChip,
          waypointAltitudeContainer, waypointFlow, waypointGroupLine, waypointLatitudeChip,
          waypointLatitudeContainer, waypointLongitudeChip, waypointLongitudeContainer,
          waypointNodeFlow, waypointPauseChip, waypointPauseContainer, waypointsChip,
          waypointsSuffixText, waypointsText);
    }
    // Only reached through a break, so id is always the failed lookup; getResourceName turns the
    // integer into the package:type/entry form, which makes the message readable instead of a bare
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view always ends in an exception; bind never returns null or a partly filled
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
