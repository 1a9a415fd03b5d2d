/*
 * Feeds strokes to a handwriting recognition engine and turns its events into results.
 * recognizeChar blocks: it sends every stroke, then waits on this object's monitor until
 * onRecognitionEnd sees the serial of the last stroke and notifies. recognizeSentence returns that
 * last serial at once and later posts completed or candidate tasks through the caller's Handler to
 * its Callback. Each stroke gets a serial stored in serialIds at its list index, which engine
 * start events map back to. Sentence calls send only new strokes when the list extends the
 * previous one.
 */
package com.elnovex.pennable.content.ink.impl;

import com.elnovex.engine.VoEngine;
import com.elnovex.pennable.content.ink.Recognizer;
import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.pennable.content.ink.Strokes;
import com.elnovex.util.Log;
import com.visionobjects.im.EventListener;
import com.visionobjects.im.IStroke;
import com.visionobjects.im.Result;

import java.util.ArrayList;
import java.util.List;

public class VORecognizer extends EventListener implements Recognizer {

	private static final char[] INVALID_CHARS = {};

	private static final String LOG_TAG = "Recognizer";

	private static final int FIRST_SERIAL = 0x01;

	private static final int MAX_SERIAL = 0x10000000;

	private static final String[][] EMPTY_CANDIDATES = new String[0][];

	private static final String MARKER_1 = new String(new char[] { 0xDB80,
			0xDC02 });
	private static final String MARKER_2 = new String(new char[] { 0xDB80,
			0xDC03 });
	private static final String MARKER_3 = new String(new char[] { 0xDB80,
			0xDC04 });

	private int recognitionRange;

	private Callback callback;
	private List<Stroke> previousStrokes = null;

	private com.visionobjects.im.Recognizer engine;
	private Result result = null;
	private int itemCount = 0;
	private Handler handler = null;

	/**
	 * Serial of each submitted stroke, indexed by its position in the stroke list; grown as
	 * needed, never shrunk.
	 */
	private int[] serialIds = new int[50];
	/**
	 * Strokes in the current request; set to 0 once the final result is handled, so later end
	 * events are not delivered again.
	 */
	private int pendingStrokeCount = 0;
	private boolean isCharRecognition = false;
	int currentSerial = 0;

	/**
	 * Result items with no accepted candidate, filled by getCharCandidate and skipped by the
	 * first/last getters so their arrays line up with the candidate array.
	 */
	private ArrayList<Integer> invalidItemIndices = new ArrayList<Integer>();

	private int serialCounter = FIRST_SERIAL;

	public VORecognizer(boolean onGestrue) {
		engine = VoEngine.createRecognizer(onGestrue);
		engine.setEventListener(this);
	}

	public VORecognizer() {
		this(false);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		stop();
	}

	@Override
	public void setRange(int range) {
		this.recognitionRange = range;
	}

	@Override
	public synchronized String recognizeChar(Strokes strokes) {
		// Clearing these keeps the sentence dispatch path from firing for this blocking request.
		this.callback = null;
		this.handler = null;
		List<Stroke> sList = strokes.getStrokeData();

		isCharRecognition = true;
		int strokeCount = sList.size();
		if (strokeCount < 1) {
			previousStrokes = null;
			return "";
		}
		if (engine != null) {
			engine.cancel();
			pendingStrokeCount = strokeCount;
			ensureSerialCapacity(pendingStrokeCount);
			for (int i = 0; i < strokeCount; ++i) {
				engine.addStroke(new VOStroke(sList.get(i)));
				serialIds[i] = nextSerial();
			}
			String s = "";
			try {
				// wait releases the monitor so the synchronized onRecognitionEnd can run and
				// notify; an interrupt returns an empty string.
				this.wait();
			} catch (InterruptedException e) {
				return s;
			}
			return this.result != null ? this.result.toString() : "";
		}
		previousStrokes = null;
		return "";

	}

