// Stand-in for androidx.core.util.PatternsCompat (AndroidX Core): the framework's android.util.Patterns.
package androidx.core.util;

import android.util.Patterns;
import java.util.regex.Pattern;

public final class PatternsCompat {
    /** The framework's e-mail address pattern (local part, "@", domain). */
    public static final Pattern EMAIL_ADDRESS = Patterns.EMAIL_ADDRESS;

    private PatternsCompat() {
    }
}
