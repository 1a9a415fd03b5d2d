package com.common.service;

/**
 * Thread helpers.
 */
public class ThreadService {

	/**
	 * Sleeps the current thread; an interrupt only ends the sleep early.
	 */
	public static void threadSleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Catching clears the interrupt flag, so callers cannot see the interrupt.
			e.printStackTrace();
		}
	}
}
