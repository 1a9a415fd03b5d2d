/*
 * Base for tools that move, resize, rotate or skew a selected graphics node. During a drag a blue
 * outline overlay is added to the canvas as drawable 2 and moved or transformed live. When the
 * drag ends, the overlay is removed and an EditAction is returned whose run and undo runnables set
 * the node's new or saved transform. Each drag method is expected to be followed by its matching
 * end method, since the active and moved flags carry state between them. Every method taking an
 * element set acts only on the set's first element.
 */
package com.elnovex.widget.ink;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.elnovex.util.Helper;
import com.elnovex.widget.editor.EditorContext;
import com.elnovex.widget.action.ActionList;
import com.elnovex.widget.action.EditAction;
import com.elnovex.widget.editor.canvas.CanvasView;
import com.elnovex.widget.editor.canvas.LayerManager;
import com.elnovex.widget.selection.SelectionItem;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;

import java.util.HashSet;

public abstract class ElementTool {
  
  public static final int MODE_NONE = 0;
  public static final int MODE_SELECT = 1;
  public static final int MODE_DRAW = 2;
  public static final int MODE_ERASE = 3;
  public static final int MODE_MOVE = 4;
  public static final int MODE_RESIZE = 5;
  public static final int MODE_ROTATE = 6;
  /**
   * Minimum distance, on either axis, before a drag counts as a move.
   */
  protected final static int DEFAULT_THRESHOLD = 5;

  protected String name = "";
  protected String updateLabel = "";
  protected String moveLabel = "";
  protected String resizeLabel = "";
  protected String rotateLabel = "";
  protected String skewLabel = "";

  /**
   * True while the overlay is on the canvas; set by the first drag call and cleared by the
   * matching end call.
   */
  protected boolean active = false;
  /**
   * Latches once the drag threshold is passed and stays set until endDrag resets it, so tiny moves
   * produce no action.
   */
  protected boolean moved = false;

  protected EditorContext context;
  protected LayerManager editor;
  protected CanvasView overlay;
  protected Path path;
  /**
   * Geometry bounds of the outlined node, filled by prepareOverlay and showOverlay and used by
   * dragElements as the overlay's starting corner.
   */
  protected RectF bounds = new RectF();
  protected PointF centerPoint = new PointF();
  /**
   * Scratch rectangle reused by the RectF resize overload, so its contents change on every call.
   */
  protected RectF tempBounds = new RectF();
  
  /**
   * Smallest width or height the RectF resize overload allows, in the same units as the bounds.
   */
  protected static final float MIN_SIZE = 5;

  public ElementTool(EditorContext context) {
    this.context = context;
    this.editor = context.getCanvas();
  }

  public String getName() {
    return name;
  }

  public abstract boolean onTouch(MotionEvent e);
  public abstract boolean onTouchPointer(MotionEvent e, int pointerId);
  public abstract boolean onSelect(AbstractGraphicsNode node);
  public abstract void onFinish();
  
  public void reset() {
  }

  public void startEditing() {
    context.getShapeManager().enterMode(MODE_SELECT, this);
  }
  
  public void endEditing() {
    context.getShapeManager().setDrawingShape(context.currentModule);
  }

  public int getKind() {
    return MODE_DRAW;
  }

  public HashSet<SelectionItem> collectItems(HashSet<AbstractGraphicsNode> elements, int bounds) {
    return null;
  }

  public LayerManager getEditor() {
    return editor;
  }

  /**
   * Drag gestures: moves the outline overlay of the first element.
   */
  public void dragElements(HashSet<AbstractGraphicsNode> elements,
      PointF firstPoint, PointF currentPoint) {
    // The first call sets up the overlay. hasAction(null) is false unless overridden, so
    // showShapeNode is then called with false for the dragged node.
    if (!active) {
      prepareOverlay(elements, false);
      overlay.setMatrix(editor.viewMatrix);
      editor.addDrawable(2, overlay);
      active = true;
      if (!hasAction(null)) {
        editor.getBrowser().showShapeNode(elements.iterator().next(),
            false);
      }
    }
    // Once moved is set the threshold is skipped, so dragging back near the start still updates
    // the overlay.
    if (moved || Math.abs(currentPoint.x - firstPoint.x) >= DEFAULT_THRESHOLD
        || Math.abs(currentPoint.y - firstPoint.y) >= DEFAULT_THRESHOLD) {
      moved = true;
      // Moves the outline by the drag delta from its original corner: bounds.left 100 and a drag
      // from x 20 to x 50 place it at x 130.
      overlay.translateTo(bounds.left + currentPoint.x - firstPoint.x,
          bounds.top + currentPoint.y - firstPoint.y);
    }
  }

