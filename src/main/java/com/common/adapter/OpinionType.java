/*
 * Opinion scopes, each holding the number OpinionCategoryLoader sends as opinion_scope.
 */
package com.common.adapter;

public enum OpinionType {
	common(0), company(1), person(2);

	private int value;

	private OpinionType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
