/*
 * Static login and registration flags plus the current user, all unset at start.
 */
package com.common.cache;

import com.android.base.entity.User;

public final class UserCache {

	public static boolean userIsLogin = false;
	public static User userEntity = null;
	public static boolean userIsRegister = false;
}
