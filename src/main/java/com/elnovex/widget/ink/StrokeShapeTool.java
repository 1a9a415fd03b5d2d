package com.elnovex.widget.ink;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Stroke;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;
import android.view.MotionEvent;

import com.elnovex.pennable.content.ink.Strokes;
import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.pennable.content.ink.impl.StrokeImpl;
import com.elnovex.pennable.content.ink.impl.StrokesImpl;
import com.elnovex.pennable.widget.HandwritingEventListener;
import com.elnovex.widget.editor.EditorContext;
import com.elnovex.widget.editor.ShapeColorStore;
import com.elnovex.widget.editor.StyleState;
import com.elnovex.widget.action.ActionList;
import com.elnovex.widget.action.EditAction;
import com.elnovex.widget.editor.canvas.LayerManager;
import com.elnovex.widget.selection.SelectionHandleFactory;
import com.elnovex.widget.selection.SelectionItem;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Tool that creates shapes from handwriting strokes.
 */
public class StrokeShapeTool extends ElementTool {
	
	public static final String TAG = "StrokeShape";
	
	/**
	 * Minimum move distance to extend the erase path.
	 */
	static final float MOVE_THRESHOLD = 3.0f;
	
	/** Drawing stroke. */
	protected Stroke stroke = new Stroke();
	/** Path converted from the stroke. */
	protected Path strokePath = new Path();
	/** True when we get the ACTION_DOWN event and 
	 * before we get the ACTION_UP event.
	 */
	protected boolean drawing = false;
	/** Drawable used to draw temporary strokes. */
	protected StrokePainter strokePainter;
	/** Strokes waiting to be processed. These may become permanent
	 * according to the processing of handwriting.
	 */
	protected PendingStrokeList pendingStrokes = new PendingStrokeList();
	/** Color of current stroke being created */
	protected int strokeColor;
	/** Width of current stroke being created */
	protected float strokeWidth;
	/** Color provider. */
	protected ShapeColorStore colorProvider;
	/** Width provider. */
	protected StyleState widthProvider;
	/** Paint of stroke. */
	protected Paint paint;
	/** Set from the 0x10 flag returned when a stroke starts or the pen moves. */
	protected boolean consumed = false;

