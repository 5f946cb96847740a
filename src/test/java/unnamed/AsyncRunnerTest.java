/*
 * Runs a minimal AsyncTask through AsyncRunner.run and waits on the result it returns.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.os.AsyncTask;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starting a task through AsyncRunner. */
@RunWith(RobolectricTestRunner.class)
public class AsyncRunnerTest {

    static final class EchoTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Echoes the first parameter, so the result shows that the parameter reached the
            // background step.
            return "ran " + params[0];
        }
    }

    @Test
    public void taskWithStringParamsRuns() throws Exception {
        // get with a five-second bound fails with a TimeoutException instead of hanging if the
        // task never completes.
        assertEquals("ran a", AsyncRunner.run(new EchoTask(), "a").get(5, TimeUnit.SECONDS));
    }
}
