// Stand-in for the deals backend: brings the server up for a test run (the README's start command
// included), in the test JVM outside the Robolectric sandbox.
package dealsite;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class DealSiteListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        DealSite.start();
    }

    @Override
    public void testRunFinished(org.junit.runner.Result result) {
        DealSite.stop();
    }
}
