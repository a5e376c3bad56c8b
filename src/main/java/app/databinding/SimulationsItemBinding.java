/*
 * Binds one card of a simulations list. inflate builds the simulations_item layout, and bind looks
 * up a container, a favorite button and eight text views for id, name, date, distance, duration,
 * speed, accuracy and play count, then holds them in final fields. Unlike the screen bindings, the
 * only inflate overload takes a parent argument, which may be null. The first absent id ends
 * binding with a NullPointerException naming it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import fr.weldavo.elverix.R;

import androidx.viewbinding.ViewBindings;

/**
 * Every instance comes from bind, so all ten public views are non-null.
 */
public final class SimulationsItemBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView accuracyText;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView distanceText;

  @NonNull
  public final TextView durationText;

  /**
   * Typed as ImageButton, so the layout must place an ImageButton or a subclass under
   * favoriteImage.
   */
  @NonNull
  public final ImageButton favoriteImage;

  @NonNull
  public final TextView idText;

  /**
   * The inner ConstraintLayout found by id under the CardView root, kept apart from rootView.
   */
  @NonNull
  public final ConstraintLayout itemContainer;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView playCounterText;

  @NonNull
  public final TextView speedText;

  private SimulationsItemBinding(@NonNull CardView rootView, @NonNull TextView accuracyText,
      @NonNull TextView dateText, @NonNull TextView distanceText, @NonNull TextView durationText,
      @NonNull ImageButton favoriteImage, @NonNull TextView idText,
      @NonNull ConstraintLayout itemContainer, @NonNull TextView nameText,
      @NonNull TextView playCounterText, @NonNull TextView speedText) {
    this.rootView = rootView;
    this.accuracyText = accuracyText;
    this.dateText = dateText;
    this.distanceText = distanceText;
    this.durationText = durationText;
    this.favoriteImage = favoriteImage;
    this.idText = idText;
    this.itemContainer = itemContainer;
    this.nameText = nameText;
    this.playCounterText = playCounterText;
    this.speedText = speedText;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SimulationsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false gives the card layout params that fit that parent while
    // leaving attachment to the caller. attachToParent true adds the card directly and then needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.simulations_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimulationsItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Breaking out of this labelled block skips the return and reaches the throw, with id holding
    // the lookup that failed.
    missingId: {
      id = R.id.accuracyText;
      // The result type is inferred from the variable, so a view of another class under this id
      // fails with ClassCastException, not with the missing-view error.
      TextView accuracyText = ViewBindings.findChildViewById(rootView, id);
      if (accuracyText == null) {
        break missingId;
      }

      id = R.id.dateText;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.distanceText;
      TextView distanceText = ViewBindings.findChildViewById(rootView, id);
      if (distanceText == null) {
        break missingId;
      }

      id = R.id.durationText;
      TextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      id = R.id.favoriteImage;
      ImageButton favoriteImage = ViewBindings.findChildViewById(rootView, id);
      if (favoriteImage == null) {
        break missingId;
      }

      id = R.id.idText;
      TextView idText = ViewBindings.findChildViewById(rootView, id);
      if (idText == null) {
        break missingId;
      }

      id = R.id.itemContainer;
      ConstraintLayout itemContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemContainer == null) {
        break missingId;
      }

      id = R.id.nameText;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.playCounterText;
      TextView playCounterText = ViewBindings.findChildViewById(rootView, id);
      if (playCounterText == null) {
        break missingId;
      }

      id = R.id.speedText;
      TextView speedText = ViewBindings.findChildViewById(rootView, id);
      if (speedText == null) {
        break missingId;
      }

      // The cast relies on the item layout's top view being a CardView. Any other root fails here,
      // after all lookups have passed.
      return new SimulationsItemBinding((CardView) rootView, accuracyText, dateText, distanceText,
          durationText, favoriteImage, idText, itemContainer, nameText, playCounterText,
          speedText);
    }
    // If nameText is absent, id is R.id.nameText here and playCounterText and speedText are never
    // looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
