package ro.dornevik.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command: runs the app under Robolectric (StartRun) and exits with its outcome.
 * Arguments: none for the app's own route to its main screen, or a controller name and a value
 * (e.g. {@code place 101}) for the screen to open through the app's deep-link path.
 */
public final class Start {
    private Start() {
    }

    public static void main(String[] args) {
        System.setProperty("start.target", String.join(" ", args).trim());
        System.setProperty("java.awt.headless", "true");
        Result result = new JUnitCore().run(StartRun.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
