/*
 * Runs handwriting sentence recognition on its own looper thread backed by a native Engine.
 * recognizeSentence gives each request a serial number and queues it as a message whose what field
 * is that serial. The worker thread runs the engine and posts a completed, char-candidate or
 * canceled Runnable through the caller's Recognizer.Handler. cancel and the worker share
 * runningSerial and canceledSerial, and both read and write them only while holding this object's
 * monitor.
 */
package com.elnovex.pennable.content.ink.impl;

import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.elnovex.pennable.content.ink.Recognizer;
import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.pennable.content.ink.Strokes;
import com.elnovex.util.Log;

import java.util.List;

public class HanwangRecognizer implements Recognizer {
	private static final String LOG_TAG = "Recognizer";
	
	private static final int THREAD_PRIORITY = 1;
    private int serialCounter = 1;
    private Thread thread;
    private RecognizerHandler handler;
    private int range;
    
    /**
     * Serials wrap back to 1 when the counter reaches this value. Because the counter starts at 1
     * and is incremented first, the first serial handed out is 2, and 0 is left to mean "nothing
     * running".
     */
    private static final int MAX_SERIAL = 0x10000000;
    int runningSerial;
    /**
     * Remembers only the most recent cancelled serial. handleMessage checks it both before the
     * task starts and after the engine returns.
     */
    int canceledSerial;

