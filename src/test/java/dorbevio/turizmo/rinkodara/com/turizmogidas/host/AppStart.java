package dorbevio.turizmo.rinkodara.com.turizmogidas.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (see README): launches the app's launcher activity with the API replacement
 * running, then takes the user's steps from the system property "steps" (separated by ';'),
 * printing the screen after each step and saving its PNG under target/screens/.
 * Not a test: its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void run() {
        AppHost.server();
        AppHost host = new AppHost();
        host.screenDir = new File("target/screens");
        host.launch();
        host.report("start");
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            if (step.trim().isEmpty()) continue;
            try {
                host.step(step.trim());
            } catch (RuntimeException e) {
                System.out.println("  step failed: " + e);
            }
            host.report(step.trim());
        }
    }
}
