/*
 * Builds non-daemon, normal-priority HaltingThread instances in the security manager's thread
 * group, or in the creating thread's group when there is no security manager.
 */
package com.elnovex.widget.inkBrowser.render;

import com.elnovex.util.HaltingThread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The factory to create render thread.
 */
public class RenderThreadFactory implements ThreadFactory {
	private static final AtomicInteger POOL_COUNT = new AtomicInteger(1);
	private final AtomicInteger threadCounter = new AtomicInteger(1);
	private final ThreadGroup group;
	private final String namePrefix;

	RenderThreadFactory() {
		SecurityManager s = System.getSecurityManager();
		group = (s != null)? s.getThreadGroup() :
		Thread.currentThread().getThreadGroup();
		
		// The pool number is static, so each new factory takes the next one, while thread numbers
		// count per factory: the first factory's third thread is named render pool-1-thread-3.
		namePrefix = "render pool-" + POOL_COUNT.getAndIncrement() + "-thread-";
	}
	
	@Override
	public Thread newThread(Runnable r) {
		Thread t = new HaltingThread(group, r, namePrefix + threadCounter.getAndIncrement(), 0L);
		if (t.isDaemon()) {
			t.setDaemon(false);
		}
		if (t.getPriority() != Thread.NORM_PRIORITY) {
			t.setPriority(Thread.NORM_PRIORITY);
		}
		return t;
	}

}
