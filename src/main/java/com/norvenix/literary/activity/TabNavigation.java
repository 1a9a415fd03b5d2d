/*
 * Tab navigation actions, each paired with an int code from 0 to 4 in declaration order.
 */
package com.norvenix.literary.activity;

/**
 * 标签导航枚举类型
 */
enum TabNavigation {
    next(0), previous(1), set(2), setTitle(3),resourceDetail(4);
    private int value;

    TabNavigation(int value) {
        this.value = value;
    }


    public int getValue() {
        return value;
    }
}
