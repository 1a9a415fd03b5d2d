/*
 * Shared base for ink layers. It keeps the attached ink object, renderer and invalidate callback,
 * and registers the layer as a listener on each and as the invalidate handler of the ink object's
 * GVT root. A GVT switch detaches that handler when it starts and reattaches it when it completes,
 * then reports a null region so the subclass redraws everything. invalidateRegion passes view
 * rectangles to the callback only when one is set.
 */
package com.elnovex.widget.inkBrowser.render;

import android.graphics.RectF;

import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.pennable.content.ink.impl.RendererImpl;
import com.elnovex.widget.inkBrowser.node.RootNode;
import com.elnovex.widget.inkBrowser.event.RegionListener;

abstract class InkLayerBase implements InkLayer {
	protected InkObject inkObject;
	protected RendererImpl renderer;

	protected InvalidateCallback callback;

	@Override
	public void attachRenderer(RendererImpl renderer) {
		// Attaching the same renderer again is skipped, so the layer is never added as its
		// listener twice.
		if (this.renderer != renderer) {
			this.renderer = renderer;
			renderer.addListener(this);
		}
	}

	@Override
	public void resize(int w, int h) {
		// Do nothing unless overridden.
	}

	@Override
	public void setInvalidateCallback(InvalidateCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void attachInkObject(InkObject inkObject) {
		if (this.inkObject != inkObject) {
			this.inkObject = inkObject;
			inkObject.addGVTSwitchListener(this);
			// Initialize the gvt tree
			RootNode rootNode = inkObject.getGVTTree();
			if (rootNode != null) {
				rootNode.setInvalidateHandler(this);
			}
		}
	}

	@Override
	public void release() {
		// The layer stops listening before it lets go, so no later switch or transform reaches it.
		if (inkObject != null) {
			inkObject.removeGVTSwitchListener(this);
		}
		if (renderer != null) {
			renderer.removeListener(this);
		}
		inkObject = null;
		renderer = null;
		callback = null;
	}

	@Override
	public void onSwitchStarted() {
		RootNode rootNode = inkObject.getGVTTree();
		if (rootNode != null) {
			// The cast picks the RegionListener overload of setInvalidateHandler for the null
			// argument.
			rootNode.setInvalidateHandler((RegionListener) null);
		}
	}

	@Override
	public void onSwitchCompleted() {
		// Initialize the gvt tree
		RootNode rootNode = inkObject.getGVTTree();
		if (rootNode != null) {
			rootNode.setInvalidateHandler(this);
		}
		// Redraw the whole ink layer
		onRegionChanged((RectF) null);
	}

	protected void invalidateRegion(RectF regionBounds) {
		if (callback != null) {
			callback.invalidate(regionBounds);
		}
	}

}
