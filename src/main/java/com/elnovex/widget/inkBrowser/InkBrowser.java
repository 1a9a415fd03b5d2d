/*
 * Shows an ink document (InkObject) through a view transform (RendererImpl), drawing it via a
 * cache layer (InkLayer) and answering hit-tests by mapping between screen and document space.
 * setCacheStyle creates that layer and attaches the current ink, renderer, canvas size and
 * viewport to it. setInk, setRenderer, setCanvasSize and setViewport each call setCacheStyle
 * before touching the cache, so the cache exists by the time they use it. A change to the
 * renderer's transform notifies the InkBrowserListener and invalidates the whole canvas. The
 * layer's invalidate callback forwards dirty areas to that same listener.
 */
package com.elnovex.widget.inkBrowser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.elnovex.pennable.content.ink.Ink;
import com.elnovex.pennable.content.ink.Renderer;
import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.pennable.content.ink.impl.RendererImpl;
import com.elnovex.util.Helper;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;
import com.elnovex.widget.inkBrowser.node.ContainerNode;
import com.elnovex.widget.inkBrowser.render.BitmapCacheLayer;
import com.elnovex.widget.inkBrowser.render.InkLayer;
import com.elnovex.widget.inkBrowser.render.TileLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * InkBrowser是一个用于显示数字墨水的部件。
 */
public class InkBrowser {
	/**
	 * 缓冲所有内容
	 */
	public static final int CACHE_ALL = 0;

	/**
	 * 缓冲需要的内容
	 */
	public static final int CACHE_NEEDED_BLOCKS = 1;

	/**
	 * Starts as an empty InkObject, so ink is never null after construction; setInk, setCanvasSize
	 * and setDocumentRectF also lock on it.
	 */
	protected InkObject ink = new InkObject();
	protected RendererImpl renderer = new RendererImpl();
	/**
	 * One listener instance is kept so that setRenderer can add it to every renderer that is set
	 * later.
	 */
	private final RendererImpl.Listener rendererListener;
	protected PointF screenPoint = new PointF();


	protected int canvasWidth = 0;
	protected int canvasHeight = 0;

	/**
	 * Last rectangle passed to setViewport, kept so a newly created cache layer can be given the
	 * same visible content.
	 */
	private Rect viewport = new Rect();

	protected InkBrowserListener listener = null;

	/**
	 * Scratch objects are overwritten on every hit-test step, so their contents only hold until
	 * the next call that uses them.
	 */
	private RectF boundsBuffer = new RectF();

	private Region regionBuffer = new Region();
	private Path pathBuffer = new Path();

	// 缓存方式
	private int cacheStyle;

	/**
	 * Null until setCacheStyle first runs, and set back to null by dispose; draw checks for this,
	 * but getBitmap does not.
	 */
	protected InkLayer cache;
	Paint strokePaint = new Paint();

	/**
	 * 构造函数
	 */
	public InkBrowser() {
		// STROKE style makes getFillPath in getIntersectingNodes widen a line into a band as wide
		// as the stroke.
		strokePaint.setStyle(Paint.Style.STROKE);
		// 监听Renderer的修改
		rendererListener = new RendererImpl.Listener() {
			@Override
			public void onTransformChanged() {
				notifyRendererModified();
				// Runs after the listener is notified and maps the whole canvas into document
				// space for invalidation.
				flush();
			}
		};
		renderer.addListener(rendererListener);
	}

	/**
	 * 获取要显示的数字墨水。
	 * 
	 * @return 数字墨水。
	 */
	public InkObject getInk() {
		return ink;
	}

	/**
	 * 设置要显示的数字墨水。
	 * 
	 * @param ink
	 *            数字墨水。
	 */
	public void setInk(Ink ink) {
		// Passing the current instance does nothing; any Ink that is not an InkObject throws
		// before any state changes.
		if (this.ink != ink) {
			if (!(ink instanceof InkObject)) {
				throw new RuntimeException("Incorrect instance of Ink.");
			}
			InkObject oldInkObject = this.ink;
			this.ink = (InkObject)ink;
			// The listener hears of the swap before the new document is prepared or attached to
			// the cache.
			notifyInkChange(oldInkObject, this.ink);
			synchronized (this.ink) {
				if (!this.ink.isReady()) {
					// A document that is not ready gets a new one sized to the canvas, which is 0
					// by 0 if setCanvasSize has not been called yet.
					newDocument(this.canvasWidth, this.canvasHeight);
				}
				if (this.ink.getGVTTree() != null) {
					this.ink.getGVTTree().getContent().setBounds(0, 0, canvasWidth,
							canvasHeight);
				}
			}
			// setCacheStyle returns early when the style is unchanged and a cache already exists,
			// so the new ink is attached explicitly on the next line.
			setCacheStyle(cacheStyle);
			cache.attachInkObject(this.ink);
			flush();
		}
	}

