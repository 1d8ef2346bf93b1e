package com.gitee.obvolix.tools.wait;

import java.util.concurrent.TimeoutException;

/**
 * 同步锁: 一个线程等待结果, 另一个线程发出信号
 *
 * <p>说明: 多线程安全, 以第一个被接受的信号对象作为结果
 *
 * @param <T> 结果类型
 */
public class WaitLock<T> {

    /** 结果检查器 **/
    private final Checker<T> checker;

    /** 是否已收到信号 **/
    private boolean signalled;

    /** 结果 **/
    private T result;

    /**
     * 构造方法
     *
     * @param clazz 结果类型, 该类型的信号对象即为结果
     */
    public WaitLock(final Class<? extends T> clazz) {
        this.checker = new Checker<T>() {

            @Override
            public T check(Object result) {
                return clazz.isInstance(result) ? clazz.cast(result) : null;
            }

        };
    }

    /**
     * 构造方法
     *
     * @param checker 结果检查器
     */
    public WaitLock(Checker<T> checker) {
        this.checker = checker;
    }

    /**
     * 等待结果
     *
     * @param time 最长等待时间(毫秒)
     * @return 结果
     * @throws TimeoutException 超时未收到信号
     */
    public synchronized T await(long time) throws TimeoutException {
        long deadline = System.currentTimeMillis() + time;
        while (!signalled) {
            long remaining = deadline - System.currentTimeMillis();
            if (remaining <= 0) {
                throw new TimeoutException("No signal received within " + time + "ms");
            }
            try {
                this.wait(remaining);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException("Interrupted while waiting", e);
            }
        }
        return result;
    }

    /**
     * 尝试发出信号, 信号对象被检查器接受时唤醒等待线程
     *
     * @param object 信号对象
     */
    public void trySignal(Object object) {
        T value = checker.check(object);
        if (value == null) {
            return;
        }
        synchronized (this) {
            if (!signalled) {
                this.result = value;
                this.signalled = true;
                this.notifyAll();
            }
        }
    }

    /**
     * 结果检查器
     *
     * @param <T> 结果类型
     */
    public interface Checker<T> {

        /**
         * 检查信号对象
         *
         * @param result 信号对象
         * @return 结果, null表示不是本等待者需要的
         */
        T check(Object result);

    }

}
