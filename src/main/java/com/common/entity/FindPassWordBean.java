package com.common.entity;

/**
 * Answer of FINDPASSWORD: the mobile number the new password was sent to.
 */
public class FindPassWordBean extends Data {

	private static final long serialVersionUID = 1L;

	/**
	 * Meaningful only when status is "0".
	 */
	public String mobile;
}