	public float getWidth() {
		return canvasWidth;
	}

	public float getHeight() {
		return canvasHeight;
	}

	/**
	 * 获取渲染器。
	 * 
	 * @return 渲染器。
	 */
	public RendererImpl getRenderer() {
		return renderer;
	}

	/**
	 * 设置渲染器。
	 * 
	 * @param renderer
	 *            渲染器。
	 */
	public void setRenderer(Renderer renderer) {
		if (this.renderer != renderer) {
			if (!(renderer instanceof RendererImpl)) {
				throw new RuntimeException("Incorrect instance of Renderer.");
			}
			RendererImpl oldRenderer = this.renderer;
			this.renderer = (RendererImpl)renderer;
			// The listener is added so that transform changes on the new renderer also trigger
			// notifyRendererModified and flush.
			this.renderer.addListener(rendererListener);
			notifyRendererChange(oldRenderer, this.renderer);
			setCacheStyle(this.cacheStyle);
			// As in setInk, the attach is explicit because setCacheStyle may have returned without
			// attaching anything.
			cache.attachRenderer(this.renderer);
		}
	}

	/**
	 * 创建新的数字墨水
	 * 
	 * @param width
	 *            数字墨水宽度
	 * @param height
	 *            数字墨水高度
	 */
	public void newDocument(float width, float height) {
		this.ink.newDocument(width, height);

		this.ink.invalidate(null);
	}

	/**
	 * 刷新.
	 */
	public void flush() {
		flush(null);
	}

	/**
	 * 刷新.
	 */
	public void flush(RectF area) {
		// A null area means the whole canvas. For example, an 800 by 600 canvas becomes (0, 0,
		// 800, 600) before it is mapped.
		if (area == null) {
            area = new RectF(0, 0, canvasWidth, canvasHeight);
        }
		// mapRect rewrites the caller's RectF in place, so after the call it holds document
		// coordinates.
		this.getScreen2DocTransform().mapRect(area);
		this.ink.invalidate(area);
	}

	public void parse(byte[] buffer) {
		this.ink.parse(buffer);
		flush();
	}

	public byte[] serialize() {
		return ink.serialize();
	}

	public boolean isReady() {
		return ink != null && ink.isReady();
	}

	/**
	 * 判断笔墨是否为空
	 */
	public boolean isDocumentEmpty(){
		return ink != null  && ink.isDocumentEmpty();
	}
	
	/**
	 * 获取图片.
	 */
	public Bitmap getBitmap(Rect rect) {
		// Needs a cache created by setCacheStyle or one of the setters that call it.
		return cache.snapshot(rect);
	}


	public void showShapeNode(AbstractGraphicsNode node, boolean visible) {
		node.setVisible(visible);
		node.invalidate();
	}


	/**
	 * 获取对应于坐标的图形节点。
	 * 
	 * @param point
	 *            坐标。
	 * 
	 * @return 图形节点。
	 */
	public AbstractGraphicsNode getShapeNode(PointF point) {
		PointF docPoint = new PointF();
		// Hit-testing runs in document coordinates, so the screen point is mapped through the
		// inverse view transform first.
		Helper.transform(this.getScreen2DocTransform(), point, docPoint);
		return this.ink.getGVTTree().getNode(docPoint);
	}

	/**
	 * 获取对应于坐标的图形节点，忽略指定类型的节点。
	 * 
	 * @param p
	 *            坐标。
	 * @param exceptTypes
	 *            要忽略的节点类型。
	 * 
	 * @return 图形节点。
	 */
	public AbstractGraphicsNode getShapeNodeExceptThat(PointF p, int[] exceptTypes) {
		PointF docPoint = new PointF();
		Helper.transform(this.getScreen2DocTransform(), p, docPoint);
		return this.ink.getGVTTree().getNodeExceptThat(docPoint, exceptTypes);
	}

	/**
	 * UI layer点形成的区域矩形内的图形节点
	 */
	public ArrayList<AbstractGraphicsNode> getShapeNodes(RectF area) {
		ArrayList<AbstractGraphicsNode> nodes = new ArrayList<AbstractGraphicsNode>();
		// The area is copied so that, unlike flush, the caller's rectangle is left in screen
		// coordinates.
		RectF docArea = new RectF(area);
		this.getScreen2DocTransform().mapRect(docArea);
		if (nodes.isEmpty()) {
			this.ink.getGVTTree().getNodesMostlyInArea(docArea, nodes);
		}
		return nodes;
	}


