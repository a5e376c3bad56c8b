// Stand-in for androidx.core.app.ServiceCompat (core): foreground-service helpers on the framework Service.
package androidx.core.app;

import android.app.Notification;
import android.app.Service;
import android.os.Build;

public final class ServiceCompat {
    /** Flags of {@link #stopForeground}: the framework's Service.STOP_FOREGROUND_* values. */
    public static final int STOP_FOREGROUND_REMOVE = 1;
    public static final int STOP_FOREGROUND_DETACH = 2;

    private ServiceCompat() {
    }

    /** foregroundServiceType is used from API 29; before, the manifest's type applies. */
    public static void startForeground(Service service, int id, Notification notification, int foregroundServiceType) {
        if (Build.VERSION.SDK_INT >= 29) {
            service.startForeground(id, notification, foregroundServiceType);
        } else {
            service.startForeground(id, notification);
        }
    }

    public static void stopForeground(Service service, int flags) {
        // Needs API 24; ServiceCompat falls back to stopForeground(boolean) below it.
        service.stopForeground(flags);
    }
}