  protected void showOverlay(HashSet<AbstractGraphicsNode> elements) {
    if (overlay == null) {
      overlay = new CanvasView();
    }
    AbstractGraphicsNode node = elements.iterator().next();
    Path shape = buildOutline(node);
    shape.computeBounds(bounds, true);
    overlay.setPathWithBounds(shape, bounds);
    overlay.translateTo(bounds.left, bounds.top);
    overlay.setStrokeColor(Color.BLUE);
    overlay.setStrokeWidth(1);
  }
  
  /**
   * In node mode the outline keeps the node's own transform, which dragItem needs so resize and
   * rotate overlays apply on top of it. Otherwise the outline is stored with its bounds and placed
   * at their corner for plain translation.
   */
  protected void prepareOverlay(HashSet<AbstractGraphicsNode> elements, boolean isNodeMode) {
    if (overlay == null) {
      overlay = new CanvasView();
    }
    AbstractGraphicsNode node = elements.iterator().next();
    Path shape;
    if (isNodeMode) {
      shape = node.getOutline();
      Matrix mtx = node.getTransform();
      overlay.setPathWithMatrix(shape, mtx);
    } else {
      shape = ShapeUtils.getOutline(node);
      shape.computeBounds(bounds, true);
      overlay.setPathWithBounds(shape, bounds);
      overlay.translateTo(bounds.left, bounds.top);
    }
    overlay.setStrokeColor(Color.BLUE);
    overlay.setStrokeWidth(1);
  }
  
  /**
   * @param actionsItem
   * @return true if an item is given
   */
  protected boolean hasAction(SelectionItem actionsItem) {
    return actionsItem != null;
  }
  
  public Path buildOutline(AbstractGraphicsNode node) {
    return ShapeUtils.getOutline(node);
  }

  /**
   * Overwrites currentPoint with the drag delta: first (10,10) and current (40,25) leave it at
   * (30,15), which becomes the translation. Returns null when the threshold was never passed.
   */
  public EditAction endDrag(HashSet<AbstractGraphicsNode> elements,
      PointF firstPoint, PointF currentPoint) {
    if (active) {
      active = false;
      editor.removeDrawable(overlay);
      overlay.setPath(null);
      editor.getBrowser().showShapeNode(elements.iterator().next(), true);
    }
    EditAction action = null;
    if (moved) {
      moved = false;
      currentPoint.offset(-firstPoint.x, -firstPoint.y);
      action = translateAction(elements, currentPoint);
    }
    return action;
  }

  /**
   * The case values 4, 5 and 6 equal MODE_MOVE, MODE_RESIZE and MODE_ROTATE. Resize goes through
   * applyTransform and returns early, while move and rotate replace the overlay matrix through
   * applyMatrix.
   */
  public void dragItem(int type, HashSet<AbstractGraphicsNode> elements, SelectionItem item,
      PointF firstPoint, PointF currentPoint) {
    AbstractGraphicsNode element = elements.iterator().next();
    Matrix matrix = null;
    if (!active) {
      prepareOverlay(elements, true);
      overlay.setMatrix(editor.viewMatrix);
      editor.addDrawable(2, overlay);
      active = true;
      if (!hasAction(item)) {
        editor.getBrowser().showShapeNode(element, false);
      }
    }
    switch (item.type) {
    case 4:
      matrix = new Matrix();
      matrix.setTranslate(currentPoint.x - firstPoint.x,
        currentPoint.y - firstPoint.y);
      break;
    case 5:
      matrix = computeResizeMatrix(element, item, firstPoint, currentPoint);
      overlay.applyTransform(matrix, true);
      return;
    case 6:
      matrix = computeRotateMatrix(element, firstPoint, currentPoint);
      break;
    }
    overlay.applyMatrix(matrix);
  }

