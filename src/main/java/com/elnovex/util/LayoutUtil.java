/*
 * Converts between text size and line height for the default typeface, builds Android text
 * layouts, and reads geometry back out of a layout: an outline path of its glyphs, the point just
 * after its last character, and the character offset under a point. getLineHeight and getTextSize
 * share one static Paint and one static FontMetrics, so overlapping calls on different threads
 * would overwrite each other's text size and metrics. getTextSize inverts getLineHeight by
 * searching over text sizes. makeLayout produces the Layout that getTextOutline, getTextEnd and
 * getOffset then read.
 */
package com.elnovex.util;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.text.DynamicLayout;
import android.text.StaticLayout;
import android.text.Layout;
import android.text.TextPaint;

public class LayoutUtil {
	public final static char DUMP_CHARACTER = 0x7F;
	
	public final static float DEFAULT_SPACEING_ADD = 3.0f;
	public final static float DEFAULT_SPACEING_MULT = 1.3f;
		
	private static final float DEFAULT_SCALE = 1.0f;
	/**
	 * Upper bound accepted by getTextSize; the lower bound there is a literal 4.
	 */
	private static final float MAX_LINE_HEIGHT = 1000f;
	/**
	 * Accepted gap between target and computed line height in getTextSize's search.
	 */
	public static final float TOLERATE =  0.01f;
	
	/**
	 * Overwritten by every getLineHeight call, including calls that pass the caller's own Paint.
	 */
	private static Paint.FontMetrics FONT_METRICS = new Paint.FontMetrics();
	
	private static final Paint SHARED_PAINT = new Paint();

	static {
		SHARED_PAINT.setTypeface(TypefaceUtil.getDefaultTypeface());
	}
	
    public static float getLineHeight(float textSize) {
    	SHARED_PAINT.setTextSize(textSize);
        return getLineHeight(SHARED_PAINT);
    }
    
    public static float getLineHeight(Paint paint) {
        paint.getFontMetrics(FONT_METRICS);
        // Glyph extent scaled by the spacing multiplier plus the fixed extra; for example, descent
        // minus ascent of 20 gives 20 * 1.3 + 3 = 29.
        return (FONT_METRICS.descent - FONT_METRICS.ascent) * DEFAULT_SPACEING_MULT + DEFAULT_SPACEING_ADD;
    }
    
    /**
     * Binary search over text sizes in [1, lineHeight] for the size whose getLineHeight matches
     * lineHeight; heights above 1000 or below 4 throw a RuntimeException before any search.
     */
    public static float getTextSize(float lineHeight) {

        if (lineHeight > MAX_LINE_HEIGHT) {
            throw new RuntimeException("to large LineHeight");
        }

        if (lineHeight < 4) {
            throw new RuntimeException("to small LineHeight");
        }

        // do binary search
        float min = 1;
        float max = lineHeight;
        // The first guess is fixed at 30 regardless of the range; the loop exits on a hit within
        // TOLERATE, or with the closest size once the range can shrink no more (font metrics
        // that move in steps may never land within TOLERATE).
        float middle = 30;

        while (true) {
            SHARED_PAINT.setTextSize(middle);
            float currentLineHeight = getLineHeight(SHARED_PAINT);
            float diff = lineHeight - currentLineHeight;
            if (diff >= -TOLERATE && diff <= TOLERATE || max - min < TOLERATE) {
                return middle;
            }

            // A positive gap means the current size gives too short a line, so the size is raised;
            // for lineHeight 100, a first try at 30 that falls short sets min to 30 and tries 65
            // next.
            if (diff > TOLERATE){
                min = middle;
                middle = (middle + max) / 2;
            } else {
                max = middle;
                middle = (middle + min) / 2;
            }
        }
        
    }
    
    public static Path getTextOutline(Layout layout, float left, float top) {
		return getTextOutline(layout, left, top, Integer.MAX_VALUE);
    }

