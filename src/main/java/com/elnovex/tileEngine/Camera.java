/*
 * Contract for a view onto the block layout: it keeps a view window and a zoom factor, moves and
 * zooms that window, captures the visible area onto a canvas and reports regions that need
 * repainting through its Callback. Most methods declare CameraNotInstalledException. TileEngine
 * hands the camera its block manager through setBlockManager when the camera is installed, and
 * disposes of it in TileEngine.dispose.
 */
package com.elnovex.tileEngine;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.elnovex.tileEngine.layout.TileEngine2;

public interface Camera {
	public void setFrame(Frame frame);
	
	public void setViewWindow(final android.graphics.RectF rcView) throws CameraNotInstalledException;

	public void setFrameRegion(RectF r);

	public void setCallback(Callback callback) throws CameraNotInstalledException;

	public android.graphics.RectF getViewWindow() throws CameraNotInstalledException;

	public android.graphics.Matrix getViewTransform() throws CameraNotInstalledException;

	public void capture(Canvas c) throws CameraNotInstalledException;

	public float getZoom() throws CameraNotInstalledException;

	public boolean isZoomSupported() throws CameraNotInstalledException;

	public boolean isZoomSupported(float scale) throws CameraNotInstalledException;

	public void setZoom(float scale, PointF p) throws CameraNotInstalledException,
			TileEngineException;

	public void move(float dx, float dy) throws CameraNotInstalledException;

	public void moveTo(float x, float y) throws CameraNotInstalledException;

	public void dispose();
	
	public void setBlockManager(TileEngine2 blockManager);
	
	/**
	 * Receives the rectangles the camera asks its host to repaint.
	 */
	public interface Callback {

		public void invalidate(RectF r);

	}

	public interface Frame {
		
		public void draw(RectF r, Canvas c);
	}
}
