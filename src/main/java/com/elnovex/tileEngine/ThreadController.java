package com.elnovex.tileEngine;

import java.util.concurrent.ThreadFactory;

/**
 * Controls the worker threads that load cached blocks.
 */
public interface ThreadController {
	/**
	 * Set the priority of threads.
	 * 
	 * @param priority
	 *            valid values are between [Thread.MIN_PRIORITY,
	 *            Thread.MAX_PRIORITY]
	 */
	public abstract void setPriority(int priority);

	/**
	 * Suspend the all the threads which are still running
	 */
	public abstract void pause();

	/**
	 * Resume all the threads which are still running
	 */
	public abstract void resume();

	/**
	 * Wait the threads to terminate
	 */
	public abstract void join();

	public abstract void setThreadFactory(ThreadFactory factory);

	public abstract void setThreadCount(int threadCount);
}
