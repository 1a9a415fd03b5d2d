/*
 * Resource kinds, each with an int code; the codes run from 1 to 9 and then jump to 11, so the
 * ordinal is not the code.
 */
package com.common.entity;

public enum ResourceType {

    /**
     * 富媒体
     */
    RICH_MEDIA(1),

    /**
     * 音频
     */
    AUDIO(2),

    /**
     * 视频
     */
    VEDIO(3),

    /**
     * 三屏
     */
    THREESCREEN(4),

    /**
     * 随身书
     */
    KNOWLEDGE(5),

    /**
     * 书籍
     */
    BOOK(6),

    /**
     * 文章
     */
    ARTICLE(7),

    /**
     * 舆情
     */
    OPINION(8),

    /**
     * 微视频
     */
    MICVEDIO(9),

    /**
     * 个人中心的资料库的富媒体
     */
    RICH_MEDIA_LIB(11);

    private int value;

    ResourceType(int value) {
        this.value = value;
    }

    /**
     * Returns the declared code, for example 11 for RICH_MEDIA_LIB, whose ordinal is 9.
     */
    public int getValue() {
        return value;
    }

}
