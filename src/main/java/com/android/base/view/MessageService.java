package com.android.base.view;

/**
 * Shows the messages an activity is asked to show through its handler (10001 / 10002).
 */
public interface MessageService {

	void showErrorMessage(String errorMessage);

	void showMessage(String message);

	void showPromptForTokenTimeout();
}
