/*
 * Touch handler bound to a CustomView, returning whether it consumed the event.
 */
package com.android.base.view.custom;

import android.view.MotionEvent;

public interface EventService {
    void setCustomView(CustomView customView);

    boolean onTouchEvent(MotionEvent event);

}
