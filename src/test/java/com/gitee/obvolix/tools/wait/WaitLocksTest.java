/*
 * Checks that WaitLocks.await blocks until another thread signals a matching result, skipping
 * results that do not fit. With no signal it throws TimeoutException. Either way, size() is back
 * to zero afterwards.
 */
package com.gitee.obvolix.tools.wait;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.concurrent.TimeoutException;
import org.junit.jupiter.api.Test;

class WaitLocksTest {

    private static void signalWhenWaiting(WaitLocks locks, Object... results) {
        // Spins until a waiter is registered, so no signal is sent before await starts. The thread
        // is a daemon, so a stuck thread cannot keep the JVM running.
        Thread thread = new Thread(() -> {
            while (locks.size() == 0) {
                Thread.yield();
            }
            for (Object result : results) {
                locks.trySignal(result);
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    @Test
    void awaitGetsTheSignalOfAnotherThread() throws TimeoutException {
        WaitLocks locks = new WaitLocks();
        // an Integer is not for a String waiter
        signalWhenWaiting(locks, 1, "done");
        assertEquals("done", locks.await(String.class, 5000));
        assertEquals(0, locks.size());

        signalWhenWaiting(locks, "skip", 41);
        // The function returns null for results it rejects. For 41 it returns 42, which await
        // hands back.
        Integer checked = locks.await(result -> result instanceof Integer ? (Integer) result + 1 : null, 5000);
        assertEquals(42, checked);
    }

    @Test
    void awaitTimesOutWithoutSignal() {
        WaitLocks locks = new WaitLocks();
        assertThrows(TimeoutException.class, () -> locks.await(String.class, 100));
        assertEquals(0, locks.size());
    }
}
