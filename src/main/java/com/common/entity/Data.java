package com.common.entity;

/**
 * Base of the server's answers: status "0" is success, "1" no permission (token), anything else a
 * server tip; message carries the server's text.
 */
public class Data extends com.android.base.entity.Entity {

	/**
	 * Adds no fields to com.android.base.entity.Entity.
	 */
	private static final long serialVersionUID = 1L;
}
