package com.android.base.service;

import android.content.Context;

import com.android.base.R;
import com.android.common.exception.Status;

/**
 * Turns the status codes of failed requests (com.android.common.exception.Status) and the
 * statuses the server answers into the text shown to the user.
 */
public class MessageService {

	private static final MessageService MESSAGE_SERVICE = new MessageService();

	private MessageService() {
	}

	public static MessageService instance() {
		return MESSAGE_SERVICE;
	}

	public String getMessageFromExceptionStatus(int status) {
		int id;
		switch (status) {
		case Status.HTTP_URL_MAKE_ERROR:
			id = R.string.msgHttpUrlError;
			break;
		case Status.NET_READ_WRITE_ERROR:
			id = R.string.netReadWriteError;
			break;
		case Status.CONNECT_TIMEOUT:
			id = R.string.msgLoginTimeout;
			break;
		case Status.CONNECT_REJECT_ERROR:
			id = R.string.connectRrejectError;
			break;
		case Status.DATA_PARSE_ERROR:
			id = R.string.dataParseError;
			break;
		default:
			id = R.string.sorry3;
			break;
		}
		return getString(id);
	}

	/**
	 * @param status the status of the server's answer ("1" is a timed-out session, which callers
	 *               handle themselves)
	 */
	public String getMessageByServerStatus(String status) {
		int id;
		if ("2".equals(status)) {
			id = R.string.sorry2;
		} else if ("1".equals(status)) {
			id = R.string.sessionTimeout;
		} else if ("-1".equals(status) || "500".equals(status)) {
			id = R.string.sorry1;
		} else {
			id = R.string.sorry3;
		}
		return getString(id);
	}

	private String getString(int id) {
		Context context = App.getContext();
		if (context == null) {
			return "error " + id;
		}
		return context.getString(id);
	}
}
