package com.elnovex.widget.inkBrowser.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.pennable.content.ink.impl.RendererImpl;
import com.elnovex.widget.inkBrowser.event.RegionListener;

/**
 * Encapsulates the details of rendering floating ink, such as by a tile engine
 * or a bitmap cache.
 *
 */
public interface InkLayer extends InkObject.GVTSwitchListener, RegionListener,
		RendererImpl.Listener {
	/**
	 * Attach the renderer used to present a page.
	 */
	void attachRenderer(RendererImpl renderer);

	/**
	 * Attach an InkObject. The renderer will get the document model from it.
	 */
	void attachInkObject(InkObject inkObject);

	/**
	 * The callback which can be used to invalidate the content view.
	 */
	public interface InvalidateCallback {
		/**
		 * Called with a view-space rectangle to repaint, or null to repaint everything, as the
		 * tile camera and the base layer's whole-layer redraw pass through.
		 */
		void invalidate(RectF viewRect);
	}

	/**
	 * Set the callback used to invalidate the content view.
	 *
	 * @param callback
	 *            The callback which can be used to invalidate the content view.
	 */
	void setInvalidateCallback(InvalidateCallback callback);

	/**
	 * Notify the renderer that the size of the content view has changed.
	 */
	void resize(int w, int h);

	/**
	 * Set the visible part of the whole page.
	 */
	void setVisibleContent(Rect visibleRect);

	/**
	 * Redraw the ink. The clip has been set to the visible area in the content
	 * view.
	 */
	void draw(Canvas canvas);

	/**
	 * Returns a bitmap of the rendered ink, or of the given part of it.
	 */
    public Bitmap snapshot(Rect viewBounds);

	/**
	 * Release all resources.
	 */
	void release();

}
