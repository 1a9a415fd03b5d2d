/*
 * Holds one shared text box background. Each call returns a fresh Drawable from its constant
 * state, or null if no background was set.
 */
package com.elnovex.pennable.content.ink;

import android.graphics.drawable.Drawable;

public abstract class UIResource {
    private static Drawable textBoxBackground = null;
    
    public static void setTextBoxBackgrouond(Drawable bg) {
        textBoxBackground = bg;
    }
    
    public static Drawable newTextBoxBackgrouond() {
        return textBoxBackground != null? textBoxBackground.getConstantState().newDrawable(): null;
    }
}
