/*
 * Lists resource kinds, each with a fixed int code from 1 to 11 that getValue returns.
 */
package com.zenvador.base;

/**
 * 资源类型
 * 
 */
public enum ResourceType {
    RICH_MEDIA(1), AUDIO(2), VEDIO(3), THREESCREEN(4), KNOWLEDGE(5), BOOK(6), ARTICLE(7), OPINION(8), MICRO_VIDEO(9), NEWS(10),NEWSBOOK(11);
    private int value;

    ResourceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
