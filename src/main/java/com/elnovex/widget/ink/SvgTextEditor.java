/*
 * An EditText that edits the text of one TextBoxNode inside a transform layout. setTextNode loads
 * a new node's color and content, and applyMatrix maps the node's content area through a view
 * matrix into the layout offset and size. fillTextContent copies the current layout back into a
 * TextContent. The modified flag is set by text edits and by bound changes, and cleared by loading
 * content. fillTextContent, getTextOutline and updateLayoutBounds cast the layout params to
 * TransformLayoutParams.
 */
package com.elnovex.widget.ink;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.elnovex.util.LayoutUtil;
import com.elnovex.util.Log;
import com.elnovex.widget.ink.TransformLayout.TransformLayoutParams;
import com.elnovex.widget.inkBrowser.node.TextBoxNode;
import com.elnovex.widget.inkBrowser.node.TextBoxNode.TextContent;

public class SvgTextEditor extends EditText {

	public static final String TAG = "SvgTextEditor";
	/** The TextBoxNode this editor reference to. */
	private TextBoxNode textNode;
	/** True when the content of text has been modified. */
	private boolean modified;
	/** Font name written into the filled text content. */
	private String textId;
	private RectF boundsF = new RectF();
	private Rect boundsRect = new Rect();
	
	public SvgTextEditor(Context context) {
		super(context, null);
	}
	
	public SvgTextEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SvgTextEditor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	



	@Override
	protected void onTextChanged(CharSequence text, int start, int before,
			int after) {
		// Every text change sets the flag, including the setText call in loadTextContent, which
		// then clears it again.
		setModified(true);
	}
	
	public void setModified(boolean modified) {
		this.modified = modified;
	}
	
	public boolean isModified() {
		// Also reports true when the node's mStatus is 1, so a text node must be set before
		// calling this.
		return modified || textNode.mStatus == 1;
	}
	
	public void setTextNode(TextBoxNode node) {
		// Only a different non-null node reloads color and content, so re-setting the same node
		// keeps the current edits; null just drops the reference.
		if (node != null && node != textNode) {
			setTextColor(node.getTextColor());		
			loadTextContent(node.getContent());
			textNode = node;
		} else {
			textNode = node;
		}
	}
	
	public TextBoxNode getTextNode() {
		return textNode;
	}
	
	public void updateLayoutBounds(RectF textArea) {
		Rect bounds = boundsRect;
		// Rounds to whole pixels with Math.round: for example, area (10.4, 20.6, 110.5, 70.2)
		// gives left 10, top 21, width 101 and height 49.
		textArea.round(bounds);
		TransformLayoutParams params = (TransformLayoutParams) getLayoutParams();
		if (params != null) {
			// Params are rewritten and relaid out only when the offset or size actually changes,
			// and such a change counts as a modification.
			if (params.offsetX != bounds.left
					|| params.offsetY != bounds.top
					|| params.width != bounds.width()
					|| params.height != bounds.height()) {
				params.offsetX = bounds.left;
				params.offsetY = bounds.top;
				params.width = bounds.width();
				params.height = bounds.height();
				setLayoutParams(params);
				setModified(true);
			}
		}
	}
	
	public void applyMatrix(Matrix viewMatrix) {
		if (viewMatrix != null && textNode != null) {
			RectF lineHeightLayer = textNode.getContent().area;
			// The node's content area is mapped into view coordinates before it becomes layout
			// bounds.
			viewMatrix.mapRect(boundsF, lineHeightLayer);
			updateLayoutBounds(boundsF);	
		}
	}
	
	public void fillTextContent(TextContent textContent) {
		TransformLayoutParams params = (TransformLayoutParams) getLayoutParams();
		// The stored area comes from the current layout params, so it holds view-space bounds, not
		// the node's original area.
		RectF area = new RectF(params.offsetX, params.offsetY,
				params.offsetX + params.width, params.offsetY + params.height);
		textContent.setArea(area);
		android.text.Layout layout = getLayout();	
		if (layout == null) {
			Log.w(TAG, "getTextContent(): getLayout() return null,");
			if (layout == null) {
				return;
			}
		}
		textContent.text = layout.getText().toString();
		textContent.spacingMult = layout.getSpacingMultiplier();
		textContent.spacingAdd = layout.getSpacingAdd();
		int lines = layout.getLineCount();
		int[] linesStart = new int[lines];
		textContent.linesStart = linesStart;
		// Two floats per line: the line's left x and its baseline y, both shifted by the layout
		// offset.
		float[] linesBottom = new float[lines * 2];
		textContent.linesBottom = linesBottom;
		// Check if the text is empty.
		if (textContent.text.length() == 0) {
			// For empty text, the arrays stay zero-filled and the font fields are left unchanged.
			return;
		}
		float left = params.offsetX;
		float top = params.offsetY;
		for (int i = 0; i < lines; i++) {
			linesStart[i] = layout.getLineStart(i);
			linesBottom[i * 2] = layout.getLineLeft(i) + left;
			linesBottom[i * 2 + 1] = layout.getLineBaseline(i) + top;
		}
		textContent.fontName = textId;
		textContent.fontSize = (int) getTextSize();
		int tmpStyle = 0;
		final Typeface typeface = getTypeface();
		if (typeface != null) {
			tmpStyle = getTypeface().getStyle();
		}
		TextPaint paint = getPaint();
		// Fake bold and text skew add BOLD and ITALIC to the typeface style, so a plain typeface
		// with fake bold gives BOLD.
		if (paint.isFakeBoldText()) {
			tmpStyle |= Typeface.BOLD;
		}
		if (paint.getTextSkewX() != 0) {
			tmpStyle |= Typeface.ITALIC;
		}
		textContent.fontStyle = tmpStyle;
	}

	public Path getTextOutline() {
		android.text.Layout layout = getLayout();
		String text = layout.getText().toString();
		CharSequence processedText = text.replaceAll("\n", "\r");
		TransformLayoutParams params = (TransformLayoutParams) getLayoutParams();
		float left = params.offsetX;
		float top = params.offsetY;
		int maxLineHeight = getHeight() - 20 + 8;
		// The outline is built from the live layout, placed at the layout params offset.
		return LayoutUtil.getTextOutline(layout, left, top, maxLineHeight);
	}
	
	public void loadTextContent(TextContent textContent) {
		// Bounds are applied before the text so that the final setModified(false) also covers a
		// bounds change, and a fresh load reads as unmodified.
		updateLayoutBounds(textContent.area);
		setText(textContent.text);
		setModified(false);
	}
}