  /**
   * Rebuilds the same matrix as the last dragItem call from the final point. Resize is composed
   * with preConcat because its scale pivots on the node's untransformed bounds, so it must act
   * before the node's existing transform. Move and rotate use postConcat.
   */
  public EditAction endItemDrag(int type, HashSet<AbstractGraphicsNode> elements,
      SelectionItem item, PointF firstPoint, PointF lastPoint) {
    if (active) {
      active = false;
      editor.removeDrawable(overlay);
      overlay.setPath(null);
      editor.getBrowser().showShapeNode(elements.iterator().next(), true);
    }
    EditAction undoRedoAction = null;
    Matrix matrix = null;
    AbstractGraphicsNode element = elements.iterator().next();
    switch (item.type) {
    case 4:
      matrix = new Matrix();
      matrix.setTranslate(lastPoint.x - firstPoint.x,
        lastPoint.y - firstPoint.y);
      undoRedoAction = createTransformAction(elements, matrix, moveLabel);
      break;
    case 5:
      matrix = computeResizeMatrix(element, item, firstPoint, lastPoint);
      undoRedoAction = createTransformAction(elements, matrix, resizeLabel, true);
      break;
    case 6:
      matrix = computeRotateMatrix(element, firstPoint, lastPoint);
      undoRedoAction = createTransformAction(elements, matrix, rotateLabel);
      break;
    }
    return undoRedoAction;
  }

  public EditAction translateAction(HashSet<AbstractGraphicsNode> elements,
      PointF translationFactors) {
    Matrix matrix = new Matrix();
    matrix.setTranslate(translationFactors.x, translationFactors.y);
    return createTransformAction(elements, matrix, moveLabel);
  }

  public EditAction createTransformAction(HashSet<AbstractGraphicsNode> elements,
      Matrix transform, String actionUndoRedoLabel) {
    return createTransformAction(elements.iterator().next(),
        transform, actionUndoRedoLabel, false);
  }

  public EditAction createTransformAction(HashSet<AbstractGraphicsNode> elements,
      Matrix transform, String actionUndoRedoLabel, boolean preConcat) {
    return createTransformAction(elements.iterator().next(), transform,
        actionUndoRedoLabel, preConcat);
  }

  public EditAction createTransformAction(AbstractGraphicsNode element,
      Matrix actionTransform, String actionUndoRedoLabel) {
    return createTransformAction(element, actionTransform,
        actionUndoRedoLabel, false);
  }

  public EditAction createTransformAction(final AbstractGraphicsNode element,
      Matrix actionTransform, String actionUndoRedoLabel, boolean preConcat) {
    // Both matrices are copies taken now, so the runnables restore exactly the transform the node
    // had at this moment, whatever changes later.
    final Matrix initialTransform = new Matrix(element.getTransform());
    final Matrix newTransform = new Matrix(initialTransform);
    if (preConcat) {
      newTransform.preConcat(actionTransform);
    } else {
      newTransform.postConcat(actionTransform);
    }
    Runnable executeRunnable = new Runnable() {
      public void run() {
        element.setTransform(newTransform);
        editor.getInk().updateShapeNode(element, MODE_DRAW);
      }
    };
    Runnable undoRunnable = new Runnable() {
      public void run() {
        element.setTransform(initialTransform);
        editor.getInk().updateShapeNode(element, MODE_DRAW);
      }
    };
    HashSet<AbstractGraphicsNode> elements = new HashSet<AbstractGraphicsNode>();
    elements.add(element);
    return ShapeUtils.createAction(actionUndoRedoLabel, executeRunnable,
        undoRunnable, elements);
  }

  protected boolean isAllowed() {
    return false;
  }

  /**
   * Grows or shrinks the box by the drag delta from its bottom-right corner and maps the old
   * bounds onto it. For example, bounds (0,0,100,50) dragged by (+30,-10) give scales 1.3 and 0.8.
   * If the drag would pass the left or top edge, that side is held at MIN_SIZE.
   */
  protected Matrix computeResizeMatrix(RectF bounds, SelectionItem item,
      PointF firstPoint, PointF secondPoint) {
    RectF box = tempBounds;
    box.set(bounds);
    box.right = box.right + secondPoint.x - firstPoint.x;
    box.bottom = box.bottom + secondPoint.y - firstPoint.y;
    if (box.right <= box.left) {
      box.right = box.left + MIN_SIZE;
    }
    if (box.bottom <= box.top) {
      box.bottom = box.top + MIN_SIZE;
    }
    Matrix result = new Matrix();
    result.setRectToRect(bounds, box, Matrix.ScaleToFit.FILL);
    return result;
  }

  protected Matrix computeResizeMatrix(AbstractGraphicsNode element,
      SelectionItem item, PointF firstPoint, PointF secondPoint) {
    RectF bounds = element.getPrimitiveBounds();
    Matrix mtx = element.getTransform();
    return computeCornerMatrix(bounds, mtx, firstPoint, secondPoint);
  }
  
