/*
 * Binds one spinner row: an icon plus title and subtitle texts inside a ConstraintLayout root.
 * inflate builds it from the layout and optionally adds it to the parent. bind resolves the three
 * children and throws on the first missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import fr.weldavo.elverix.R;

import androidx.viewbinding.ViewBindings;

public final class SpinnerItemBinding {
  private final ConstraintLayout rootView;

  public final ImageView iconImage;

  public final TextView subtitleText;

  public final TextView titleText;

  private SpinnerItemBinding(ConstraintLayout rootView, ImageView iconImage,
      TextView subtitleText, TextView titleText) {
    this.rootView = rootView;
    this.iconImage = iconImage;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  public ConstraintLayout getRootView() {
    return rootView;
  }

  public static SpinnerItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Only this overload exists, so callers always supply parent and attachToParent. Passing false
    // here keeps the returned view the row root rather than the parent.
    View root = inflater.inflate(R.layout.selectprofile_spinner_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SpinnerItemBinding bind(View rootView) {
    // Each missing required child breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.iconImage;
      ImageView iconImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Each call creates a new binding around the given view, so binding the same row twice gives
      // two objects referring to the same children.
      return new SpinnerItemBinding((ConstraintLayout) rootView, iconImage, subtitleText,
          titleText);
    }
    // id is the lookup that returned null. For example, it is subtitleText when the icon was found
    // but the subtitle was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
