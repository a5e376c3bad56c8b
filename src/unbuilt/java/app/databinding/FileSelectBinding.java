/*
 * Binds a file browsing screen under a RelativeLayout root: an ad banner, an app bar, a
 * currentFolderText and an emptyFilesView text, and a RecyclerView of files. inflate produces the
 * layout and optionally attaches it, then calls bind. bind resolves each id in turn, wraps the app
 * bar child in its own binding and throws naming the first id it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import fr.weldavo.elverix.R;

import androidx.viewbinding.ViewBindings;

public final class FileSelectBinding {
  private final RelativeLayout rootView;

  public final AdView adView;

  public final AppBarLayoutBinding appBar;

  public final TextView currentFolderText;

  public final TextView emptyFilesView;

  public final RecyclerView filesRecyclerView;

  private FileSelectBinding(RelativeLayout rootView, AdView adView,
      AppBarLayoutBinding appBar, TextView currentFolderText,
      TextView emptyFilesView, RecyclerView filesRecyclerView) {
    this.rootView = rootView;
    this.adView = adView;
    this.appBar = appBar;
    this.currentFolderText = currentFolderText;
    this.emptyFilesView = emptyFilesView;
    this.filesRecyclerView = filesRecyclerView;
  }

  /**
   * Named getRoot. It returns the RelativeLayout cast in bind.
   */
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static FileSelectBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FileSelectBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.selectfile_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FileSelectBinding bind(View rootView) {
    // Each missing required child breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.adView;
      // Relies on the generic return type of findChildViewById, so the target type is inferred
      // from the variable rather than written as a cast. A view of the wrong type still fails at
      // this assignment.
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.appBarLayout;
      View appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }
      // The nested binding is built right after its view is found, before the remaining lookups
      // are checked.
      AppBarLayoutBinding appBar = AppBarLayoutBinding.bind(appBarLayout);

      id = R.id.currentFolderText;
      TextView currentFolderText = ViewBindings.findChildViewById(rootView, id);
      if (currentFolderText == null) {
        break missingId;
      }

      id = R.id.emptyFilesView;
      TextView emptyFilesView = ViewBindings.findChildViewById(rootView, id);
      if (emptyFilesView == null) {
        break missingId;
      }

      id = R.id.filesRecyclerView;
      RecyclerView filesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (filesRecyclerView == null) {
        break missingId;
      }

      return new FileSelectBinding((RelativeLayout) rootView, adView, appBar, currentFolderText,
          emptyFilesView, filesRecyclerView);
    }
    // Reached only through break missingId, with id holding the failed lookup. For example, it is
    // emptyFilesView when currentFolderText was found but emptyFilesView was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
