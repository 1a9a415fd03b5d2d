/*
 * Editable text with per-character candidate arrays, a stored x/y offset, raw span access and
 * marker stripping. The nested factory builds CandidateEditable instances.
 */
package com.elnovex.widget.inkBrowser.node;

import android.text.Editable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public interface CandidateText extends Editable {

	public static class CandidateTextFactory {
		public static CandidateText create(String str) {
			return new CandidateEditable(str);
		}

		public static CandidateText createStyled(String str, float size,
				int color, String fontName) {
			CandidateEditable text = new CandidateEditable(str);
			ForegroundColorSpan span = new ForegroundColorSpan(color);
			// The color span covers the whole string with exclusive ends, so text inserted at
			// either edge is not colored.
			text.setSpan(span, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			return text;
		}
	}

	public Object[] getSpanArray();

	public int[] getSpanStarts();

	public int[] getSpanEnds();

	public void setCandidates(int offset, char[] candidates);

	public char[] getCandidates(int offset);

	public void setOffset(int x, int y);

	public int getOffsetX();

	public int getOffsetY();

	public CandidateText copy();

	public CandidateText stripMarkers();
}
