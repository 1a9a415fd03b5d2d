/*
 * Activity service contract for logging in from a message, registering, and handling a successful
 * login.
 */
package com.norvenix.literary.activity.service;

import android.os.Message;

import com.android.base.view.ActivityService;

public interface UserLogin extends ActivityService {
    public void Login(Message message);
    public void loginSuccess();
    public void register(Message message);
}