	private void ensureSerialCapacity(int size) {
		if (serialIds.length < size) {
			int[] newserialIds = new int[size];
			System.arraycopy(serialIds, 0, newserialIds, 0, serialIds.length);
			serialIds = newserialIds;
		}
	}

	@Override
	public synchronized int recognizeSentence(Strokes strokes,
			Callback callback, Handler handler) {
		// 0 is below FIRST_SERIAL, so a returned 0 means nothing was submitted and cancel(0) does
		// nothing.
		int ret = 0;
		this.callback = callback;
		this.handler = handler;
		List<Stroke> sList = strokes.getStrokeData();

		isCharRecognition = false;
		int strokeCount = sList.size();
		if (strokeCount < 1) {
			previousStrokes = null;
			return ret;
		}
		if (serialIds.length < strokeCount) {
			int[] newserialIds = new int[strokeCount];
			System.arraycopy(serialIds, 0, newserialIds, 0, serialIds.length);
			serialIds = newserialIds;
		}
		int start = -1;
		// If the old list is shorter and each of its strokes is the same object at the same index,
		// only the extra strokes are sent. Example: 3 old and 5 new strokes sharing the first 3
		// give start 3, so strokes 3 and 4 get new serials while serialIds[0..2] keep theirs.
		if (previousStrokes != null && previousStrokes.size() < sList.size()) {
			start = previousStrokes.size();
			for (int i = 0; i < previousStrokes.size(); i++) {
				if (previousStrokes.get(i) != sList.get(i)) {
					start = -1;
					break;
				}
			}
		}

		if (start == -1) {
			// No shared prefix: commit, drop the old result and resend everything from index 0.
			engine.commit();
			if (null != result && !result.isDestroyed()) {
				result.destroy();
			}
			start = 0;

		} else if (start > 0) {
			Log.i(LOG_TAG, start + "");
		}
		pendingStrokeCount = strokeCount;
		ensureSerialCapacity(pendingStrokeCount);
		for (int i = start; i < strokeCount; ++i) {
			engine.addStroke(new VOStroke(sList.get(i)));
			serialIds[i] = nextSerial();
		}

		// Keeps the reference, not a copy; if the same list object comes back after growing, the
		// sizes match and the full resend path is taken.
		previousStrokes = sList;
		Log.i(LOG_TAG, "新的识别任务ID: " + serialIds[pendingStrokeCount - 1]);
		return serialIds[pendingStrokeCount - 1];

	}

	@Override
	public synchronized void cancel(int requestSerial) {
		if (isValidSerial(requestSerial)) {
			engine.cancel();
			if (callback != null && handler != null) {
				handler.postRecognizeCallback(canceledTask(requestSerial, callback));
			}
			if (null != result && !result.isDestroyed()) {
				result.destroy();
			}
		}

	}

	@Override
	public void stop() {
		if (!engine.isDestroyed())
			engine.destroy();
	}

	@Override
	synchronized public void onRecognitionStart(int arg1, int strokeAt,
			int remaining) {
		// strokeAt + remaining - 1 is used as a stroke index, e.g. 2 and 3 give index 4, and that
		// stroke's serial becomes the one this run finishes.
		currentSerial = serialIds[strokeAt + remaining - 1];
	}

	@Override
	synchronized public void onRecognitionEnd() {
		result = engine.getResult(false, true);
		if (result != null) {
			itemCount = result.getItemCount();
		} else {
			itemCount = 0;
		}
		if (isCharRecognition) {
			notifyCharWaiter();
		} else {
			dispatchSentenceResult();
		}
	}

	synchronized private void notifyCharWaiter() {
		if (currentSerial == serialIds[pendingStrokeCount - 1]) {
			pendingStrokeCount = 0;
			this.notify();
		}
	}

