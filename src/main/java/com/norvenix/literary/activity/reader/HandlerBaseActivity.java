/*
 * Base activity that hands queued messages to the subclass's handleMessage through a static
 * Handler. That handler holds only a weak reference, so pending or delayed messages do not keep a
 * finished activity reachable. The send, post and remove methods all forward to that handler.
 */
package com.norvenix.literary.activity.reader;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 
 * 作用:  处理Handler内存泄漏问题
 */
public abstract class HandlerBaseActivity extends ReaderBaseActivity {
	/**
	 * One per instance, so each activity's sends go to that activity.
	 */
	private Handler myHandler;
	public HandlerBaseActivity() {
		// The no-argument Handler binds to the looper of the thread that constructs the activity.
		myHandler = new MyHandler(this);
	}
	/**
	 * 
	 * 作用:  处理业务逻辑代码
	 * @param activity
	 * @param msg
	 *            void
	 */
	public abstract void handleMessage(HandlerBaseActivity activity, Message msg);

	public boolean sendMessage(Message msg) {
		// A delay of 0 makes this the same as an immediate send.
		return myHandler.sendMessageDelayed(msg, 0);
	}

	public boolean sendMessageDelayed(Message msg, long delayMillis) {
		return myHandler.sendMessageDelayed(msg, delayMillis);
	}
	
	public boolean sendEmptyMessage(int what) {
		return myHandler.sendEmptyMessage(what);
	}

	public boolean sendEmptyMessageDelayed(int what, long delayMillis) {
		return myHandler.sendEmptyMessageDelayed(what, delayMillis);
	}

	public void removeMessages(int what) {
		myHandler.removeMessages(what);
	}

	public void post(Runnable r) {
		myHandler.post(r);
	}

	public void postDelayed(Runnable r, long delayMillis) {
		myHandler.postDelayed(r, delayMillis);
	}

	static class MyHandler extends Handler {
		private WeakReference<HandlerBaseActivity> ref;
		public MyHandler(HandlerBaseActivity activity) {
			ref = new WeakReference<HandlerBaseActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Once the activity has been collected, the message is dropped with only a log line.
			if (ref.get() == null) {
				System.err.println("========Activity Is Null========"  + this);
			} else {
				ref.get().handleMessage(ref.get(), msg);
			}
		}
	}
}
