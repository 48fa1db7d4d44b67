/*
 * Provides one shared instance that runs submitted tasks on a pool of five minimum-priority
 * threads, and holds a pause flag that cooperating code polls. suspend sets the flag,
 * suspendIfRequired blocks callers while it is set, and resume clears it and wakes them. A single
 * static lock guards both the flag and the creation of the instance. Tasks given to
 * scheduleForExecution pause only if they call suspendIfRequired themselves.
 */
package com.fenvalix.transport.service.thread;

import com.fenvalix.common.logging.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ThreadService {

    private static ThreadService instance;

    private static final Lock lock = new ReentrantLock();
    private static final Condition condition = lock.newCondition();

    private boolean isSuspended = false;

    private ExecutorService executorService =
            Executors.newFixedThreadPool(5, new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r);
                    t.setPriority(Thread.MIN_PRIORITY);
                    return t;
                }
            });

    public static ThreadService getInstance() {

        lock.lock();
        try {
            if (instance == null) {
                instance = new ThreadService();
            }
            return instance;
        } finally {
            lock.unlock();
        }
    }

    public void scheduleForExecution(Runnable runnable) {
        executorService.execute(runnable);
    }

    public void suspend() {
        Logger.logDebug("Suspending thread service");
        lock.lock();
        try {
            isSuspended = true;
        } finally {
            lock.unlock();
        }
    }

    public void resume() {
        Logger.logDebug("Resuming thread service");
        lock.lock();
        isSuspended = false;
        try {
            // Wakes every thread waiting in suspendIfRequired, and each of them re-checks the flag
            // under the lock.
            condition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    public void suspendIfRequired() throws InterruptedException {

        lock.lock();
        try {
            while (isSuspended) {
                // Await releases the lock while waiting. The loop re-checks the flag after each
                // wake-up, and an interrupt here leaves by throwing InterruptedException.
                condition.await();
            }
        } finally {
            lock.unlock();
        }
    }
}
