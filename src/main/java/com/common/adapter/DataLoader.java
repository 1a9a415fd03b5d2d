/*
 * Single entry point to start a load; AbstractDataLoader queues itself on its pool.
 */
package com.common.adapter;

public interface DataLoader {
	void loader();
}
