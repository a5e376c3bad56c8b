/*
 * Holds typed references to the views of one inflated screen layout: an app bar, a toolbar, a
 * RecyclerView and a text input with its container. The inflate overloads build the view tree from
 * the layout and pass its root to bind. bind looks up each required child by id in a fixed order
 * and throws on the first one that is absent. The private constructor then stores the root and the
 * children, which callers read through the public final fields and getRootView.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import fr.weldavo.elverix.R;

import androidx.viewbinding.ViewBindings;

public final class ItineraryResolverBinding {
  private final ConstraintLayout rootView;

  public final AppBarLayout appBarLayout;

  public final RecyclerView checkList;

  public final Toolbar toolbar;

  public final TextInputLayout urlContainer;

  public final TextInputEditText urlText;

  private ItineraryResolverBinding(ConstraintLayout rootView,
      AppBarLayout appBarLayout, RecyclerView checkList,
      Toolbar toolbar, TextInputLayout urlContainer,
      TextInputEditText urlText) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.checkList = checkList;
    this.toolbar = toolbar;
    this.urlContainer = urlContainer;
    this.urlText = urlText;
  }

  public ConstraintLayout getRootView() {
    return rootView;
  }

  public static ItineraryResolverBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItineraryResolverBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout root and use parent only for layout
    // parameters. Attaching is done explicitly below, so bind always receives the inflated root
    // rather than the parent.
    View root = inflater.inflate(R.layout.settings_itineraryresolver_activity, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true. The one-argument inflate always
      // passes null with false, so it never reaches this call.
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItineraryResolverBinding bind(View rootView) {
    // Each missing required child breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.checkList;
      RecyclerView checkList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (checkList == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.urlContainer;
      TextInputLayout urlContainer =
          (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (urlContainer == null) {
        break missingId;
      }

      id = R.id.urlText;
      TextInputEditText urlText = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (urlText == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so binding a view of another type fails with
      // ClassCastException even when every child was found.
      return new ItineraryResolverBinding((ConstraintLayout) rootView, appBarLayout, checkList,
          toolbar, urlContainer, urlText);
    }
    // Reached only through a break, with id still holding the lookup that returned null. For
    // example, if checkList is absent, the appBarLayout check passes first and the message then
    // names checkList's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
