// Stand-in for androidx.appcompat.widget.PopupMenu (AndroidX AppCompat), over the framework PopupMenu.
package androidx.appcompat.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

/** A menu shown in a popup anchored to a view: the framework android.widget.PopupMenu does the work. */
public class PopupMenu {
    private final android.widget.PopupMenu mPopup;

    public PopupMenu(Context context, View anchor) {
        this(context, anchor, Gravity.NO_GRAVITY);
    }

    public PopupMenu(Context context, View anchor, int gravity) {
        mPopup = new android.widget.PopupMenu(context, anchor, gravity);
    }

    public Menu getMenu() {
        return mPopup.getMenu();
    }

    public MenuInflater getMenuInflater() {
        return mPopup.getMenuInflater();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mPopup.setOnMenuItemClickListener(listener == null ? null : listener::onMenuItemClick);
    }

    public void show() {
        mPopup.show();
    }

    public void dismiss() {
        mPopup.dismiss();
    }

    public interface OnMenuItemClickListener {
        /** Returns true when the click was handled. */
        boolean onMenuItemClick(MenuItem item);
    }
}