	/**
	 * 获取与路径相交的图形节点
	 * 
	 * @param path
	 *            屏幕坐标下的路径
	 * @param strokeWidth
	 *            路径的笔画宽度
	 * @return 相交的图形节点
	 */
	public ArrayList<AbstractGraphicsNode> getIntersectingNodes(Path path, float strokeWidth) {
		ArrayList<AbstractGraphicsNode> result = new ArrayList<AbstractGraphicsNode>();

		Region pathRegion = new Region();// 路径区域

		RectF pathBound = new RectF();// 路径边界。

		Path strokePath = new Path();

		strokePaint.setStrokeWidth(strokeWidth);

		// Turns the path into the outline of its stroke at strokeWidth, so that a one-pixel
		// gesture line can hit shapes within that width.
		strokePaint.getFillPath(path, strokePath);

		this.setRegionFromPath(pathRegion, strokePath);

		path.computeBounds(pathBound, true);

		// Node bounds and outlines are stored in document space; this matrix brings them into the
		// screen space of the path.
		Matrix viewMatrix = this.renderer.getDoc2ScreenTransform();

		AbstractGraphicsNode gvtTree = this.ink.getGVTTree();

		this.collectIntersectingNodes(gvtTree, pathRegion, pathBound,
				viewMatrix, result);
 
		return result;
	}

	/**
	 * 根据path对象设置对应的region对象
	 */
	private void setRegionFromPath(Region region, Path path) {
		// The region is first set to the path bounds, truncated to ints, and then used as the clip
		// for setPath. Bounds (10.7, 20.2, 50.9, 60.5) give a clip of (10, 20, 50, 60).
		RectF bound = boundsBuffer;
		path.computeBounds(bound, true);
		region.set((int) bound.left, (int) bound.top, (int) bound.right,
				(int) bound.bottom);
		region.setPath(path, region);
	}

	/**
	 * 收集与path相交的所有节点
	 * 
	 * @param node
	 *            当前节点
	 * @param pathRegion
	 *            路径区域
	 * @param pathBound
	 *            路径边界
	 * @param viewMatrix
	 *            文档到屏幕的变换
	 * @param nodes
	 *            保存结果
	 */
	private void collectIntersectingNodes(AbstractGraphicsNode node,
			Region pathRegion, RectF pathBound, Matrix viewMatrix,
			ArrayList<AbstractGraphicsNode> nodes) {
		// A node without global bounds is skipped together with all its children.
		if (node.getGlobalBounds() == null) {
            return;
        }

		RectF bound = boundsBuffer;
		viewMatrix.mapRect(bound, node.getGlobalBounds());

		// intersect overwrites bound and returns false when there is no overlap, which prunes the
		// whole subtree cheaply before any region work.
		if (!bound.intersect(pathBound)) {
			return;
		}

		// Containers only recurse; only leaf nodes are ever added to the result.
		if (node instanceof ContainerNode) {
			ContainerNode parent = (ContainerNode) node;
			List<AbstractGraphicsNode> children = parent.getChildren();
			for (AbstractGraphicsNode child : children) {
				this.collectIntersectingNodes(child, pathRegion, pathBound,
						viewMatrix, nodes);
			}

		} else {
			if (node.getGlobalOutline() == null) {
                return;
            }
			Path outline = pathBuffer;
			// The outline is copied into pathBuffer before it is transformed, so the node's own
			// global outline stays in document space.
			outline.set(node.getGlobalOutline());
			outline.transform(viewMatrix);

			Region region = this.regionBuffer;

			// This reuses boundsBuffer, which is safe here because the container-bounds check
			// above has already finished with it.
			this.setRegionFromPath(region, outline);

			// op replaces the scratch region with the intersection and returns true when that
			// intersection is not empty.
			if (region.op(pathRegion, Region.Op.INTERSECT)) {
				nodes.add(node);
			}
		}
	}


	public void dispose() {
		this.listener = null;

		if(this.cache != null){
			// After release the field is nulled, so draw becomes a no-op until a setter creates a
			// new cache.
			this.cache.release();
			this.cache = null;
		}
	}

	/**
	 * 设置缓存状态
	 * 
	 * @param cacheStyle
	 *            缓存状态 1 缓存需要的内容, 其他 缓存所有内容
	 */
	public void setCacheStyle(int cacheStyle) {
		// Style 1 selects tiles, and any other value selects a whole-bitmap cache. A repeated
		// style only rebuilds when no cache exists yet.
		if (cacheStyle == this.cacheStyle && cache != null) {
            return;
        }
		this.cacheStyle = cacheStyle;

		this.cache = this.createCache(cacheStyle);

		this.cache.attachInkObject(this.ink);
		this.cache.attachRenderer(this.renderer);
		this.cache.resize(this.canvasWidth, this.canvasHeight);

		this.cache.setVisibleContent(this.viewport);
	}

