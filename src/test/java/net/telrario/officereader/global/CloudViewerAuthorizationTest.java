/*
 * Tests CloudViewerAuthorization's tokens. authorize attaches a token for a path to an intent.
 * consume accepts it once, for that path only. recordOpened stores the opened address, and
 * restoreOpened accepts only that exact address until revoke. The entries map is static, so
 * @Before clears it to keep tests apart.
 */
package net.telrario.officereader.global;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The hand-off rules of the cloud viewer, whose storage stand-in refuses uploads. */
@RunWith(RobolectricTestRunner.class)
public class CloudViewerAuthorizationTest {

    /**
     * Record and restore need this exact string. An http form or an added query is refused below.
     */
    private static final String URL = "https://storage.example/doc.pdf";

    @Before
    public void clear() {
        // Without this, tokens left by one test would remain in the static map for the next.
        CloudViewerAuthorization.entries.clear();
    }

    @Test
    public void aTokenOpensItsPathOnceAndRestoresOnlyItsRecordedUrl() {
        Intent intent = CloudViewerAuthorization.authorize(new Intent(), "/docs/a.pdf");
        assertTrue(CloudViewerAuthorization.consume(intent, "/docs/a.pdf"));
        // A token can be consumed only once.
        assertFalse(CloudViewerAuthorization.consume(intent, "/docs/a.pdf"));
        // Recording an http address for the path is refused. The https one that follows is
        // accepted.
        assertFalse(CloudViewerAuthorization.recordOpened(intent, "/docs/a.pdf", "http://storage.example/doc.pdf"));
        assertTrue(CloudViewerAuthorization.recordOpened(intent, "/docs/a.pdf", URL));
        assertTrue(CloudViewerAuthorization.restoreOpened(intent, "/docs/a.pdf", URL));
        // Restoring needs an exact match, so an added query fails.
        assertFalse(CloudViewerAuthorization.restoreOpened(intent, "/docs/a.pdf", URL + "?x"));
        CloudViewerAuthorization.revoke(intent, "/docs/a.pdf");
        // After revoke, even the recorded address is refused.
        assertFalse(CloudViewerAuthorization.restoreOpened(intent, "/docs/a.pdf", URL));
    }

    @Test
    public void aTokenShownForAnotherPathIsDropped() {
        Intent intent = CloudViewerAuthorization.authorize(new Intent(), "/docs/a.pdf");
        assertFalse(CloudViewerAuthorization.consume(intent, "/docs/b.pdf"));
        // Showing the token for the wrong path drops it, so the correct path then fails too.
        assertFalse(CloudViewerAuthorization.consume(intent, "/docs/a.pdf"));
        // An intent without a token is refused.
        assertFalse(CloudViewerAuthorization.consume(new Intent(), "/docs/a.pdf"));
    }

    @Test
    public void anUnusedTokenExpiresAfterFiveMinutes() {
        Intent intent = CloudViewerAuthorization.authorize(new Intent(), "/docs/a.pdf");
        // Exactly five minutes is enough for the unused token to expire.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        assertFalse(CloudViewerAuthorization.consume(intent, "/docs/a.pdf"));
    }
}