	public StrokeShapeTool(EditorContext context) {
		super(context);
		this.name = TAG;
		colorProvider = context.getColorState();
		widthProvider = context.getStyleState();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	public boolean onSelect(AbstractGraphicsNode node) {
		if (node != null && node.getNodeType() == 0) {
			return true;
		}
		return false;
	}
	
	@Override
	public int getKind() {
		return 0;
	}

	@Override
	public HashSet<SelectionItem> collectItems(HashSet<AbstractGraphicsNode> gnodes, int kind) {
		AbstractGraphicsNode gnode = gnodes.iterator().next();
		RectF b = ShapeUtils.getTransformedGeometryBounds(editor, gnode);
		SelectionHandleFactory handleFactory = editor.getSelectionManager().getOverlay();
		return handleFactory.createCornerHandles(editor, gnode, b);
	}

	@Override
	public boolean onTouchPointer(MotionEvent event, int tag) {
		// Returning false from this method lets the event fall through to other handlers; only the
		// leaving case can set it to false, through detach().
		boolean eatEvent = true;
		StrokePainter painter = strokePainter;
		final float x, y;
		switch (tag) {
		case 0: // touching
			drawing = true;
			x = event.getX();
			y = event.getY();
			// A result of exactly 0x1 means the stroke start was refused, so no painter is
			// attached and later move and leave events skip drawing because the painter is not
			// visible.
			int ret = beginStroke(new PointF(x, y));
			if (ret != 0x1) {
				if (painter == null) {
					painter = new StrokePainter();
					strokePainter = painter;
				}
				painter.attach();
				painter.addPoint(x, y, event.getPressure(), true);
			}
			// Bit 0x10 asks for further pen-move callbacks; once a callback returns without it,
			// moveStroke is no longer called for the rest of this stroke.
			consumed = (ret & 0x10) != 0;
			break;
			
		case 2: // moving
			if (painter != null && painter.visible) {
				// Starts at 2 so that the 0x20 hide test below fails when no pen-move callback
				// ran.
				int ret2 = 2;
				if (consumed) {
					ret2 = moveStroke(event);
					consumed = (ret2 & 0x10) != 0;
				}
				final int count = event.getHistorySize();
				for (int i = 0; i < count; ++i) {
					painter.addPoint(
							event.getHistoricalX(i),
							event.getHistoricalY(i),
							event.getHistoricalPressure(i), false);
				}
				painter.addPoint(event.getX(), event.getY(), event.getPressure(), false);
				// Bit 0x20 from the move callback hides the live stroke while points are still
				// being collected into it.
				if ((ret2 & 0x20) != 0) {
					painter.setVisible(false, false);
				} else {
					painter.setVisible(true, false);
					editor.getLayout().invalidate(painter.takeDirtyRect());
				}
			}
			break;
			
		case 1: // leaving
			consumed = false;
			drawing = false;
			if (painter != null && painter.visible) {
				stroke.getPath(strokePath);
				final RectF b = this.bounds2;
				strokePath.computeBounds(b, false);
				// Strokes whose bounds are empty or cover one square unit or less are treated as
				// taps; endStroke still runs so the listener sees the stroke end, but nothing is
				// added.
				if (b.isEmpty() || b.width() * b.height() <= 1) {
					endStroke(null);
				} else {
					StrokeImpl node = new StrokeImpl(strokePath);
					// The path is in view coordinates, so the inverse view matrix maps the stored
					// node back into document space.
					node.setTransform(editor.inverseViewMatrix);
					node.setStrokeWidth(strokeWidth);
					node.setStrokeColor(strokeColor);
					node.setStrokeData(stroke.getStrokeData(), true);
					endStroke(node);
				}
				// Detach must come after the path is read, because it rewinds the shared stroke.
				eatEvent = painter.detach();
			}
			break;
		case 6: // other pointer
			// A second pointer erases shape nodes along its path instead of drawing.
			eraseAlong(event);
			break;
			
		default:
			break;
		}
		return eatEvent;
	}
	
	private RectF bounds2 = new RectF();
	private Path movePath = new Path();
	private PointF lastPoint = new PointF();
	
	protected void eraseAlong(MotionEvent event) {
		Path movePath = this.movePath;
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			{
			float x = event.getX();
			float y = event.getY();
			
			movePath.moveTo(x, y);
			lastPoint.set(x, y);
			break;
			}
		case MotionEvent.ACTION_MOVE:
			{
			boolean hasLine = false;
			final int count = event.getHistorySize();
			// Every point is passed to extendPath, even after one has already extended the path,
			// so that all far-enough points become part of the path.
			for (int i = 0; i < count; i++) {
				if (extendPath(event.getHistoricalX(i), event.getHistoricalY(i))
						|| hasLine) {
					hasLine = true;
				}
			}
			if (extendPath(event.getX(), event.getY())
					|| hasLine) {
				hasLine = true;
			}
			if (hasLine) {
				ArrayList<AbstractGraphicsNode> gnodes =
					editor.getBrowser().getIntersectingNodes(movePath, 5.0f);
				ArrayList<AbstractGraphicsNode> shapeNodes = 
					new ArrayList<AbstractGraphicsNode>();
				for (AbstractGraphicsNode gnode : gnodes) {
					if (gnode.getNodeType() == 0) {
						shapeNodes.add(gnode);
					}
				}
				eraseNodes(shapeNodes);
				// After each erase pass the path restarts at the last accepted point, so later
				// moves test only the new segment and do not erase again along earlier ones.
				movePath.rewind();
				movePath.moveTo(lastPoint.x, lastPoint.y);
			}
			break;
			}
		case MotionEvent.ACTION_UP:
			movePath.rewind();
			break;
		}
	}
	
