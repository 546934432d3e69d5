/*
 * Checks that NetworkManager_.getInstance_ and NetworkManager.getInstance give the same object. It
 * then sends a lyrics request from the main thread and waits on a latch for the callback. The
 * callback records the thread it runs on, and the test requires that thread not to be the main
 * looper's thread.
 */
package hu.welvirel.onlineradioapplication.manager;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import hu.welvirel.onlineradioapplication.AppHost;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerBackgroundTest {

    @Before
    public void setUp() throws Exception {
        // Clears app state left by earlier tests so the singleton is checked fresh.
        AppHost.reset();
    }

    @Test
    public void oneInstanceAndRequestsLeaveTheMainThread() throws Exception {
        NetworkManager_ networkManager = NetworkManager_.getInstance_(AppHost.app());
        assertSame(networkManager, NetworkManager.getInstance());

        AtomicReference<Thread> callbackThread = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        // Called on the main thread, as a click handler would; the request must not block it.
        networkManager.getLyrics("1", result -> {
            callbackThread.set(Thread.currentThread());
            done.countDown();
        });
        // If the callback never comes within 40 seconds, await returns false and the test fails
        // instead of hanging.
        assertTrue(done.await(40, TimeUnit.SECONDS));
        assertNotSame(Looper.getMainLooper().getThread(), callbackThread.get());
    }
}