    /**
     * Adds each line's glyph outline at its baseline, shifted by left and top, and stops at the
     * first line whose baseline, measured before top is added, exceeds maxHeight, so later lines
     * are left out; the three-argument overload passes Integer.MAX_VALUE, which keeps every line.
     */
    public static Path getTextOutline(Layout layout, float left, float top, int maxHeight) {
		final int nLineCount = layout.getLineCount();
        
		Path nOutlinePath = new Path();
		Path nLinePath = new Path();
		
		final Paint paint = layout.getPaint();
		final String text = layout.getText().toString();
		for (int i = 0; i < nLineCount; i++) {
			int height = layout.getLineBaseline(i);
			if (height > maxHeight) {
				// the rest character should be dumpped
				break;
			}			
			paint.getTextPath(text, layout.getLineStart(i), layout.getLineEnd(i), layout.getLineLeft(i) + left, layout.getLineBaseline(i) + top, nLinePath);
			nOutlinePath.addPath(nLinePath);
		}
        
        return nOutlinePath;
    }
    
    /**
     * Each call gets a fresh TextPaint with the default typeface; dynamic selects DynamicLayout
     * rather than StaticLayout, and mul and add are passed through as the spacing multiplier and
     * extra, with normal alignment and no extra font padding.
     */
    public static Layout makeLayout(CharSequence text, float textSize, int width, float mul, float add, boolean dynamic) {
        TextPaint paint = new TextPaint(
                Paint.LINEAR_TEXT_FLAG |
                Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(TypefaceUtil.getDefaultTypeface());
        paint.setTextSize(textSize);
        return dynamic ? new DynamicLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, mul,
                add, false) : new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, mul,
                        add, false);
    }
    
	/**
	 * y is the bottom of the last line; x is the measured width of the last line's text from its
	 * start to the end of the text, counted from zero without the line's left position.
	 */
	public static PointF getTextEnd(Layout layout) {
        PointF p = new PointF();
        int lineCount = layout.getLineCount();
        
        p.y = layout.getLineBottom(lineCount - 1);
        int start = layout.getLineStart(lineCount - 1);
        CharSequence text = layout.getText();
        p.x = Layout.getDesiredWidth(text, start, text.length(), layout.getPaint());
        
        return p;
	}
	
	/**
	 * Returns -1 for a null layout, for a point below the last line, or for an x outside the
	 * line's span; outter lifts the last two checks and clamps to the line's first or last
	 * character instead.
	 */
	public static int getOffset(Layout layout, float x, float y, boolean outter) {
		if(layout == null)
			return -1;
		
		int nOffset = 0;
		
		// 1. Get the line under the point
		float nBottom = layout.getLineBottom(layout.getLineCount() - 1);
		
		if (outter || (y <= nBottom)) {
			int nLine = layout.getLineForVertical((int) y);
			// Index of the line's last character, since getLineEnd is exclusive.
			int nLineEndOffset = layout.getLineEnd(nLine) - 1;
			
			nOffset = layout.getLineStart(nLine);
			
			float nLineWidth = layout.getLineWidth(nLine);
			float nLineLeft = layout.getPrimaryHorizontal(nOffset);
			float nLineRight = nLineLeft + nLineWidth;
			
			// 2. Get the offset of the char
			if (outter || ((nLineRight >= x) && (nLineLeft <= x))) {
				if (nLineRight < x) {
					nOffset = nLineEndOffset; 
				} else if (nLineLeft > x) {
					// nOffset is already nLineStart
				} else if (nLineEndOffset == nOffset) {
					// nOffset is already nLineStart, and nLineStart equals to nLineEndOffset 
				} else {
					// using binary search 
					
					int min = nOffset; // candidate
					int max = nLineEndOffset;
					int middle = 0;
					// Finds the first character whose right edge reaches x; with characters
					// spanning 0-10, 10-20 and 20-30, x = 15 tries middle 1 (edge 20, so max
					// becomes 1), then middle 0 (edge 10, so min becomes 1), and returns offset 1.
					while ((min < max) && (min < nLineEndOffset)) {
						middle = (min + max) / 2;
						
						// The last character has no following character on the line, so the line's
						// right edge stands in for its right side.
						float nMiddleWidth = (middle >= nLineEndOffset) ? nLineRight : layout.getPrimaryHorizontal(middle + 1);
						
						if (nMiddleWidth < x) {
							min = middle + 1;
						} else {
							max = middle;
						}
					}
					
					nOffset = min;
				}
			} else {
				nOffset = -1;
			}
		} else {
			nOffset = -1;
		}
		
		return nOffset;
	}
}
