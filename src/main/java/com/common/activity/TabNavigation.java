package com.common.activity;

enum TabNavigation {
	/**
	 * Four navigation actions, each with a fixed code from 0 to 3 returned by getValue.
	 */
	next(0), previous(1), set(2), setTitle(3);
	private int value;

	TabNavigation(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