	synchronized private void dispatchSentenceResult() {
		if (callback != null && handler != null && itemCount != 0
				&& pendingStrokeCount != 0) {
			Callback callback = this.callback;
			Handler handler = this.handler;
			int sid = currentSerial;
			// A match marks the final result and clears pendingStrokeCount; otherwise the result
			// is intermediate and is posted only if the callback wants temporary results.
			if (currentSerial == serialIds[pendingStrokeCount - 1]) {
				pendingStrokeCount = 0;
			} else if (!callback.wantsTemporaryResult()) {
				return;
			}

			Log.i(LOG_TAG, "handleMessage:成功完成识别任务ID： " + sid);
			Log.i(LOG_TAG, getResult() + "");

			boolean wantsSegment = callback.wantsSegments(sid);
			if (callback.wantsCharCandidate(sid)) {
				handler.postRecognizeCallback(segmentTask(sid, callback,
						wantsSegment));
			} else {
				handler.postRecognizeCallback(completedTask(sid, callback,
						getResult()));
			}

		}
	}

	private Runnable canceledTask(final int serial, final Callback callback) {
		return new Runnable() {
			public void run() {
				callback.canceled(serial);
			}
		};
	}

	private Runnable completedTask(final int serial, final Callback callback,
			final String result) {
		return new Runnable() {
			public void run() {
				callback.completed(serial, result);
			}
		};
	}

	private Runnable segmentTask(final int serial, final Callback callback,
			final boolean wantCandidate) {
		// Result data is read here, before posting, so the task uses these snapshots; only the
		// segment call reads currentSerial when the task runs.
		final String[][] charCandidate = new String[1][];
		charCandidate[0] = getMarkerCandidates();
		final int[] firstStrokesCopy;
		final int[] lastStrokesCopy;
		final int[] firstPointCopy;
		final int[] lastPointCopy;

		// A marker result becomes one fixed candidate with no segment arrays; otherwise
		// getCharCandidate must run before the position getters because it fills
		// invalidItemIndices.
		if (charCandidate[0] == null) {
			charCandidate[0] = getCharCandidate();
			if (wantCandidate) {
				firstStrokesCopy = getFirstStrokes();
				lastStrokesCopy = getLastStrokes();
				firstPointCopy = getFirstPoint();
				lastPointCopy = getLastPoint();
			} else {
				firstStrokesCopy = null;
				lastStrokesCopy = null;
				firstPointCopy = null;
				lastPointCopy = null;
			}
		} else {
			firstStrokesCopy = null;
			lastStrokesCopy = null;
			firstPointCopy = null;
			lastPointCopy = null;
		}
		return new Runnable() {
			public void run() {
				if (wantCandidate) {
					callback.segment(currentSerial, firstStrokesCopy,
							lastStrokesCopy, firstPointCopy, lastPointCopy);
				}
				callback.charCandidate(serial, charCandidate);
			}
		};
	}

	private boolean isValidItem(int index) {
		boolean valid = true;
		for (int j = 0; j < invalidItemIndices.size(); j++) {
			if (invalidItemIndices.get(j) == index) {
				valid = false;
				break;
			}
		}
		return valid;
	}

	public int[] getFirstStrokes() {
		int inValidCount = invalidItemIndices.size();
		// Sized to valid items only: 3 items with item 1 invalid give a length-2 array holding
		// items 0 and 2.
		int[] ret = new int[itemCount - inValidCount];
		int cnt = 0;
		for (int i = 0; i < itemCount; i++) {
			if (isValidItem(i)) {
				ret[cnt++] = result.getItemInkElementFirstStroke(i, 0);
			}
		}

		return ret;
	}

	public int[] getLastStrokes() {
		int inValidCount = invalidItemIndices.size();
		int[] ret = new int[itemCount - inValidCount];
		int cnt = 0;
		for (int i = 0; i < itemCount; i++) {
			if (isValidItem(i)) {
				ret[cnt++] = result.getItemInkElementLastStroke(i, 0);
			}
		}

		return ret;
	}

	public int[] getFirstPoint() {
		int inValidCount = invalidItemIndices.size();
		int[] ret = new int[itemCount - inValidCount];
		int cnt = 0;
		for (int i = 0; i < itemCount; i++) {
			if (isValidItem(i)) {
				ret[cnt++] = result.getItemInkElementFirstPoint(i, 0);
			}
		}

		return ret;
	}

