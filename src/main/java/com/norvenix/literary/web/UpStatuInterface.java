/*
 * Callback for the result of a like request: success or failure.
 */
package com.norvenix.literary.web;

public interface UpStatuInterface {

	 void submitSuccess();
	 void submitFail();
}
