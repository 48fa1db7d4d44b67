package com.fenvalix.transport.service.thread;

import com.fenvalix.common.logging.Logger;

/**
 * Thread that can be suspended via attached suspend/resume service
 */
public abstract class SuspendableThread extends Thread {

    /**
     * Subclasses put their work in doRun and call suspendIfRequired at points where pausing is
     * allowed. A runnable given here runs first, then doRun.
     */
    public SuspendableThread(Runnable runnable, String name) {
        super(runnable, name);
    }

    public SuspendableThread(String name) {
        super(name);
    }

    /**
     * Final so every subclass handles an interrupt the same way: doRun stops, a debug line is
     * logged and the thread ends.
     */
    @Override
    public final void run() {

        try {
            super.run();
            doRun();
        } catch (InterruptedException e) {
            Logger.logDebug("Thread '" + getName() + "' terminated due to interrupt");
        }
    }

    abstract protected void doRun() throws InterruptedException;

    /**
     * Blocks while the shared ThreadService is suspended. Throws if interrupted while waiting.
     */
    protected void suspendIfRequired() throws InterruptedException {
        ThreadService.getInstance().suspendIfRequired();
    }
}
