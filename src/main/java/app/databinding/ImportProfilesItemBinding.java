/*
 * Binds the views of one row in the profile list: an actions button, an icon and three text views.
 * It has only the three-argument inflate, which builds the row from its layout and passes the root
 * to bind. bind looks up each id in order and throws a NullPointerException naming the first one
 * it cannot find, so a returned binding has every field set.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import fr.weldavo.elverix.R;
import androidx.viewbinding.ViewBindings;

public final class ImportProfilesItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Filled from the view with id actionsImage, not actionsButton, and that view must be an
   * ImageButton.
   */
  @NonNull
  public final ImageButton actionsButton;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView priorityText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  private ImportProfilesItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton actionsButton, @NonNull ImageView iconImage,
      @NonNull TextView priorityText, @NonNull TextView subtitleText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.actionsButton = actionsButton;
    this.iconImage = iconImage;
    this.priorityText = priorityText;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImportProfilesItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the row itself, which bind needs as a
    // ConstraintLayout. parent still supplies the layout params, and the row is added below only
    // on request, when parent must be non-null.
    View root = inflater.inflate(R.layout.import_profiles_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImportProfilesItemBinding bind(@NonNull View rootView) {
    // Keeps the id being looked up so a missing view can be reported by name.
    int id;
    missingId: {
      // A missing view here is reported under the name actionsImage, which differs from the field
      // name.
      id = R.id.actionsImage;
      ImageButton actionsButton = ViewBindings.findChildViewById(rootView, id);
      if (actionsButton == null) {
        break missingId;
      }

      id = R.id.iconImage;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.priorityText;
      TextView priorityText = ViewBindings.findChildViewById(rootView, id);
      if (priorityText == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new ImportProfilesItemBinding((ConstraintLayout) rootView, actionsButton, iconImage,
          priorityText, subtitleText, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
