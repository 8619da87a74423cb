package ro.dornevik.start;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * One run of the app for the start command (not a test: surefire does not pick it up): launches
 * it, prints what the screen shows and writes a picture of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {

    @Test
    public void run() throws Exception {
        String[] target = System.getProperty("start.target", "").split("\\s+", 2);
        String controller = target[0].isEmpty() ? null : target[0];
        String value = target.length > 1 ? target[1] : null;
        AppHost host = AppHost.start();
        try {
            host.launch(controller, value);
            System.out.println(host.describe());
            File picture = new File("target/start.png");
            host.screenshot(picture);
            System.out.println("picture: " + picture.getAbsolutePath());
        } finally {
            host.stop();
        }
    }
}
