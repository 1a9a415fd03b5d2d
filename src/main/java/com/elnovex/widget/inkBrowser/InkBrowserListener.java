package com.elnovex.widget.inkBrowser;

import android.graphics.RectF;

import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.pennable.content.ink.impl.RendererImpl;

/**
 * Told by an InkBrowser when its view transform, ink or renderer changes, and when part of the
 * view must be redrawn.
 */
public interface InkBrowserListener {
	void onRendererModified(InkBrowser browser);

	/**
	 * The previous and the new ink both arrive, so a listener can drop state it kept for the old
	 * one.
	 */
	void onInkChange(InkBrowser browser, InkObject oldInk, InkObject newInk);

	void onRendererChange(InkBrowser browser, RendererImpl oldRenderer, RendererImpl newRenderer);

	/**
	 * The area, in view coordinates, that must be redrawn.
	 */
	void invalidate(RectF dirty);
}
