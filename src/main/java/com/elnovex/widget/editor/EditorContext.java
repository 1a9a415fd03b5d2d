/*
 * Builds and owns the editing state shared by one LayerManager: rectangle helpers, the
 * DrawingState, text and stroke style, per-shape colors and the set of tools. init creates these
 * in a fixed order and passes this object to each of them. A StrokeShapeTool starts as both the
 * current tool and the first registered tool. destroy ends every tool and drops the set.
 */
package com.elnovex.widget.editor;

import com.elnovex.pennable.widget.HandwritingEventListener;
import com.elnovex.widget.editor.canvas.LayerManager;
import com.elnovex.widget.ink.ElementTool;
import com.elnovex.widget.ink.SpannedTextShape;
import com.elnovex.widget.ink.StrokeShapeTool;
import com.elnovex.widget.selection.DrawingState;

import java.util.HashSet;
import java.util.Iterator;

public class EditorContext {

	/**
	 * Starts as the StrokeShapeTool made in init. LayerManager.initEditor calls startEditing on it
	 * right after construction.
	 */
	public ElementTool currentModule;
	private RectUtils rectUtils;
	private DrawingState shapeManager;
	private StyleState styleState;
	private ShapeColorStore colorState;
	private HandwritingEventListener handwritingListener;

	/**
	 * This is a HashSet, so adding the same tool twice keeps a single entry, and destroy visits
	 * the tools in no fixed order.
	 */
	protected HashSet<ElementTool> modules = new HashSet<ElementTool>();

	/**
	 * 用于显示图形的区域视图
	 */
	private LayerManager canvas;

	public EditorContext(LayerManager canvas) {
		this.canvas = canvas;
		init();
	}

	/**
	 * Order matters because ShapeColorStore's constructor reads getShapeManager, so shapeManager
	 * must exist before colorState is built.
	 */
	private void init() {
		rectUtils = new RectUtils();
		shapeManager = new DrawingState(this);
		styleState = new StyleState(this);
		colorState = new ShapeColorStore(this);

		currentModule = new StrokeShapeTool(this);
		modules.add(currentModule);
	}

	/**
	 * 结束应用
	 */
	public void destroy() {
		// modules is set to null afterwards. A second destroy then does nothing, getModules
		// returns null, and addModule throws NullPointerException.
		if (modules != null) {
			Iterator<ElementTool> it = modules.iterator();
			while (it.hasNext()) {
				ElementTool shape = it.next();
				shape.onFinish();
			}
			modules = null;
		}
		
	}

	/* getter和setter */

	/**
	 * @return 返回当前视图
	 */
	public LayerManager getCanvas() {
		return canvas;
	}

	public RectUtils getRectUtils() {
		return rectUtils;
	}

	public DrawingState getShapeManager() {
		return shapeManager;
	}

	public HashSet<ElementTool> getModules() {
		return modules;
	}

	public StyleState getStyleState() {
		return styleState;
	}

	public ShapeColorStore getColorState() {
		return colorState;
	}

	/**
	 * instanceof is false for null, so having no drawing shape means there is no line selection.
	 */
	public boolean hasLineSelection() {
		return getShapeManager().getDrawingShape() instanceof SpannedTextShape;
	}

	public SpannedTextShape getSelectedLine() {
		return !hasLineSelection() ? null
				: (SpannedTextShape)getShapeManager().getDrawingShape();
	}

	public void setHandwritingListener(
			HandwritingEventListener handwritingEventListener) {
		handwritingListener = handwritingEventListener;
	}

	public HandwritingEventListener getHandwritingListener() {
		return handwritingListener;
	}

	public void addModule(ElementTool shopeModule) {
		modules.add(shopeModule);
	}
}
