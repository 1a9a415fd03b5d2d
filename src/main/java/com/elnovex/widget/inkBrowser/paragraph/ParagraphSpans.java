/*
 * Keeps a list of SpanData entries, each pairing a span with its start, end and flags, and
 * converts the list to and from bytes. The byte form is a JSON object with one array under
 * SPAN_ARRAY_KEY; each element is produced by SpanData.toJson and read back by SpanData.fromJson.
 * String and byte conversion use the platform default charset.
 */
package com.elnovex.widget.inkBrowser.paragraph;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParagraphSpans extends ArrayList<SpanData>{
	private static final long serialVersionUID = 1L;
	private static final String TAG = "ParagraphSpans";
	private static final String SPAN_ARRAY_KEY = "spanArr";

	public ParagraphSpans() {
		super();
	}
	
	public ParagraphSpans(byte[] data){
		this();
		fromBytes(data);
	}
	
	public void addSpan(Node2 span, int start, int end, int flag){
		// Bad input is reported by printing a stack trace and returning, not by throwing. start ==
		// end is accepted, while (5, 3) is rejected.
		if(span == null){
			new NullPointerException("span is null").printStackTrace();
			return;
		}
		if(start < 0 || end < 0 || end < start){	//start，end都不为负数，而且end大于或等于start
			new IllegalStateException("start & end ["+start+","+end+"] is not legal").printStackTrace();
			return;
		}
		SpanData spanData = new SpanData(span , start , end , flag);
		this.add(spanData);
	}
	
	/**
	 * Compares each span's Class with the argument's Class. The matching entries are removed through
	 * the iterator during iteration.
	 */
	public <T extends Node2> void removeSpansOfClass(T clazz){
		Iterator<SpanData> iter = this.iterator();
		while(iter.hasNext()){
			SpanData data  = iter.next();
			Class<?> span = data.getSpan().getClass();
			if(span.equals(clazz.getClass())){
				iter.remove();
			}
		}
	}
	
	public ArrayList<SpanData> getSpansByType(int type){
		ArrayList<SpanData> list = new ArrayList<SpanData>();
		Iterator<SpanData> iter = this.iterator();
		while(iter.hasNext()){
			SpanData data  = iter.next();
			Node2 span = data.getSpan();
			// Selects spans by getSpanType equal to type; every span is assumed to be non-null.
			if(span.getSpanType() == type){
				list.add(data);
			}
		}
		return list;
	}
	
	public byte[] toBytes() {
		// Entries whose toJson returns null are left out of the array.
		JSONArray spanArr = new JSONArray();
		Iterator<SpanData> spanIter = this.iterator();
		while (spanIter.hasNext()) {
			SpanData spanJson = spanIter.next();
			JSONObject obj = spanJson.toJson();
			if (obj != null) {
				spanArr.put(obj);
			}
		}
		JSONObject returnObj = new JSONObject();
		try {
			returnObj.put(SPAN_ARRAY_KEY, spanArr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnObj.toString().getBytes();
	}
	
	public void fromBytes(byte[] spanBytes){
		// Appends to whatever the list already holds. Unparsable input or a missing array key
		// stops silently after a stack trace. A bad element is logged and skipped, and elements
		// that fromJson refuses are dropped.
		if(spanBytes == null){
			Log.w(TAG, "[fromBytes] para spanBytes is null");
			return;
		}
		String spanBytesString = new String(spanBytes);
		JSONObject totalObj = null;
		try {
			totalObj = new JSONObject(spanBytesString);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		JSONArray spanArr = null;
		try {
			spanArr = totalObj.getJSONArray(SPAN_ARRAY_KEY);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		int size = spanArr.length();
		for (int i = 0; i < size; i++) {
			try {
				JSONObject spanObj = spanArr.getJSONObject(i);
				SpanData spanData = new SpanData();
				if (spanData.fromJson(spanObj)) {
					this.add(spanData);
				}
			} catch (JSONException e) {
				Log.w(TAG, e.getMessage());
			}
		}
	}
}
