/*
 * Gives Swing-style helpers on Android, with the main looper's thread playing the event dispatch
 * thread. invokeLater posts a Runnable to the main thread; invokeAndWait runs it directly when
 * already on the main thread, and otherwise posts it and blocks until the handler signals that it
 * has run. Each calling thread gets its own handler and lock through a ThreadLocal, so waiting
 * threads do not share a lock.
 */
package com.elnovex.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

public final class SwingUtilities {

    private static final ThreadLocal<UiHandler> uiHandlers = new ThreadLocal<UiHandler>();
    
    public static boolean isEventDispatchThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static void invokeLater(Runnable doRun) {
        getUiHandler().post(doRun);
    }

    public static void invokeAndWait(Runnable doRun) throws InterruptedException {
        if (isEventDispatchThread()) {
            doRun.run();
            return;
        }
        
        UiHandler handler = getUiHandler();
        synchronized (handler.lock) {
            // Posting while holding the lock means the main thread cannot reach notify before this
            // thread is waiting, because dispatchMessage must take the same lock, which wait
            // releases.
            handler.postAtTime(doRun, handler.lock, SystemClock.uptimeMillis());
            handler.lock.wait();
        }
    }
    
    private static UiHandler getUiHandler() {
        UiHandler handler = uiHandlers.get();
        if (handler == null) {
            handler = new UiHandler(Looper.getMainLooper());
            uiHandlers.set(handler);
        }
        return handler;
    }

    private static class UiHandler extends Handler {
        Object lock = new Object();
        
        public UiHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // The lock set as the message token marks invokeAndWait posts; other messages are
            // dispatched without locking.
            if (msg.obj == lock) {
                synchronized (lock) {
                    super.dispatchMessage(msg);
                    lock.notify();
                }
            } else {
                super.dispatchMessage(msg);
            }
        }
    }
}
