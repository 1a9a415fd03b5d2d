package com.elnovex.util;

/**
 * A thread whose work can be asked to stop: long walks over the node tree check hasBeenHalted()
 * and return early once halt() was called on the thread running them.
 */
public class HaltingThread extends Thread {
    /**
     * volatile, so a halt() from another thread is seen by the running one.
     */
    private volatile boolean halted;

    public HaltingThread(ThreadGroup group, Runnable target, String name, long stackSize) {
        super(group, target, name, stackSize);
    }

    public void halt() {
        // This only sets the flag: work stops at its next hasBeenHalted() check, blocking calls
        // are not interrupted, and the flag is never cleared.
        halted = true;
    }

    /**
     * True when the current thread is a HaltingThread that was halted.
     */
    public static boolean hasBeenHalted() {
        Thread t = Thread.currentThread();
        // Any thread that is not a HaltingThread always reads false.
        return t instanceof HaltingThread && ((HaltingThread) t).halted;
    }
}
