/*
 * Blocked callers register a WaitLock while they wait, and trySignal hands one result to every
 * lock registered at that moment.
 */
package com.gitee.obvolix.tools.wait;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeoutException;

/**
 * 同步锁的线程安全容器
 * 
 * <p>说明: 多线程安全的容器
 */
public class WaitLocks {

    protected final List<WaitLock<?>> waiters = new Vector<>();

    public <T> T await(Class<? extends T> clazz, long time) throws TimeoutException {
        return await(new WaitLock<>(clazz), time);
    }

    public <T> T await(WaitLock.Checker<T> checker, long time) throws TimeoutException {
        return await(new WaitLock<>(checker), time);
    }

    /**
     * The lock is registered before waiting and removed in finally, so a timeout or exception
     * never leaves a stale waiter behind.
     */
    protected <T> T await(WaitLock<T> waiter, long time) throws TimeoutException {
        waiters.add(waiter);
        try {
            return waiter.await(time);
        } finally {
            waiters.remove(waiter);
        }
    }

    public void trySignal(Object result) {
        // Iterating a Vector is not atomic, so the loop locks the Vector's own monitor, which
        // blocks concurrent add or remove calls.
        synchronized (waiters) {
            for (WaitLock<?> i : waiters) {
                i.trySignal(result);
            }
        }
    }

    public int size() {
        return this.waiters.size();
    }

}
