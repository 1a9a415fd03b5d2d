/*
 * Span types for candidate text: a marker interface, a replacement span that draws a dashed gray
 * line in place of its characters, and CandidateStyle, which carries candidate characters without
 * changing how text is drawn.
 */
package com.elnovex.widget.inkBrowser.node;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ReplacementSpan;

import java.io.Serializable;

public class TextSpans {

    /** Tag for text spans */
	public interface SpanTag extends Serializable {
	}

	public static class UnderlineSpan2 extends ReplacementSpan {
		
		static final float UNDERLINE_WIDTH = 2.0f;
		/**
		 * Shared by all instances and locked in draw. The dash pattern is 10 on, 5 off, 5 on, 5
		 * off, with phase 1.
		 */
		static Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		static {
            linePaint.setStrokeWidth(UNDERLINE_WIDTH);
            linePaint.setColor(Color.GRAY);
            linePaint.setStrokeJoin(Paint.Join.ROUND);
            linePaint.setStrokeCap(Paint.Cap.ROUND);
            
            linePaint.setPathEffect(new DashPathEffect(new float[] {10, 5, 5, 5}, 1));
		}
		
		
		private Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();

		private float measuredWidth = 0;
		private float shift = 0;
		
		public UnderlineSpan2(float shift) {
			this.shift = shift;
		}

		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end,
				Paint.FontMetricsInt fm) {
			// The font metrics are copied so that a line holding this span keeps the paint's
			// height. The returned width is the text size, not the measured length, so a 24 px
			// paint reserves 24 px.
			paint.getFontMetricsInt(fontMetrics);

			if (fm != null) {
				fm.ascent = fontMetrics.ascent;
				fm.descent = fontMetrics.descent;
				fm.bottom = fontMetrics.bottom;
				fm.top = fontMetrics.top;
			}

			measuredWidth = paint.measureText(text, start, end);
			return (int) paint.getTextSize();
		}

		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end,
				float x, int top, int y, int bottom, Paint paint) {
			
			synchronized (linePaint) {
				// The line sits shift plus 2 px above bottom and spans one text size from x; the
				// covered characters themselves are not drawn.
				float lineY = bottom - shift - UNDERLINE_WIDTH;
				canvas.drawLine(x, lineY, x + paint.getTextSize(), lineY, linePaint);
            }
			
		}
		@Override
		public void updateDrawState(TextPaint ds) {
		}
	}

    /**
     * A character style span that holds the candidate characters for a
     * position in the text.
     */
    public static class CandidateStyle extends CharacterStyle {

        private char[] candidates;

        public CandidateStyle(char[] candidates) {
            this.candidates = candidates;
        }

        public char[] getCandidates() {
            return candidates;
        }

        /**
         * Leaves the paint unchanged, so the span only carries data.
         */
        @Override
        public void updateDrawState(TextPaint tp) {
        }
    }
}
