/*
 * Int tag codes for the ink document's node and attribute kinds, gathered in one interface so that
 * implementers share them. The codes are not contiguous, and some names share a value, so code
 * that maps a tag back to a name cannot tell those names apart.
 */
package com.elnovex.widget.inkBrowser.dom;

public interface NodeConstants {

	/**
	 * TAG_NONE is -1, lower than every other code here, so it can mark that no tag is present.
	 */
	public static final int TAG_NONE = -1;
	public static final int TAG_3 = 3;
	public static final int TAG_4 = 4;
	public static final int TAG_5 = 5;
	public static final int TAG_6 = 6;
	public static final int TAG_7 = 7;
	public static final int TAG_8 = 8;
	public static final int TAG_10 = 10;
	/**
	 * TAG_SIZE and TAG_TAG are both 11, so a switch cannot list both as separate cases; either
	 * name matches the same code.
	 */
	public static final int TAG_SIZE = 11;
	public static final int TAG_TAG = 11;
	public static final int TAG_STROKE = 39;
	public static final int TAG_TIMESTAMP_BASIC = 40;
	public static final int TAG_TIMESTAMP = 41;
	/**
	 * TAG_GLYPH_CLUSTER_ID and TAG_CONTENT_ID both equal 48, so the same switch limit applies to
	 * them.
	 */
	public static final int TAG_GLYPH_CLUSTER_ID = 48;
	public static final int TAG_CONTENT_ID = 48;
	public static final int TAG_CHAR_ID = 49;
	public static final int TAG_STREAM_CLUSTER_ID = 50;
	public static final int TAG_SYSTEM_CLUSTER_ID = 51;
	public static final int TAG_ARRAY = 52;
	public static final int TAG_STRING = 53;
	public static final int TAG_TYPE = 54;
	public static final int TAG_55 = 55;
	public static final int TAG_CONTEXT_ID = 56;
	public static final int TAG_FIXED_ARRAY_ID = 57;
	public static final int TAG_58 = 58;
	public static final int TAG_59 = 59;
	public static final int TAG_DOUBLE_ARRAY_ID = 60;
	public static final int TAG_ELEMENT = 61;
	public static final int TAG_FLOAT_ARRAY_ID = 62;
	public static final int TAG_INT_ARRAY_ID = 63;
	public static final int TAG_64 = 64;
	public static final int TAG_LONG_ARRAY_ID = 65;
	public static final int TAG_ADDR_PTR = 66;
	public static final int TAG_SHORT_ARRAY_ID = 93;
	public static final int TAG_CHAR_ARRAY_ID = 94;
	public static final int TAG_BYTE_ARRAY_ID = 95;
	public static final int TAG_CREATED_TIME = 96;
	public static final int TAG_LAST_MODIFIED_TIME = 97;
	public static final int TAG_LIST_MOVED = 98;
	public static final int TAG_POINT = 99;
	public static final int TAG_HW_TYPE = 105;
	public static final int TAG_HW_ARTIFACT = 106;
	public static final int TAG_APPLIED_PEN = 108;
	public static final int TAG_ROUND = 111;
	public static final int TAG_X = 112;
	public static final int TAG_Y = 113;
	public static final int TAG_TEXT_FLAG = 114;
	public static final int TAG_TEXT_RESERVED = 115;
	public static final int TAG_SUPER_CHAR_ID = 116;
	public static final int TAG_SUPER_CLUSTER_ID = 117;
	public static final int TAG_PEN_DOWN_X = 118;
	public static final int TAG_PEN_DOWN_Y = 119;
	public static final int TAG_KEY_POINTS = 120;
	public static final int TAG_121 = 121;
	public static final int TAG_128 = 128;
	public static final int TAG_129 = 129;
	public static final int TAG_130 = 130;
	/**
	 * The last three codes need an int: 32768 is one past Short.MAX_VALUE, and 65536 and 65537 do
	 * not fit in 16 unsigned bits.
	 */
	public static final int TAG_FILE_END = 32768;
	public static final int TAG_SLICE_COUNT_BASIC = 65536;
	public static final int TAG_PARENT_ID = 65537;
	
}
