package fr.weldavo.elverix.launch;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app as a user would, from one command (not a test report):
 *
 * <pre>mvn -q test-compile exec:exec@launch [-Dscreenshot=target/screenshot.png]</pre>
 *
 * Robolectric can only boot inside its JUnit runner, so main() runs the single {@link AppScreen}
 * "test" through JUnitCore and turns its outcome into the exit code.
 */
public final class Launcher {
    public static void main(String[] args) {
        // Runs only the launch method, through the same runner a test would get.
        Result result = new JUnitCore().run(Request.method(AppScreen.class, "launch"));
        for (Failure f : result.getFailures()) {
            System.err.println("LAUNCH FAILED: " + f.getTrace());
        }
        // The exit code is 0 on success and 1 if launch failed or threw, for the shell that called
        // it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
