/*
 * Process-wide static login state: several flags and the current User, starting false and null.
 */
package com.android.base.cache;

import com.android.base.entity.User;

public final class UserCache
{
    public static boolean userIsLogin = false;
    public static User userEntity = null;
    public static boolean userIsRegister = false;
    public static boolean isMobilePass = false;
}
