/*
 * A JUnit rule that, before each test, starts StandInServer on a system-chosen port with its
 * forum.properties data and points the app's forum url and authUrl at it. After the test it stops
 * the server. idleUntil lets a test wait for work done on BackgroundTask's thread while
 * Robolectric's main looper stays paused.
 */
package com.wellaren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.wellaren.context.ApplicationContext;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;

/** Starts the stand-in server on a free port with its data file and points the app's settings at it. */
public final class StandIn extends ExternalResource {
    public StandInServer server;
    public ApplicationContext app;

    @Override
    protected void before() throws IOException {
        // Port 0 lets the system pick a free port, which is read back through port().
        server = new StandInServer(0, StandInServer.load("stubs/server/forum.properties"));
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        String url = "http://127.0.0.1:" + server.port();
        // Changes the shared Settings in place, which ForumRepository and AuthService read on
        // every request, so no objects need rebuilding.
        app.settings.forumModules.get(0).url = url + "/forum";
        app.settings.authUrl = url + "/auth/login";
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Runs the main looper, giving the background thread time, until done holds. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds, each letting the background thread run
        // and then draining posted main-thread work; the final assertion fails the test if done
        // still doesn't hold.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
