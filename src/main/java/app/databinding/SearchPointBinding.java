/*
 * Gives typed access to the point search screen, whose root is a RelativeLayout: an ad view, the
 * included app bar, a search field with its container, a results list and the emptyView text.
 * inflate builds the screen, and bind looks up the six children in order. bind wraps the app bar
 * in its own binding and throws a NullPointerException that names the first missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import fr.weldavo.elverix.R;
import androidx.viewbinding.ViewBindings;

public final class SearchPointBinding {
  /**
   * bind casts the root to RelativeLayout, so a layout whose top view is another class fails with
   * ClassCastException once all lookups pass.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AdView adView;

  /**
   * Holds the nested binding returned by AppBarLayoutBinding.bind for the view with id
   * appBarLayout, not that view itself.
   */
  @NonNull
  public final AppBarLayoutBinding appBar;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final RecyclerView resultsRecyclerView;

  @NonNull
  public final TextInputEditText searchEdit;

  @NonNull
  public final TextInputLayout searchEditContainer;

  private SearchPointBinding(@NonNull RelativeLayout rootView, @NonNull AdView adView,
      @NonNull AppBarLayoutBinding appBar, @NonNull TextView emptyView,
      @NonNull RecyclerView resultsRecyclerView, @NonNull TextInputEditText searchEdit,
      @NonNull TextInputLayout searchEditContainer) {
    this.rootView = rootView;
    this.adView = adView;
    this.appBar = appBar;
    this.emptyView = emptyView;
    this.resultsRecyclerView = resultsRecyclerView;
    this.searchEdit = searchEdit;
    this.searchEditContainer = searchEditContainer;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchPointBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchPointBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the screen root rather than parent. Attaching is
    // then done by hand and needs a non-null parent when requested.
    View root = inflater.inflate(R.layout.search_point_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchPointBinding bind(@NonNull View rootView) {
    // Keeps the id being looked up so a missing view can be reported by name.
    int id;
    // id is set before each search so a break reports the view that was missing. For instance, if
    // emptyView is absent, the ad view and app bar are found and bound first, then the error names
    // emptyView.
    missingId: {
      id = R.id.adView;
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.appBarLayout;
      View appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }
      AppBarLayoutBinding binding_appBar = AppBarLayoutBinding.bind(appBar);

      id = R.id.emptyView;
      TextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.resultsRecyclerView;
      RecyclerView resultsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (resultsRecyclerView == null) {
        break missingId;
      }

      id = R.id.searchEdit;
      TextInputEditText searchEdit = ViewBindings.findChildViewById(rootView, id);
      if (searchEdit == null) {
        break missingId;
      }

      id = R.id.searchEditContainer;
      TextInputLayout searchEditContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchEditContainer == null) {
        break missingId;
      }

      return new SearchPointBinding((RelativeLayout) rootView, adView, binding_appBar, emptyView,
          resultsRecyclerView, searchEdit, searchEditContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