	public int[] getLastPoint() {
		int inValidCount = invalidItemIndices.size();
		int[] ret = new int[itemCount - inValidCount];
		int cnt = 0;
		for (int i = 0; i < itemCount; i++) {
			if (isValidItem(i)) {
				ret[cnt++] = result.getItemInkElementLastPoint(i, 0);
			}
		}

		return ret;
	}

	public String getResult() {

		// Null when there are no items or the result is destroyed; otherwise the text minus
		// characters in INVALID_CHARS.
		if (itemCount != 0 && !result.isDestroyed()) {
			String str = result.toString();
			char[] ret = new char[str.length()];
			int len = 0;
			for (int i = 0; i < ret.length; i++) {
				char c = str.charAt(i);
				if (isValidChar(c)) {
					ret[len++] = c;
				}
			}
			return new String(ret, 0, len);
		}
		return null;
	}

	public String[] getCharCandidate() {

		if (itemCount != 0) {
			invalidItemIndices.clear();
			int itemCount = result.getItemCount();
			ArrayList<String> candiates = new ArrayList<String>();
			for (int i = 0; i < itemCount; i++) {
				int itemCandidateCount = result.getItemCandidateCount(i);
				StringBuffer sb = new StringBuffer();
				for (int j = 0; j < itemCandidateCount; j++) {
					String candidate = result.getItemCandidateLabel(i, j);
					// The flag stays true only if every character passes isValidChar; an item's
					// accepted candidates are joined into one string, and an item with none is
					// recorded as invalid.
					boolean invalid = true;
					for (int k = 0; k < candidate.length(); k++) {
						if (!isValidChar(candidate.charAt(k))) {
							invalid = false;
							break;
						}
					}
					if (invalid) {
						sb.append(candidate);
					}

				}
				if (sb.length() > 0) {
					candiates.add(sb.toString());
				} else {
					invalidItemIndices.add(i);
				}
			}
			return candiates.toArray(new String[candiates.size()]);
		}
		return null;
	}

	private String[] getMarkerCandidates() {
		String ret = result.toString();
		// Null for any other text tells segmentTask to build normal candidates.
		return ret.equals(MARKER_1) ? new String[] { "" }
				: ret.equals(MARKER_3) ? new String[] { "\n" } : null;
	}

	private boolean isValidChar(char ch) {
		boolean valid = false;
		for (char c : INVALID_CHARS) {
			if (c == ch) {
				return valid;
			}
		}
		valid = true;
		return valid;
	}

	private int nextSerial() {
		// Pre-increment, so the first serial is 2; reaching MAX_SERIAL wraps to FIRST_SERIAL, so
		// issued serials run from 1 to MAX_SERIAL - 1.
		if (++serialCounter >= MAX_SERIAL)
			serialCounter = FIRST_SERIAL;
		return serialCounter;
	}

	private boolean isValidSerial(int serial) {
		return serial >= FIRST_SERIAL && serial <= MAX_SERIAL;
	}

	private static class VOStroke implements IStroke {

		private float[] points;

		public VOStroke(Stroke stk) {
			points = stk.getPoints();
		}

		@Override
		public int getPointCount() {
			// Points are interleaved x, y pairs: length 6 gives 3 points, with point 1 at indices
			// 2 and 3; an odd trailing value is ignored.
			return points.length / 2;
		}

		@Override
		public float getX(int index) throws IndexOutOfBoundsException {
			return points[index * 2];
		}

		@Override
		public float getY(int index) throws IndexOutOfBoundsException {
			return points[index * 2 + 1];
		}
	}

	@Override
	public void setPositionAndScaleIndicator(float baseLine,
			float xHeight, float lineSpacing) {
		if (engine != null) {
			engine.setPositionAndScaleIndicator(baseLine, xHeight, lineSpacing);
		}
	}
}
