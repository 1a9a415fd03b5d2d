/*
 * Holds one Node2 span with its start, end and flag, and converts it to and from JSON. The span is
 * stored as its type id plus an array of strings, and fromJson rebuilds it through SpanFactory.
 * matches compares all four values, using isSameSpan for the span itself.
 */
package com.elnovex.widget.inkBrowser.paragraph;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpanData
{
	private Node2 span;
	private int start;
	private int end;
	private int flag;

	private static final String KEY_START = "start";
	private static final String KEY_END = "end";
	private static final String KEY_FLAG = "flag";
	private static final String KEY_SPAN = "span";
	private static final String KEY_DATA = "data";
	
	public SpanData()
	{
	}
	
	public SpanData(Node2 span, int start, int end, int flag)
	{
		this.span = span;
		this.start = start;
		this.end = end;
		this.flag = flag;
	}
	
	public Node2 getSpan()
	{
		return span;
	}
	
	public int getStart()
	{
		return start;
	}
	
	public int getEnd()
	{
		return end;
	}
	
	public int getFlag()
	{
		return flag;
	}
	
	/**
	 * Spans are compared with isSameSpan rather than by reference; the offsets and flag must be
	 * equal too.
	 */
	public boolean matches(SpanData spanData)
	{
		return (spanData != null 
				&& getSpan().isSameSpan(spanData.getSpan())
				&& getStart() == spanData.getStart()
				&& getEnd() == spanData.getEnd()
				&& getFlag() == spanData.getFlag());
	}
	
	/**
	 * A null string array from the span is written as an empty array; any JSONException makes the
	 * result null.
	 */
	public JSONObject toJson()
	{
		JSONObject resultJson = new JSONObject();
		try {
			resultJson.put(KEY_START, start);
			resultJson.put(KEY_END, end);
			resultJson.put(KEY_FLAG, flag);
			resultJson.put(KEY_SPAN, span.getSpanType());
            JSONArray spanDataJsonArr = new JSONArray();
            String[] spanData = span.getSpanData();
            if (spanData != null)
            {
                for (String data : spanData)
                {
                    spanDataJsonArr.put(data);
                }
            }
			resultJson.put(KEY_DATA, spanDataJsonArr);
		} catch (JSONException e) {
		    e.printStackTrace();
		    resultJson = null;
		}
		return resultJson;
	}
	
	/**
	 * Returns true only when every key is present and SpanFactory builds a span. Fields read
	 * before a failure keep their new values, so a false result can leave this object partly
	 * changed.
	 */
	public boolean fromJson(JSONObject json)
	{
		boolean result = false;
		if (json != null)
		{
			try
			{
			    start = json.getInt(KEY_START);
			    end = json.getInt(KEY_END);
			    flag = json.getInt(KEY_FLAG);
			    int spanTypeId = json.getInt(KEY_SPAN);
			    JSONArray spanData = json.getJSONArray(KEY_DATA);
    			    int spanDataLength = spanData.length();
    			    String[] spanDataList = new String[spanDataLength];
			    
    			    for (int i = 0; i < spanDataLength; ++i)
    			    {
    			        spanDataList[i] = spanData.getString(i);
    			    }
			    
			    span = SpanFactory.createSpan(spanTypeId, spanDataList);
			    if (span != null) 
			    {
			        result = true;
			    }
			} catch (JSONException e) {
			    e.printStackTrace();
			}
		}
		return result;
	}
}
