/*
 * Boots the app's launcher activity under Robolectric on a 360x640dp xhdpi screen with native
 * graphics, follows the screens it hands off to, then prints the last screen's view tree and
 * writes a PNG of it. launch() drains the main looper between hops and rebuilds each started
 * intent as a fresh activity, so the screen that is dumped and drawn is the last one reached.
 * dump() walks that screen's decor view depth first and prints one indented line per visible view.
 */
package fr.weldavo.elverix.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import fr.weldavo.elverix.ui.SplashscreenActivity;
import org.robolectric.Shadows;
import android.content.Intent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Not a unit test (no *Test suffix, so surefire skips it): the body of {@link Launcher}. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppScreen {

    @Test
    public void launch() throws Exception {
        // the launcher activity, then each screen it opens in turn, as Android would start them
        Activity activity = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        // At most five hand-offs are followed. Each round idles the main looper 50 times with 10
        // ms sleeps, so work posted back from other threads can run before the next intent is
        // read.
        for (int step = 0; step < 5; step++) {
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            // A hop is followed only when something was started and the current screen is
            // finishing, as with a splash that opens the next screen and closes itself; a screen
            // that stays open is taken as the final one.
            if (next == null || !activity.isFinishing()) {
                break;
            }
            // The class is loaded from the intent's component name, and the intent is passed on so
            // the new activity gets its extras.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
        View decor = activity.getWindow().getDecorView();
        System.out.println("=== " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\" "
                + decor.getWidth() + "x" + decor.getHeight() + "px ===");
        dump(decor, 0);

        // -Dscreenshot overrides the path; the absolute form keeps getParentFile() from being null
        // when a bare file name is given.
        File out = new File(System.getProperty("screenshot", "target/screenshot.png")).getAbsoluteFile();
        out.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot: " + out + " (" + out.length() + " bytes)");
    }

    private static void dump(View v, int depth) {
        // INVISIBLE and GONE views are skipped together with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder("  ".repeat(depth)).append(v.getClass().getSimpleName());
        // Only positive ids are looked up. An id with no resource entry makes the lookup throw,
        // and the catch leaves the name off.
        if (v.getId() != View.NO_ID && v.getId() > 0) {
            try {
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                // id without a name
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            line.append(" [").append(((ImageView) v).getDrawable().getClass().getSimpleName()).append(']');
        }
        // Left and top are relative to the parent, in pixels; at depth 2 a line reads like "
        // TextView #title "Hi" @0,48 720x96".
        line.append(" @").append(v.getLeft()).append(',').append(v.getTop())
                .append(' ').append(v.getWidth()).append('x').append(v.getHeight());
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1);
            }
        }
    }
}
