/*
 * Defines string constants naming video formats and quality levels. The class is final and has
 * only static members.
 */
package com.zenvador.base;

/**
 * 功能：视频格式类型
 */
public final class VideoType {

    // 窄带高清
    public static final String GQ = "gq";

    // 普清
    public static final String PQ = "pq";

    // M3U8流畅
    public static final String M3U8CLEARLY = "m3u8Clearly";

    public static final String DQ = "dq";

    // MP4格式
    public static final String MP4 = "mp4";

    //M3U8 格式
    public static final String M3U8 = "m3u8";
}
