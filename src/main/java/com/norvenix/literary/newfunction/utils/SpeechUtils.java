/*
 * Lazily builds one shared speech synthesizer, configures it from saved speech settings and hands
 * it out. getInstance creates the synthesizer, opens the settings store, applies the parameters,
 * and only then creates the singleton, so every static field is ready before an instance exists.
 * All state is static except the progress counters, which the listener updates from synthesis
 * callbacks. Callers get the configured engine through getSpeechSynthesizer and start or stop
 * speaking themselves.
 */
package com.norvenix.literary.newfunction.utils;

import android.os.Bundle;
import android.os.Environment;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.norvenix.literary.activity.AppInit;
import com.norvenix.literary.web.SharedPreferencesUtils;

public class SpeechUtils {

	// 语音合成对象
	private static SpeechSynthesizer mTts;
	// 默认发音人
	private static String voicer = "xiaoyan";

	private static String mEngineType = "cloud";
	private int mPercentForBuffering = 0;
	private int mPercentForPlaying = 0;
	private int mTextSize = 500;
	private int mPercent = 0;
	// 缓存
	private static SharedPreferencesUtils mSharedPreferences;

	private static boolean isSpeech = false;

	private static SpeechUtils speech = null;

	// 初始化合成对象
	public static SpeechUtils getInstance() {
		// Setup runs once: later calls return the same object and don't re-read settings, so
		// preferences saved afterwards aren't reapplied here.
		if (speech == null) {
			mTts = SpeechSynthesizer.createSynthesizer(AppInit.getContext(),
					null);

			// Must exist before setParam, which reads the speed, pitch, volume and stream values
			// from it.
			mSharedPreferences = new SharedPreferencesUtils(AppInit.getContext(), "captain_speech_setting");
			setParam();
			speech = new SpeechUtils();
		}
		return speech;
	}

	/**
	 * Private, so instances come only from getInstance.
	 */
	private SpeechUtils() {

	}

	/** 设置语音合成TTS参数 */
	private static void setParam() {
		// 清空参数
		mTts.setParameter("params", null);
		// 根据合成引擎设置相应参数
		if (mEngineType.equals("cloud")) {
			// Preference values are stored as strings and passed through unchanged; speed, pitch
			// and volume each fall back to "50" when unset.
			mTts.setParameter("engine_type",
					"cloud");
			// 设置在线合成发音人
			mTts.setParameter("voice_name", voicer);
			// 设置合成语速(0~100)
			mTts.setParameter("speed", mSharedPreferences.getValue("speed_preference", "50"));
			// 设置合成音调(0~100)
			mTts.setParameter("pitch", mSharedPreferences.getValue(
							"pitch_preference", "50"));
			// 设置合成音量(0~100)
			mTts.setParameter("volume", mSharedPreferences.getValue(
							"volume_preference", "50"));
		} else {
			mTts.setParameter("engine_type",
					"local");
			// 设置本地合成发音人为空
			mTts.setParameter("voice_name", "");
		}
		// 设置播放器音频流类型(0~10)
		mTts.setParameter("stream_type", mSharedPreferences.getValue(
						"stream_preference", "3"));
		// 设置播放合成音频打断音乐播放
		mTts.setParameter("request_audio_focus", "true");

		// 设置音频格式和保存路径
		mTts.setParameter("audio_format", "wav");
		// Synthesized audio is saved as a WAV file at msc/tts.wav under the external storage root.
		mTts.setParameter("tts_audio_path",
				Environment.getExternalStorageDirectory() + "/msc/tts.wav");

	}

	/**
	 * 合成回调监听。
	 */
	private SynthesizerListener mTtsListener = new SynthesizerListener() {
		@Override
		public void onSpeakBegin() {

		}

		@Override
		public void onSpeakPaused() {

		}

		@Override
		public void onSpeakResumed() {

		}

		// Only the two progress callbacks record anything, the buffering and playing percentages;
		// the other callbacks are empty.
		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos,
				String info) {
			// 合成进度
			mPercentForBuffering = percent;
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {

			mPercentForPlaying = percent;

		}

		@Override
		public void onCompleted(SpeechError error) {

		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

	/**
	 * Returns the static synthesizer, which stays null until getInstance has run once.
	 */
	public SpeechSynthesizer getSpeechSynthesizer() {
		return mTts;
	}
}