    public HanwangRecognizer() {
        thread = new Thread(new RecognizerTask());
        thread.setName("HanwangRecognizer");
        // The lock is taken before the thread starts, and the worker must take the same lock to
        // notify. The worker therefore cannot notify until wait has released the lock, so the
        // wake-up cannot be lost. If the wait is interrupted, the handler may still be null.
        synchronized (this) {
            try {
                thread.start();
                // Wait until the worker thread has created its handler
                wait();
            } catch (InterruptedException e) {
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        stop();
        super.finalize();
    }

    @Override
    public void setRange(int range) {
        this.range = range;
    }

    @Override
    public String recognizeChar(Strokes strokes) {
    	return null;
    }

    @Override
    public int recognizeSentence(Strokes strokes, Callback callback,
            Handler handler) {
        // The serial is returned so the caller can pass it to cancel and match it against the
        // serial given to the callback methods.
        int serial = nextSerial();
        Log.i(LOG_TAG, "\u65B0\u7684\u8BC6\u522B\u4EFB\u52A1ID: " + serial);
        Message msg = Message.obtain();
        msg.what = serial;
        msg.obj = new TaskData(strokes, callback, handler);
        // This is the worker's own handler field, not the caller's Handler parameter. The request
        // is only queued, and the method returns at once.
        this.handler.sendMessage(msg);
        return serial;
    }

	@Override
	public void cancel(int requestSerial) {
		// Serials outside 1..MAX_SERIAL are ignored without any effect.
		if (!isValidSerial(requestSerial)) {
			return;
		}

		synchronized (this) {
			canceledSerial = requestSerial;
			// A running task is signalled through notify on this object's monitor. A task still
			// waiting in the queue is instead removed by its what value, which is its serial, so
			// it never runs and no callback is posted for it.
			if (runningSerial == canceledSerial) {
				notify();
			} else {
				handler.removeMessages(requestSerial);
			}
		}
	}

	@Override
	public void stop() {
		if (thread != null) {
			// Quitting the looper ends Looper.loop in the worker, which then clears its handler.
			// Clearing thread makes a second stop, for example the one from finalize, do nothing.
			handler.getLooper().quit();
			thread = null;
		}
	}

	private int nextSerial() {
		if (++serialCounter >= MAX_SERIAL) {
			serialCounter = 1;
		}
		// A fresh serial must not equal the cancelled one, or handleMessage would drop it as
		// cancelled, and must not equal the running one.
		if (serialCounter == canceledSerial || serialCounter == runningSerial) {
			++serialCounter;
		}
		return serialCounter;
	}

	private boolean isValidSerial(int serial) {
		return serial >= 1 && serial <= MAX_SERIAL;
	}

	@Override
	public void setPositionAndScaleIndicator(float baseline, float xHeight, float linespaceing) {	
	}

	private class RecognizerTask implements Runnable {

		@Override
		public void run() {
			Process.setThreadPriority(THREAD_PRIORITY);
			Looper.prepare();
			// The handler is created after Looper.prepare so it binds to this thread's looper. The
			// notify releases the constructor, which is waiting on the same object.
			synchronized (HanwangRecognizer.this) {
				handler = new RecognizerHandler();
				HanwangRecognizer.this.notify();
			}

			// Blocks, handling recognition messages, until stop quits the looper.
			Looper.loop();
			handler = null;
		}
	}

	private class TaskData {
		Strokes strokes;
		Callback callback;
		Handler handler;

		public TaskData(Strokes strokes, Callback callback, Handler handler) {
			this.strokes = strokes;
			this.callback = callback;
			this.handler = handler;
		}
	}

	private class RecognizerHandler extends android.os.Handler {

		/**
		 * The native engine is created on the worker thread, together with the handler, and one
		 * engine serves every request of this recognizer.
		 */
		private Engine engine = new Engine(HanwangRecognizer.this);

		@Override
		public void handleMessage(Message msg) {
			int serial = msg.what;
			synchronized (HanwangRecognizer.this) {
				// A request cancelled before it starts is dropped with no callback at all.
				if (canceledSerial == serial) {
					return;
				}
				runningSerial = serial;
			}

			TaskData taskData = (TaskData) msg.obj;
			synchronized (HanwangRecognizer.this) {
				Log.i(LOG_TAG, "handleMessage:\u6B63\u5728\u5904\u7406\u7684\u8BC6\u522B\u4EFB\u52A1ID: "	+ serial);

				engine.start(taskData.strokes);
				// A cancel that arrives while start runs skips the completion check.
				if (canceledSerial != serial) {
					engine.isCompleted();
				}
				final Recognizer.Callback callback = taskData.callback;
				final Recognizer.Handler handler = taskData.handler;
				if (canceledSerial != serial) {
					Log.i(LOG_TAG, "handleMessage:\u6210\u529F\u5B8C\u6210\u8BC6\u522B\u4EFB\u52A1ID\uFF1A "+ serial);

					// The callback chooses per serial between candidates for segment 0, wrapped in
					// a one-row outer array, and the whole result string.
					if (callback.wantsCharCandidate(serial)) {
						String[][] result = new String[1][];
						result[0] = engine.getCharCandidate();
						// The result Runnable runs wherever the caller's Recognizer.Handler posts
						// it, not on this worker thread.
						handler.postRecognizeCallback(createCharCandidateTask(
								serial, callback, result));
					} else {
						handler.postRecognizeCallback(createCompletedTask(
								serial, callback, engine.getResult()));
					}
				} else {

					Log.i(LOG_TAG, "handleMessage:\u53D6\u6D88\u5B8C\u6210\u8BC6\u522B\u4EFB\u52A1ID\uFF1A "+ serial);
					// The cancel arrived after the engine started, so the engine is stopped and
					// the canceled callback is posted instead of a result.
					engine.stop();
					handler.postRecognizeCallback(createCanceledTask(serial,
							callback));
				}
				// Resetting to 0 marks the worker idle, so a later cancel with an old serial no
				// longer matches a running task.
				runningSerial = 0;
			}
		}

		private Runnable createCanceledTask(final int serial,
				final Recognizer.Callback callback) {
			return new Runnable() {
				public void run() {
					callback.canceled(serial);
				}
			};
		}

		private Runnable createCompletedTask(final int serial,
				final Recognizer.Callback callback, final String result) {
			return new Runnable() {
				public void run() {
					callback.completed(serial, result);
				}
			};
		}

		private Runnable createCharCandidateTask(final int serial,
				final Recognizer.Callback callback, final String[][] result) {
			return new Runnable() {
				public void run() {
					callback.charCandidate(serial, result);
				}
			};
		}
	}

	private static class Engine {
		/**
		 * Native handle. A value of 0 means already disposed, which makes dispose safe to call
		 * twice.
		 */
		private int handle;

		public Engine(Recognizer recognizer) {
			handle = ctor(recognizer);
		}

		public void dispose() {
			if (handle != 0) {
				destroy(handle);
				handle = 0;
			}
		}

		public void start(Strokes strokes) {
			if (strokes == null) {
				start(handle, null);
			} else {
				// Each stroke becomes one row of points. For example, three strokes give a
				// float[3][], with each row taken from getPoints.
				List<Stroke> data = strokes.getStrokeData();
				float data2[][] = new float[data.size()][];
				int i = 0;
				for (Stroke stroke : data) {
					data2[i++] = stroke.getPoints();
				}
				start(handle, data2);
			}
		}

		public boolean isCompleted() {
			return recongizeCompleted(handle) != 0 ? true : false;
		}

		public void stop() {
			stop(handle);
		}

		public String getResult() {
			char[] data = getResult(handle);
			String result = null;
			// A null native result becomes an empty string with a warning, so the completed
			// callback receives a non-null string from this path.
			if (data == null) {

				Log.w(LOG_TAG, "Empty result");
				result = new String();
			} else {
				result = new String(data);
			}
			return result;
		}

		public String[] getCharCandidate() {
			return getCharCandidate(0);
		}

		public String[] getCharCandidate(int segment) {
			char[][] data = getCharCandidate(handle, segment);
			String[] result;
			// A null native candidate array is passed through as null rather than turned into an
			// empty array.
			if (data == null) {
				result = null;
			} else {
				int length = data.length;
				result = new String[length];
				for (int i = 0; i < length; ++i) {
					result[i] = new String(data[i]);
				}
			}
			return result;
		}

		static {
			// Loaded when the Engine class is first initialised, which happens when the worker
			// creates its RecognizerHandler.
			System.loadLibrary("hanWang");
		}

		@Override
		protected void finalize() throws Throwable {
			// Frees the native handle if dispose was never called.
			dispose();
			super.finalize();
		}

		private native int ctor(Object recognizer);

		private native void destroy(int handle);

		private native void start(int handle, float[][] strokes);

		private native void stop(int handle);

		private native int recongizeCompleted(int handle);

		private native char[] getResult(int handle);

		private native char[][] getCharCandidate(int handle, int segment);

	}
}