  /**
   * Places the four corners of the untransformed bounds through mtx when there is one, then moves
   * only the bottom-right corner by the drag delta to get the target corner for the scale.
   */
  private Matrix computeCornerMatrix(RectF bounds, Matrix mtx, PointF firstPoint, PointF secondPoint) {
    PointF leftTop = new PointF(bounds.left, bounds.top);
    PointF rightTop = new PointF(bounds.right, bounds.top);
    PointF leftBottm = new PointF(bounds.left, bounds.bottom);
    PointF rightBottm = new PointF(bounds.right, bounds.bottom);
    if (mtx != null) {
        Helper.transform(mtx, leftTop, leftTop);
        Helper.transform(mtx, rightTop, rightTop);
        Helper.transform(mtx, leftBottm, leftBottm);
        Helper.transform(mtx, rightBottm, rightBottm);
    }        
    PointF to = new PointF();
    to.x = rightBottm.x + secondPoint.x - firstPoint.x;    
    to.y = rightBottm.y + secondPoint.y - firstPoint.y;    
    return computeAffineMatrix(bounds.left, bounds.top, leftTop, leftBottm, rightBottm, rightTop, to);
  }
  
  /**
   * Splits the diagonal from the top-left corner to the new bottom-right corner along the
   * directions of the top and left edges. By the law of sines, with a and b the angles between the
   * diagonal and those edges, the lengths along them are c*sin(a)/sin(a+b) and c*sin(b)/sin(a+b);
   * sy is sin(a+b) by the angle-sum identity. A degenerate edge returns the identity.
   */
  private Matrix computeAffineMatrix(float px, float py, 
      PointF leftTop, PointF leftBottm, PointF rightBottm, PointF rightTop, PointF newRightBottm) {                
    float topWidth = (float) Math.sqrt((leftTop.x - rightTop.x) * (leftTop.x - rightTop.x) + (leftTop.y - rightTop.y) * (leftTop.y - rightTop.y));
    float leftHeight = (float) Math.sqrt((leftTop.x - leftBottm.x) * (leftTop.x - leftBottm.x) + (leftTop.y - leftBottm.y) * (leftTop.y - leftBottm.y));
    if (topWidth == 0 || leftHeight == 0) {
      return new Matrix();
    }
    double c = (newRightBottm.x-leftTop.x)*(newRightBottm.x-leftTop.x)+(newRightBottm.y-leftTop.y)*(newRightBottm.y-leftTop.y); 
    c = Math.sqrt(c);
    double C = angleBetween(leftTop, newRightBottm); 
    double A = angleBetween(leftTop, leftBottm); 
    double B = angleBetween(leftTop, rightTop);
    
    //if the angle of newRightBottom out of angle range
    if (A < B) {
      if (C >= B || C <= A) {
        double angleA = (B - A);
        double rA = Math.PI * 2 - angleA;
        double deltaA = (rA / 2) + B;
        if (deltaA > Math.PI * 2) {
            deltaA -= Math.PI * 2;
            if (C > deltaA) {
                C = A+0.031415926535897934;
            } else {
                C = B-0.031415926535897934;
            }
        } else {
            if (C < deltaA && C > B) {
                C = B-0.031415926535897934;
            } else {
                C = A+0.031415926535897934;
            }
        }
      }
    } else if (B < A) {
      if (C >= B && C <= A) {
        double angleA = (A - B);
        double deltaA = (angleA / 2) + B;
        if (C > deltaA) {
            C = A+0.031415926535897934;
        } else {
            C = B-0.031415926535897934;
        }
      }
    }        
    double a = C - A;
    double b = B - C;
    double sy = Math.sin(a)*Math.cos(b) + Math.sin(b)*Math.cos(a);
    float py1 = (float) (Math.sin(b) * c / sy);
    float px1 = (float) (Math.sin(a) * c / sy);    
    // New side lengths divided by the current ones give the scale factors; a zero-width or
    // zero-height node is left unscaled above.
    px1 = px1 / topWidth;
    py1 = py1 / leftHeight;    
    Matrix result = new Matrix();
    // Pivots at the untransformed top-left corner, so that corner stays fixed while the opposite
    // one follows the drag.
    result.setScale(px1, py1, px, py);    
    return result;        
  }
  
