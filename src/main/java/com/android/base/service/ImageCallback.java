/*
 * Callback that receives a loaded Drawable together with its image URL.
 */
package com.android.base.service;

import android.graphics.drawable.Drawable;

public interface ImageCallback
{
    public void imageLoaded(Drawable imageDrawable, String imageUrl);
}