	/**
	 * Style CACHE_NEEDED_BLOCKS gives a TileLayer and every other value gives a BitmapCacheLayer.
	 */
	protected InkLayer createCache(final int style){
		InkLayer layer = null;
		if (style == CACHE_NEEDED_BLOCKS) {
			layer = new TileLayer();
		} else {
			layer = new BitmapCacheLayer();
		}

		layer.setInvalidateCallback(new InkLayer.InvalidateCallback() {

			@Override
			public void invalidate(RectF area) {
				// The listener is read when each invalidate happens, so a later
				// setInkBrowserListener takes effect and callbacks after dispose are dropped.
				if (InkBrowser.this.listener != null) {
                    InkBrowser.this.listener.invalidate(area);
                }
			}
		});
		return layer;
	}

	/**
	 * 设置窗口大小
	 */
	public void setCanvasSize(int width, int height) {
		// Sizes below 1 in either dimension are ignored and the previous size is kept.
		if (width < 1 || height < 1) {
            return;
        }
		this.canvasWidth = width;
		this.canvasHeight = height;

		this.setCacheStyle(this.cacheStyle);
		// Resizes explicitly because setCacheStyle skips resize when it returns early.
		this.cache.resize(canvasWidth, canvasHeight);
        synchronized (this.ink) {
            // The content bounds are only set when the ink is ready, since its GVT tree may not
            // exist yet.
            if (this.isReady()) {
                this.ink.getGVTTree().getContent().setBounds(0, 0, canvasWidth,
                    canvasHeight);
            }
        }
	}

	/**
	 * 设置可视区域，用户不需要显示Browser的所有内容，这样会更快
	 * 
	 * @param visibleContent
	 *            可视区域
	 */
	public void setViewport(Rect visibleContent) {
		// Rect.set copies the values, so later changes to the caller's Rect do not move the stored
		// viewport.
		this.viewport.set(visibleContent);
		this.setCacheStyle(this.cacheStyle);
		this.cache.setVisibleContent(visibleContent);
	}

	/**
	 * 画到画布上。
	 * 
	 * @param canvas
	 *            画布
	 */
	public void draw(Canvas canvas) {
		// Nothing is drawn until the ink has a GVT tree and a cache exists.
		if (this.ink.getGVTTree() != null && this.cache != null) {
            this.cache.draw(canvas);
        }
	}

	public boolean isOpaque() {
		return false;
	}

	/**
	 * 设置文档边界。
	 * 
	 * @param docRectF
	 *            文档边界。
	 */
	public void setDocumentRectF(RectF docRectF) {
		// Requires a GVT tree; the tree is invalidated after its initial bounds change so it
		// redraws.
		synchronized (this.ink) {
			this.ink.getGVTTree().getContent().setInitialBounds(
					docRectF);
			this.ink.getGVTTree().invalidate();
		}
	}

	/**
	 * @return 文档边界
	 */
	public RectF getDocumentRectF() {
		return this.ink.getGVTTree().getContent().getInitialBounds();
	}

	/**
	 * @return 可视区域边界。
	 */
	public RectF getCanvasRectF() {
		return this.ink.getGVTTree().getContent().getBounds();
	}

	/**
	 * 复制比例系数。
	 * 
	 * @param point
	 *            保存比例系数。
	 */
	public void copyScale(PointF point) {
		this.renderer.copyScale(point);
	}

	/**
	 * 获取视图变换矩阵。
	 * 
	 * @param m
	 *            矩阵，保存变换矩阵。
	 */
	public void copyViewTransform(Matrix m) {
		this.renderer.getViewTransform(m);
	}

	/**
	 * 获取ViewTransform由doc2screen
	 * 
	 * @return ViewTransform
	 */
	public Matrix getViewTransform() {
		return this.renderer.getDoc2ScreenTransform();
	}

	/**
	 * 获取ViewTransform由screen2Doc
	 * 
	 * @return ViewTransform
	 */
	public Matrix getScreen2DocTransform() {
		return this.renderer.getScreen2DocTransform();
	}

	/**
	 * 设置监听器
	 * @param listener 监听器
	 */
	public void setInkBrowserListener(InkBrowserListener listener) {
		this.listener = listener;
	}

	/**
	 * 通知事件
	 */
	protected void notifyRendererModified() {
		if (this.listener != null) {
            this.listener.onRendererModified(this);
        }
	}

	protected void notifyInkChange(InkObject oldInk, InkObject newInk) {
		if (this.listener != null) {
            this.listener.onInkChange(this, oldInk, newInk);
        }
	}

	protected void notifyRendererChange(RendererImpl oldRenderer,
			RendererImpl newRenderer) {
		if (this.listener != null) {
            this.listener
					.onRendererChange(this, oldRenderer, newRenderer);
        }
	}

	/**
	 * 手动触发各种事件
	 */
	public void fireUpdate() {
		this.notifyRendererModified();
		this.notifyInkChange(null, this.ink);
		this.notifyRendererChange(null, this.renderer);
	}

}
