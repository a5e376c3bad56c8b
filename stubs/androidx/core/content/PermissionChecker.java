// Stand-in for androidx.core.content.PermissionChecker (core): the permission check Dexter calls, on the framework's own check.
package androidx.core.content;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionChecker {
    public static final int PERMISSION_GRANTED = PackageManager.PERMISSION_GRANTED;
    public static final int PERMISSION_DENIED = PackageManager.PERMISSION_DENIED;

    private PermissionChecker() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        // App ops are not checked here, unlike androidx, which can also return
        // PERMISSION_DENIED_APP_OP.
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
