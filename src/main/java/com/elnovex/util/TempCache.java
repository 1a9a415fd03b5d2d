/*
 * Keeps one lazily created, process-wide scratch ARGB_8888 bitmap and its canvas behind soft
 * references, so the garbage collector may reclaim them under memory pressure. prepareTempBitmap
 * reuses the canvas while it is still reachable and large enough, and otherwise allocates a new
 * one. After an OutOfMemoryError no allocation is tried again until resetFlag is called.
 * getTempCache has no locking.
 */
package com.elnovex.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.lang.ref.SoftReference;

public final class TempCache {

    private static TempCache instance;
    
    private SoftReference<Bitmap> bitmapRef;
    private SoftReference<Canvas> canvasRef;
    
    private boolean bitmapFailed;
    private int cachedWidth;
    private int cachedHeight;
    
    public static TempCache getTempCache() {
        if (instance == null) {
            instance = new TempCache();
        }
        
        return instance;
    }

    public final Canvas prepareTempBitmap(int width, int height) {
        Canvas canvas = null;
        
        // Reuse needs the cached size to cover the request in both dimensions, so the canvas may
        // be larger than asked; with 800x600 cached, 400x300 reuses it, while 900x300 allocates a
        // new 900x300 one.
        if (canvasRef != null && cachedWidth >= width && cachedHeight >= height) {
            // reuse
            canvas = canvasRef.get();
        }
        
        // Returns null when allocation has failed before and no reusable canvas remains.
        if (canvas == null && !bitmapFailed) {
            try {
                Log.v("Cache", "create new bitmap " + width + " * " + height);
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                bitmapRef = new SoftReference<Bitmap>(bitmap);
                canvasRef = new SoftReference<Canvas>(canvas);
                cachedWidth = width;
                cachedHeight = height;
            } catch (OutOfMemoryError e) {
                bitmapFailed = true;
            }
        }
        
        return canvas;
    }

    /**
     * Null if nothing has been created, dispose was called, or the soft reference was cleared.
     */
    public final Bitmap getTempBitmap() {
        return bitmapRef != null ? bitmapRef.get() : null;
    }

    public final void resetFlag() {
        bitmapFailed = false;
    }
    
    /**
     * Drops both references without clearing the failure flag or the recorded size; the next
     * prepareTempBitmap allocates because canvasRef is null.
     */
    public final void dispose() {
        canvasRef = null;
        bitmapRef = null;
    }
}