  // Angle of p2 around p1, measured from the y axis, in the range [0, 2*PI)
  private double angleBetween(PointF p1, PointF p2) {
    double result = (p2.x - p1.x) / (p2.y - p1.y);
    result = Math.atan(result);
    if (result < 0) {
      if (p2.y < p1.y) {
        result = Math.PI + result;
      } else {
        result = 2 * Math.PI + result;
      }
    } else {
      if (p1.y > p2.y) {
        result = Math.PI + result;
      }
    }
    return result;
  }

  protected Matrix computeRotateMatrix(AbstractGraphicsNode element,
      PointF firstPoint, PointF currentPoint) {
    RectF bounds = ShapeUtils.getGeometryBounds(element);
    return computeRotateMatrix(bounds, firstPoint, currentPoint);
  }

  /**
   * Rotates about the centre of the geometry bounds; the vector from computeAngleVector is passed
   * as sine in x and cosine in y.
   */
  protected Matrix computeRotateMatrix(RectF bounds, PointF firstPoint, PointF currentPoint) {
    PointF centerPoint = centerOf(bounds);
    PointF sincos = ShapeUtils.computeAngleVector(centerPoint, firstPoint, currentPoint);
    Matrix matrix = new Matrix();
    matrix.setSinCos(sincos.x, sincos.y, centerPoint.x, centerPoint.y);
    return matrix;
  }

  protected Matrix computeSkewMatrix(LayerManager canvas, AbstractGraphicsNode element,
      PointF firstPoint, PointF currentPoint, SelectionItem item) {
    RectF bounds = ShapeUtils.getGeometryBounds(element);
    return computeSkewMatrix(canvas, bounds, firstPoint, currentPoint, item);
  }

  /**
   * Item types 0 and 2 skew horizontally and the others vertically. The factor is the drag
   * distance over the perpendicular size: a 25-unit horizontal drag on a 50-tall box gives sx 0.5.
   * It pivots at the centre, and a zero width or height leaves both factors at 0.
   */
  protected Matrix computeSkewMatrix(LayerManager canvas, RectF bounds,
      PointF firstPoint, PointF currentPoint, SelectionItem item) {
    float sx = 0, sy = 0;
    float w = bounds.width();
    float h = bounds.height();
    boolean isHorizontal = item.type == 0
      || item.type == 2;
    if (w > 0 && h > 0) {
      if (isHorizontal) {
        sx = (currentPoint.x - firstPoint.x) / h;
      } else {
        sy = (currentPoint.y - firstPoint.y) / w;
      }
    }
    PointF centerPoint = centerOf(bounds);
    Matrix matrix = new Matrix();
    matrix.setSkew(sx, sy, centerPoint.x, centerPoint.y);
    return matrix;
  }

  public PointF getCenter(AbstractGraphicsNode element) {
    RectF bounds = ShapeUtils.getGeometryBounds(element);
    return centerOf(bounds);
  }

  /**
   * Returns the shared centerPoint instance, so the next call overwrites the result; callers that
   * keep it must copy it.
   */
  public PointF centerOf(RectF bounds) {
    PointF center = centerPoint;
    center.x = (bounds.left + bounds.right) / 2f;
    center.y = (bounds.top + bounds.bottom) / 2f;
    return center;
  }

  /**
   * Runs the change through the canvas's dirty-region executor wrapped in a one-entry ActionList.
   * Executing clears the selection and updates the node with MODE_SELECT, and undoing updates it
   * with MODE_ERASE. A null node is returned without creating any action.
   */
  protected AbstractGraphicsNode applyShapeChange(AbstractGraphicsNode shapeElement) {
    EditAction undoRedoAction;
    if (shapeElement != null) {
      final AbstractGraphicsNode target = shapeElement;
      Runnable executeRunnable = new Runnable() {
        public void run() {
          editor.getSelectionManager().clearSelection();
          editor.getInk().updateShapeNode(target, MODE_SELECT);
        }
      };
      Runnable undoRunnable = new Runnable() {
        public void run() {
          editor.getInk().updateShapeNode(target, MODE_ERASE);
        }
      };
      HashSet<AbstractGraphicsNode> elements = new HashSet<AbstractGraphicsNode>();
      elements.add(shapeElement);
      undoRedoAction = ShapeUtils.createAction(updateLabel,
          executeRunnable, undoRunnable, elements);

      ActionList actionlist = new ActionList(updateLabel, false);
      actionlist.add(undoRedoAction);
      editor.getDirtyRegions().execute(actionlist, false);
    } else {
      shapeElement = null;
    }
    return shapeElement;
  }
}
