/*
 * Activity base class that sends messages and runnables through a private Handler made in the
 * constructor. That handler runs them on the looper of the thread that builds the activity. It
 * holds the activity only weakly and passes each message, together with the activity, to the
 * subclass's handleMessage; after the activity has been collected, messages are logged and
 * dropped.
 */
package com.common.activity.reader;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 弱引用，子类需要实现 handleMessage 来处理消息。
 */
public abstract class HandlerBaseActivity extends ReaderBaseActivity {

	/**
	 * One per instance, so messages from each instance reach that same activity.
	 */
	private Handler myHandler;

	public HandlerBaseActivity() {
		myHandler = new MyHandler(this);
	}

	/**
	 * 仅仅包含了一个主线程的handle而已。
	 */
	static class MyHandler extends Handler {
		/**
		 * Weak, so queued or delayed messages do not keep a finished activity in memory.
		 */
		private WeakReference<HandlerBaseActivity> ref;

		public MyHandler(HandlerBaseActivity activity) {
			ref = new WeakReference<HandlerBaseActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (ref.get() == null) {
				System.err.println("========Activity Is Null========" + this);

			} else {
				// The activity is passed back in, so subclass code can reach it without the
				// handler holding it strongly.
				ref.get().handleMessage(ref.get(), msg);
			}
		}
	}

	public boolean sendMessage(Message message) {
		// A delay of 0 queues the message the same way a plain send does.
		return myHandler.sendMessageDelayed(message, 0);

	}

	public boolean sendMessageDelayed(Message message, long delayMills) {
		return myHandler.sendMessageDelayed(message, delayMills);

	}

	public boolean sendEmptyMessage(int what) {
		return myHandler.sendEmptyMessage(what);
	}

	public boolean sendEmptyMessageDelayed(int what, long delayMills) {
		return myHandler.sendEmptyMessageDelayed(what, delayMills);
	}

	public void removeMessages(int what) {
		myHandler.removeMessages(what);
	}

	public void post(Runnable r) {
		myHandler.post(r);
	}

	public void postDelayed(Runnable r, long delay) {
		myHandler.postDelayed(r, delay);
	}

	public abstract void handleMessage(HandlerBaseActivity activity,
			Message msg);

}