	private boolean extendPath(float x, float y) {
		boolean hasExtend = true;
		float dx = x - lastPoint.x;
		float dy = y - lastPoint.y;
		// A point is kept only when it moves MOVE_THRESHOLD or more on at least one axis; a move
		// of (2.9, 2.9) is dropped, while a move of (3, 0) is added.
		if (dx < MOVE_THRESHOLD && dx > -MOVE_THRESHOLD
				&& dy < MOVE_THRESHOLD && dy > -MOVE_THRESHOLD) {
			// ignore
			hasExtend = false;
		} else {
			movePath.lineTo(x, y);
			lastPoint.set(x, y);
		}
		return hasExtend;
	}
	
	private void eraseNodes(final ArrayList<AbstractGraphicsNode> nodes) {
		if (nodes != null && nodes.size() != 0) {
			// Execute calls updateShapeNodes with mode 3 and undo calls it with mode 1, and the
			// same node list is shared by both runnables, so it must not change after this call.
			Runnable executeRunnable = new Runnable() {
				public void run() {
					editor.getInk().updateShapeNodes(nodes, 3);
				}
				
			};
			Runnable undoRunnable = new Runnable() {
				public void run() {
					editor.getInk().updateShapeNodes(nodes, 1);
				}
			};
			HashSet<AbstractGraphicsNode> nodeSet = new HashSet<AbstractGraphicsNode>();
			nodeSet.addAll(nodes);
			EditAction action = ShapeUtils.createAction(
					"", executeRunnable, undoRunnable, nodeSet);
			ActionList actions = new ActionList("", false);
			actions.add(action);
			editor.getDirtyRegions().execute(actions, true);
		}
	}
	
	@Override
	public boolean onTouch(MotionEvent event) {
		return false;
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void reset() {
		if (drawing) {
			// Sends a synthetic leave event so a stroke in progress is finished and the painter is
			// detached before the pending strokes are cleared; the leave case never reads the
			// event.
			onTouchPointer(null, 1);
		}
		pendingStrokes.clear();
	}

	@Override
	public Path buildOutline(AbstractGraphicsNode node) {
		return null;
	}

	/**
	 * Prepare for stroke starting.
	 */
	private int beginStroke(PointF point) {
		HandwritingEventListener listener = context.getHandwritingListener();
		int ret = 0;
		if (listener != null) {
			// A listener result other than 0 overrides the tool's own onStrokeStart; 0 means the
			// listener did not handle it.
			ret = listener.onStrokeStart(pendingStrokes, point);
		}
		if (ret == 0) {
			ret = onStrokeStart(point);
		}
		return ret;
	}

	private int moveStroke(MotionEvent ev) {
		HandwritingEventListener listener = context.getHandwritingListener();
		int ret = 0;
		if (listener != null) {
			ret = listener.onPenMove(ev);
		}
		if (ret == 0) {
			ret = onPenMove(ev);
		}
		
		return ret;
	}

	/**
	 * Finish current stroke.
	 */
	private void endStroke(StrokeImpl stroke) {
		if (stroke != null) {
			pendingStrokes.addStroke(stroke);
		}
		HandwritingEventListener listener = context.getHandwritingListener();
		int ret = 0;
		if (listener != null) {
			ret = listener.onStrokeEnd(pendingStrokes);
		}
		if (ret == 0) {
			// Without a listener decision, the default handling commits every pending stroke and
			// returns 1, which clears them.
			ret = handlePendingStrokes(pendingStrokes.getStrokes());
		}
		
		// 2 keeps the pending strokes on screen
		if (ret == 2) {
			pendingStrokes.show();
		} else {
			pendingStrokes.clear();
		}
	}
	
	/**
	 * Override this method to provide customized behavior
	 * to handle stroke starting event.
	 */
	protected int onStrokeStart(PointF point) {
		return 2;
	}
	
	/**
	 * Override this method to provide customized behavior
	 * to handle pen moving event.
	 */
	protected int onPenMove(MotionEvent ev) {
		return 2;
	}
	
	/**
	 * Override this method to provide customized behavior
	 * to handle stroke ending event.
	 */
	protected int handlePendingStrokes(Strokes ss) {
		for (com.elnovex.pennable.content.ink.Stroke s : ss.getStrokeData()) {
			commitStroke((StrokeImpl) s);
		}
		// Any value other than 2 makes endStroke clear the pending list.
		return 1;
	}
	
	/**
	 * Adds a finished stroke to the ink through the ink's updator, which makes it one undo step.
	 */
	protected void commitStroke(StrokeImpl stroke) {
		InkObject ink = editor.getInk();
		stroke.setInk(ink);
		ArrayList<AbstractGraphicsNode> nodes = new ArrayList<AbstractGraphicsNode>();
		nodes.add(stroke);
		ink.getUpdator().addNodes(ink, nodes);
	}
	
	protected class PendingStrokeList implements HandwritingEventListener.PendingStrokes {
		private Strokes strokes = new StrokesImpl();
		/** Is attached to editor now. */
		private boolean attached = false;
		private Drawable drawable = new Drawable() {
			@Override
			public void draw(Canvas canvas) {
				for (com.elnovex.pennable.content.ink.Stroke s : strokes.getStrokeData()) {
					((StrokeImpl)s).viewPaint(canvas);
				}
			}

			@Override
			public int getOpacity() {
				return PixelFormat.TRANSLUCENT;
			}

			@Override
			public void setAlpha(int alpha) {
				// Do nothing.
			}

			@Override
			public void setColorFilter(ColorFilter cf) {
				// Do nothing.
			}
			
		};
		
		public void addStroke(com.elnovex.pennable.content.ink.Stroke stroke) {
			strokes.getStrokeData().add(stroke);
			if (attached) {
				invalidateArea();
			}
		}
		
		@Override
		public void remove(Strokes strokes) {
			// The area is taken before the removal, so it still covers the removed strokes.
			if (attached) {
				invalidateArea();
			}
			this.strokes.getStrokeData().removeAll(strokes.getStrokeData());
		}

		@Override
		public void clear() {
			hide();
			strokes.getStrokeData().clear();
		}

		@Override
		public Strokes getStrokes() {
			return strokes;
		}

		@Override
		public int size() {
			return strokes.getStrokeData().size();
		}
		
		public void show() {
			if (!attached) {
				// The pending strokes are drawn on layer 3, while the live stroke painter uses
				// layer 2.
				editor.addDrawable(3, drawable);
				attached = true;
				invalidateArea();
			}
		}
		
		public void hide() {
			if (attached) {
				editor.removeDrawableFromLayer(3, drawable);
				attached = false;
				invalidateArea();
			}
		}
		
		private void invalidateArea() {
			RectF area = strokes.getBoundingBox();
			// mapRect changes the box returned by getBoundingBox, so the stroke bounds are
			// converted from document space to view space before invalidation.
			editor.viewMatrix.mapRect(area);
			editor.invalidateRegion(area);
		}
	}
	
	/**
	 * Draw stroke on the screen.
	 */
	private final class StrokePainter extends Drawable {
		/**
		 * The min distance two drawing points from each other.
		 * The unit of the distance is the unit in view coordinate system. 
		 */
		static final float MIN_DISTANCE = 1.0f;
		/** If currentStroke is attached as a drawable to the editor. */
		private boolean visible = false;
		/** If at beginning to draw stroke. */
		private boolean atStart = true;
		/** Width of stroke in the view coordinate system.
		 * It's used to calculate the dirty region to update the drawing.
		 */
		private float halfWidth;
		
		/** Last point in the screen coordinate system. */
		private float lastX, lastY;
		/** Dirty rectangle of stroke. */
		private RectF dirtyRect = new RectF();
		/** Temporary variable. */
		private Rect dirtyRectInt = new Rect();

		public StrokePainter() {
		}

		/**
		 * Start drawing.
		 * This method should be called when a finger touch screen
		 * and a stroke is being drawn.
		 */
		public void attach() {
			paint.setColor(strokeColor = colorProvider.getCurrentColor());
			strokeWidth = widthProvider.getStrokeWidth();
			LayerManager windowManager = editor;
			// Multiplies the width by the geometric mean of the view scale; with width 4 and
			// scales 2 and 0.5, the factor is sqrt(1) = 1, giving 4.
			halfWidth = strokeWidth * FloatMath.sqrt(
					windowManager.scaleX * windowManager.scaleY);
			stroke.setWidth(halfWidth);
			visible = true;
			windowManager.addDrawable(2, this);
		}

		/**
		 * Finish drawing.
		 * This method should be called when a finger leaves screen
		 * and a stroke is drawn finished.
		 */
		public boolean detach() {
			boolean eatEvent = true;
			// The bounds of the finished path are computed before rewind, so the last drawn area
			// is still known.
			updateBounds();
			visible = false;		
			stroke.rewind();
			editor.removeDrawableFromLayer(2, this);
			setBounds(0, 0, 0, 0);
			return eatEvent;
		}
		
		private void updateBounds() {
			RectF b = bounds2;
			stroke.getPath(strokePath);
			strokePath.computeBounds(b, true);
			// A negative inset grows the box by 1 on each side, so anti-aliased edges fall inside
			// the bounds.
			final float delta = -1.0f;
			b.inset(delta, delta);
			b.roundOut(dirtyRectInt);
			setBounds(dirtyRectInt);
		}
		
		/**
		 * Add a point to the drawing path.
		 * @param x X-coordinate of the point being added.
		 * @param y Y-coordinate of the point being added.
		 * @param pressure Pressure of the point being added.
		 * @param isStart Indicates if the point is the first one of current stroke.
		 */
		public void addPoint(float x, float y, float pressure, boolean isStart) {
			final float distance = MIN_DISTANCE;
			if (isStart) {
				dirtyRect.set(x, y, x, y);
				stroke.moveTo(x, y, pressure);
				atStart = true;
			} else {
				if (!atStart) {
					// Filter the points that are too close.
					float dx = x - lastX;
					float dy = y - lastY;
					// Points closer than MIN_DISTANCE on both axes to the last kept point are
					// dropped; the check is skipped until the stroke has two points.
					if (dx < distance && dx > -distance && dy < distance && dy > -distance) {
						return;
					}
				}
				dirtyRect.union(x, y);
				stroke.lineTo(x, y, pressure);
				if (atStart) {
					// While fewer than two points have been collected, lastX and lastY are not
					// updated.
					atStart = stroke.getPointCount() < 2;
					if (atStart) {
						return;
					}
				}				
			}
			lastX = x;
			lastY = y;
		}
		
		public Rect takeDirtyRect() {
			RectF f = dirtyRect;
			Rect rect = dirtyRectInt;
			// Grows the dirty box by half the stroke width plus one pixel; with halfWidth 3, a box
			// from 10 to 20 becomes 6 to 24.
			float tmp = -halfWidth - 1;
			f.inset(tmp, tmp);
			f.roundOut(rect);
			// Reset to the last point so the next dirty area starts where this one ended, which
			// keeps the joining segment inside it.
			f.set(lastX, lastY, lastX, lastY);
			return rect;
		}

		@Override
		public void draw(Canvas canvas) {
			if (isVisible()) {
				stroke.getPath(strokePath);
				canvas.drawPath(strokePath, paint);
			}
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paint.setColorFilter(cf);
		}
	};

}
