package com.elnovex.widget.inkBrowser.node;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Xfermode;

import com.elnovex.util.HaltingThread;
import com.elnovex.widget.inkBrowser.event.NodeEvent;
import com.elnovex.widget.inkBrowser.event.NodeListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <P> The basic class to build a hierarchical structure of the node. The node
 * includes {@link ImageNode}. Each may contain a transform, which is applied
 * on top of the transforms of its ancestors. </P>
 */
public abstract class AbstractGraphicsNode {
    /**
     * The status of the node has no modified .
     */
    public static final int STATUS_UNCHANGED = 0;
    /**
     * The status of the node has modified .
     */
    public static final int STATUS_CHANGING = 2;
    /**
     * The status of the node has modified , but it is erased away.
     */
    public static final int STATUS_DELETE = 3;    
    /**
     * The status of the node is newed, and it has no be saved yet.
     */
    public static final int STATUS_NEW = 1;    
    /**
     * The node is deleted.
     */
    public static final int STATUS_DELETED = 4;

    public static final int TYPE_UNKNOW         = -1;
    public static final int TYPE_STROKE         = 0;
    public static final int TYPE_SHAPE          = 1;
    public static final int TYPE_TEXT_BOX       = 2;
    public static final int TYPE_IMAGE          = 3;
    public static final int TYPE_CANVAS         = 4;
    public static final int TYPE_OTHER          = 5;
    public static final int TYPE_TEXT_LAYER     = 6;
    public static final int TYPE_TEXT           = 7;
    public static final int TYPE_SPANNED_TEXT   = 8;
    public static final int TYPE_PAGE      = 9;

    
    public static final int TYPE_ENOTE_PARAGRAPH = 100;
    public static final int TYPE_ENOTE_PARAGRAPHS = 101;

    public static final int VISIBLE_FILL = 1;
   
    public static final int VISIBLE_STROKE = 2;
    
    public static final int VISIBLE = 3;
   
    public static final int FILL = 5;
     
    public static final int STROKE = 6;
    
    public static final int ALL = 7;
    
    public static final int NONE = 8;
        
    public static final int VISIBLE_PAINTED = 0;  

    public static final int PAINTED = 4;      


    public static final boolean DEFAULT_VISIBILITY = true;

    public static final boolean DEFAULT_READ_ONLY = false;

    /**
     * The edit status of the node, one of the STATUS_ constants.
     */
    public int mStatus = STATUS_NEW;
    
    /**
     * Every node keeps track of which of its associated properties or
     * attributes are dirty. See the xxx_DIRTY constants for the appropriate
     * bits to set (or unset).
     */
    protected int dirtyFlags;

    /**
     * The transformation matrix applying to this node. May be null or empty.
     */
    protected Matrix transform;

    /**
     * The inverse transform corresponding to the transform field. May be null
     * or empty.
     */
    protected Matrix inverseTransform;

    /**
     * The parent to which this node belongs.
     */
    protected ContainerNode parent;

    /**
     * The root node of this graphics node hierarchy. Will be null until the
     * node has been added as a direct or indirect child of the RootNode node.
     */
    protected RootNode root;

    /**
     * Whether this node is visible.
     */
    protected boolean visible = DEFAULT_VISIBILITY;

    /**
     * Used to make sure this node receives certain notifications. Will be null
     * until some part of the code dealing with node wants to know about it.
     */
    protected MutationListener mutationListener;

    protected NodeEvent changeEvent;
    protected NodeEvent completedEvent;

    private Rect tempRect;
    private RectF tempRectF;
    private Region tempRegion;

    protected boolean notifyEnabled = true;

    /**
     * Cached result of {@link #getGlobalTransform(boolean)}.
     */
    private Matrix globalTransformCache;

    /**
     * Moves an unchanged node to STATUS_CHANGING; a node that is new, changing or deleted keeps
     * its status.
     */
    public void setModified() {
        if (mStatus == STATUS_UNCHANGED)
            mStatus = STATUS_CHANGING;
    }

    /**
     * @see #setEditable(boolean)
     */
    private boolean editable = !DEFAULT_READ_ONLY;
    
    /**
     * @param editable the editable to set
     */
    public void setEditable(boolean editable) {
    	// Fires the attribute event only on a real change, so setting the same value twice
    	// notifies nobody.
    	if (editable != this.editable) {
    		this.editable = editable;
    		fireAttrChangedEvent(114);
    	}
    }
    
    /**
     * @return the editable
     */
    public boolean isEditable() {
        return editable;
    }

    private boolean bottomFlag = false;

    public void setBottomFlag(boolean bottom){
        bottomFlag = bottom;
    }

    public boolean getBottomFlag(){
        return bottomFlag;
    }

    /**
     * Sets the transform applied this GraphicsNode.
     * 
     * @param newTransform
     *            The new transform for this GraphicsNode or null for no transform.
     */
    public void setTransform(Matrix newTransform) {
        // Equal matrices and a null-to-null change return early, so listeners and dirty flags are
        // left alone.
        if (newTransform != null && newTransform.equals(transform))
            return;
        if (newTransform == null && transform == null)
            return;

        // Listeners get a change-started event before the fields change and a completed one after,
        // always as a pair.
        fireGraphicsNodeChangeStarted(41);

        if (newTransform == null) {
            transform = inverseTransform = null;
        } else {
            if (transform == null)
                transform = new Matrix(newTransform);
            else
                transform.set(newTransform);

            if (inverseTransform == null)
                inverseTransform = new Matrix();
            // When the matrix is singular, the inverse falls back to a copy of the transform
            // itself, not a true inverse.
            if (!newTransform.invert(inverseTransform))
                inverseTransform.set(newTransform);
        }

        // The parent is marked dirty because its cached bounds include this node's transformed
        // bounds.
        if (parent != null) {
            parent.markDirty();
        }
        // Only the local flags are set, so BOUNDS_DIRTY stays clear: the untransformed primitive
        // bounds do not depend on the transform.
        markLocalDirty();

        fireAttrChangedEvent(41);

        fireGraphicsNodeChangeCompleted();

    }

    /**
     * Returns the transform matrix for this GraphicsNode.
     * 
     * @return A reference to the current transform, this function returns null
     *         if no transform is applied to this GraphicsNode (ie: if the
     *         identity matrix apply). The resulting affine matrix must not be
     *         modified.
     */
    public final Matrix getTransform() {
        return transform;
    }

    /**
     * Returns the inverse transform matrix for this GraphicsNode.
     */
    public Matrix getInverseTransform() {
        return inverseTransform;
    }

    /**
     * Return the global coordinate transform of this GraphicsNode. The global
     * transform will be the concatenation of this GraphicsNodes transform and
     * the transforms of its ancestors, or null if none of them has a transform.
     * 
     * @param excludeMe
     *            Inhibits adding this node's transform to the global transform.
     *            If true, this node's transform will not be included in the
     *            result.
     */
    public Matrix getGlobalTransform(boolean excludeMe) {
        // Walks from this node up to the root and post-concatenates each transform, so the
        // ancestor transforms apply last.
        AbstractGraphicsNode cur = this;
        // The cached matrix is returned and shared, so callers must not modify it.
        Matrix ctm = globalTransformCache;
        if ((dirtyFlags & GLOBAL_TRANSFORM_DIRTY) != 0) {
            if (ctm != null)
                ctm.reset();
            while (cur != null) {
                final Matrix tf = cur.getTransform();
                if (tf != null) {
                    // When no node on the path has a transform, ctm stays null, and a stale cache
                    // is reset to identity but still returned.
                    if (ctm == null)
                        globalTransformCache = ctm = new Matrix(tf);
                    else
                        ctm.postConcat(tf);
                }
                cur = cur.getParent();
            }
            // Only this node's flag is cleared. An ancestor's transform change reaches here only
            // if something sets this flag on descendants.
            dirtyFlags &= ~GLOBAL_TRANSFORM_DIRTY;
        }
        if (excludeMe) {
            // A copy is made so the shared cache keeps this node's transform; the inverse is
            // pre-concatenated to remove it.
            if (ctm != null && getTransform() != null) {
                ctm = new Matrix(ctm);
                ctm.preConcat(inverseTransform);
            }
        }
        return ctm;
    }

    /**
     * Sets whether this GraphicsNode is visible.
     */
    public void setVisible(boolean isVisible) {
        // An unchanged visibility returns early, with no events and no dirtying.
        if (visible ==isVisible) return;

        fireGraphicsNodeChangeStarted(116);
        visible = isVisible;
        markDirty();

        fireAttrChangedEvent(116);
        fireGraphicsNodeChangeCompleted();

    }

    /**
     * Returns whether this node is visible.
     */
    public final boolean isVisible() {
        return visible;
    }

    /**
     * Returns true if this GraphicsNode will always paint every pixel within
     * its render bounds. Default implementation returns false.
     */
    public boolean isOpaque() {
        return false;
    }

    /**
     * Returns the parent of this GraphicsNode.
     */
    public final ContainerNode getParent() {
        return parent;
    }

    /**
     * A convenience routine that retrieves the {@link RootNode} node that is
     * the topmost GraphicsNode of the GraphicsNode hierarchy containing this GraphicsNode.
     * 
     * @return The root node, or null if this GraphicsNode isn't currently part of the
     *         hierarchy.
     */
    public RootNode getRoot() {
        return root;
    }

    /**
     * Sets the root node of this node.
     */
    protected void setRoot(RootNode newRoot) {
        root = newRoot;
    }

    /**
     * Allows ContainerNode to set the parent of a node without triggering
     * additional processing.
     * 
     * @param newParent
     *            the new parent of this node or null if this node isn't part of
     *            the hierarchy.
     */
    protected void setParent(ContainerNode newParent) {
        parent = newParent;
    }

    /**
     * Sets the mutation event listener for this GraphicsNode.
     * 
     * @param listener
     *            The listener to dispatch events through.
     */
    public void setMutationEventListener(MutationListener listener) {
        this.mutationListener = listener;
    }

    /**
     * Fires an attribute modified event to the mutationListener (if any) of
     * this node.
     * 
     * @param attrName
     *            the id of the changed attribute.
     */
    public void fireAttrChangedEvent(int attrName) {
        // Events are dropped while the node is detached (root null) or while notifications are
        // turned off.
        if (mutationListener != null && root != null && notifyEnabled) {
            MutationEvent evt = new MutationEvent();
            evt.set(this, MutationEvent.EVENT_ATTR_MODIFIED, attrName, null);
            mutationListener.handleEvent(evt);
        }
    }

    public void setNotifyEnable(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }
    
    /**
     * Called when something has changed such that the area previously occupied
     * by this node needs to be repainted.
     */
    public void invalidate() {
        invalidate((RectF)null);
    }

    public void invalidate(RectF rect) {
        // A detached node has nobody to repaint it, so the call does nothing.
        if (parent == null || root==null) {
            return;
        }
        
        if (rect == null)
            rect = getBounds();

        if (rect!=null){
            // Works on a copy so the cached bounds are not mutated; the rect is mapped into the
            // parent's coordinates.
            RectF r = new RectF(rect);
            if(this.transform != null)
        	this.transform.mapRect(r);
            parent.invalidateChild(this, r);
        }
    }

    /**
     * Paints the node to the given {@link Canvas}.
     *  
     */
    public void paint(Canvas canvas) {
    	RectF bounds = getBounds();
        // Empty bounds (non-null) still paint; only null bounds, hidden nodes or deleted nodes are
        // skipped.
        if (bounds == null || !isVisible() || mStatus==STATUS_DELETED) {
            return;
        }
        // save and restore are paired only when a transform exists, which keeps the canvas matrix
        // stack balanced.
        if (transform != null) {
            canvas.save();
            canvas.concat(transform);
        }
        
        // Bounds are in local coordinates, and the canvas already has the transform concatenated,
        // so the rejection test matches.
        if (!canvas.quickReject(bounds, Canvas.EdgeType.BW)) {
            paintContent(canvas);
        }
        
        if (transform != null) {
            canvas.restore();
        }
    }

    protected abstract void paintContent(Canvas canvas);

    /**
     * Mark this node and all ancestors dirty. Typically called when a property
     * is changed in this node.
     */
    protected void markDirty() {
        if (parent != null)
            parent.markDirty();
        // Also sets BOUNDS_DIRTY, unlike markLocalDirty, because a content change alters the
        // primitive bounds.
        dirtyFlags |= ALL_DIRTY | BOUNDS_DIRTY;
    }

    /**
     * Mark this node dirty but not its ancestors.
     */
    protected void markLocalDirty() {
        dirtyFlags |= ALL_DIRTY;
    }

    /**
     * @see #getBounds
    * 
     */
    static final int BOUNDS_DIRTY = 1 << 24;

    /**
     * @see #getGlobalBounds
    * 
     */
    static final int GLOBAL_BOUNDS_DIRTY = 1 << 25;

    /**
     * @see #getGlobalTransform
    * 
     */
    static final int GLOBAL_TRANSFORM_DIRTY = 1 << 26;

    /**
     * @see #getGlobalOutline
    * 
     */
    static final int GLOBAL_OUTLINE_DIRTY = 1 << 27;
    /**
     * @see #getRegion
    * 
     */
    static final int REGION_DIRTY = 1 << 28;
    /**
     * @see #getGlobalGeometryBounds
     */
    static final int GLOBAL_GEOMETRY_DIRTY = 1 << 29;

    /**
     * A bitmask of all the dirty bits defined above except BOUNDS_DIRTY.
     */
    static final int ALL_DIRTY = (GLOBAL_BOUNDS_DIRTY
            | GLOBAL_TRANSFORM_DIRTY | GLOBAL_OUTLINE_DIRTY | REGION_DIRTY | GLOBAL_GEOMETRY_DIRTY);

    /**
     * Cached result of {@link #getBounds()}.
     */
    private RectF boundsCache;
    /**
     * Cached result of getGlobalBounds; reused across calls and emptied rather than nulled when
     * there are no bounds.
     */
    private RectF globalBoundsCache;

    /**
     * Returns the primitive bounds of this node, or null if it has none.
     */
    public RectF getBounds() {
        if ((dirtyFlags & BOUNDS_DIRTY) != 0) {
        	
        	// Null primitive bounds leave an earlier cache empty, not null, so the method may
        	// return an empty rect instead of null.
        	final RectF pb = getPrimitiveBounds();
        	if (pb != null) {
	    		if (boundsCache == null) {	    			
	    			boundsCache = new RectF(pb);
	    		}else{
	    			boundsCache.set(pb);
	    		}
        	}else if (boundsCache != null) {
        		boundsCache.setEmpty();
        	}
            dirtyFlags &= ~BOUNDS_DIRTY;
            // recompute on next access if the computation was halted
            if (HaltingThread.hasBeenHalted())
                markDirty();
        }
        return boundsCache;
    }

    /**
     * Returns this nodes bounds as would be returned by the
     * {@link #getPrimitiveBounds()} method, but transformed by this node's
     * transform and the supplied matrix.
     * 
     * @param txf
     *            the transform to apply after this node's transform, may be null.
     */
    public RectF getTransformedBounds(Matrix txf) {
        return getTransformedPrimitiveBounds(txf);
    }

    /**
     * Returns the smallest enclosing rectangle of all the contents of this
     * node's children. This may include rendering attributes associated with
     * this node if present but does not include rendering attributes inherited
     * from parents.
     */
    public abstract RectF getPrimitiveBounds();

    /**
     * Returns the usual bounds of this node transformed to global coordinates
     */
    public RectF getGlobalBounds() {
        // The cache is shared; callers must copy before changing it.
        if ((dirtyFlags & GLOBAL_BOUNDS_DIRTY) != 0) {
            final RectF b = getBounds();
        	if (b != null) {
        		if (globalBoundsCache == null) {
        			globalBoundsCache = new RectF(b);
        		} else {
        			globalBoundsCache.set(b);
        		}
        		final Matrix gt = getGlobalTransform(false);
        		// mapRect yields the axis-aligned box of the rotated rect, which can be larger
        		// than the true shape.
        		if (gt != null)
        			gt.mapRect(globalBoundsCache);
        	}else if (globalBoundsCache != null) {
        		globalBoundsCache.setEmpty();
        	}
            dirtyFlags &= ~GLOBAL_BOUNDS_DIRTY;
        }
        return globalBoundsCache;
    }

    /**
     * Returns the transformed node bounds. Implements the core of the
     * {@link #getTransformedBounds(Matrix)} function.
     */
    public RectF getTransformedPrimitiveBounds(Matrix txf) {
    	// A fresh rect is returned each call, so callers may modify it.
    	final RectF pb = getPrimitiveBounds();
    	RectF tpb;
        if (pb == null) {
        	tpb = null;
        } else {
        	tpb = new RectF(pb);
        	if (transform != null) {
                transform.mapRect(tpb);
            }
            if (txf != null) {
                txf.mapRect(tpb);
            }
        }
        return tpb;
    }

    /**
     * Returns the transformed node's geometry bounds
     */
    public RectF getTransformedGeometryBounds(Matrix txf) {
    	final RectF gb = getGeometryBounds();
    	RectF tgb;
        if (gb == null) {
            tgb=null;
        } else {
        	tgb = new RectF(gb);
        	if(transform != null)
            	transform.mapRect(tgb);
	    	if (txf != null)
	    		txf.mapRect(tgb);
        }
        return tgb;
    }

    public abstract RectF getGeometryBounds();

    /**
     * @see #getGlobalGeometryBounds
     */
    private RectF globalGeometryBoundsCache;

    /**
     * Returns the global geometry bounds of this node
     * 
     * @return the geometry bounds of this geometry in global coordinates, or
     *         null if this node has no geometry.
     */
    public RectF getGlobalGeometryBounds() {
        if ((dirtyFlags & GLOBAL_GEOMETRY_DIRTY) != 0) {
            final Matrix gt = getGlobalTransform(false);
            // Under rotation or skew the outline is mapped and measured, which gives tighter
            // bounds than mapping the rectangle.
            if(gt != null && !gt.rectStaysRect()){
            	final Path p = getGlobalOutline();
            	if (p != null){
            		if (globalGeometryBoundsCache == null) {
            			globalGeometryBoundsCache = new RectF();
            		 }
                    p.computeBounds(globalGeometryBoundsCache, true);
            	}else if (globalGeometryBoundsCache != null) {
            		globalGeometryBoundsCache.setEmpty();
            	}
            }
            else{
	            final RectF b = getGeometryBounds();
	        	if (b!=null){
		    		if (globalGeometryBoundsCache == null) {
		    			globalGeometryBoundsCache = new RectF(b);
		    		}
		    		else
		    			globalGeometryBoundsCache.set(b);
                    if(gt != null)
                        gt.mapRect(globalGeometryBoundsCache);
	        	}else if (globalGeometryBoundsCache != null) {
	        		globalGeometryBoundsCache.setEmpty();
	        	}
            }
            dirtyFlags &= ~GLOBAL_GEOMETRY_DIRTY;
        }
        return globalGeometryBoundsCache;
    }

    /**
     * Returns the primitive's outline (without transform applied).
     * 
     */
    public abstract Path getOutline();

    /**
     * @see #getGlobalOutline
     */
    private Path globalOutlineCache;

    /**
     * Returns the global outline of this node
     * 
     * @return The shape of this node in global coordinates, or null if this
     *         node cannot be outlined.
     */
    public Path getGlobalOutline() {
        if ((dirtyFlags & GLOBAL_OUTLINE_DIRTY) != 0) {
        	final Path p = getOutline();

        	if (p != null) {
        		final Matrix gt = getGlobalTransform(false);
        		if (gt != null){
        			// A new path is made if the cache still aliases the subclass's outline, so
        			// transforming it never alters getOutline's result.
        			if(globalOutlineCache == null || globalOutlineCache == p)
        				globalOutlineCache = new Path(p);
        			else
        				globalOutlineCache.set(p);
        			globalOutlineCache.transform(gt);
        		}
        		else
        			globalOutlineCache = p;        		
        	}else if(globalOutlineCache != null){
        		globalOutlineCache.reset();
        	}
            dirtyFlags &= ~GLOBAL_OUTLINE_DIRTY;
        }
        return globalOutlineCache;
    }

    private Region regionCache;

    /**
     * @return the region of this node
     */
    public Region getRegion() {
        if ((dirtyFlags & REGION_DIRTY) != 0) {
        	final Path p = getGlobalOutline();
        	if (p!=null){
        		if( regionCache == null)
        			regionCache = new Region();
	        	final RectF bounds=getGlobalBounds();
	        	if (bounds!=null){
	        		// The region is clipped to the rounded-out global bounds, e.g. 0.5..10.2
	        		// becomes 0..11, because setPath needs a clip region.
	        		final Rect r=getTempRect();
	        		bounds.roundOut(r);
	        		regionCache.set(r);
	        	}
        		// The clip is the cache itself; when bounds are null, it is the previous region.
        		regionCache.setPath(p,regionCache);
        	}else if (regionCache != null) {
        		regionCache.setEmpty();
        	}
            dirtyFlags &= ~REGION_DIRTY;
        }
        return regionCache;
    }

    /**
     * Returns whether the given point lies within the global bounds of this node.
     * 
     * @param pt
     *            The point at which to do the testing in global coordinates.
     */
    public boolean contains(PointF pt) {
    	final RectF b = getGlobalBounds();
        return b!=null && b.contains(pt.x, pt.y);
    }

    /**
     * Get whether the node is entirely within specified region.
     */
    public boolean entirelyInArea(RectF rc) {
    	final RectF b = getGlobalBounds();
        if(b == null)
        	return false;
        // Null bounds count as not inside.
        return rc.contains(b) ;
    }
    /**
     * Get whether the node is mostly within specified region.
     */
    public boolean mostlyInArea(RectF rc) {
    	final RectF b = getGlobalBounds();
    	if (b!=null){
	        final RectF r=getTempRectF();
	        if(r.setIntersect(rc,b))
	        	return r.width()*r.height() *2>b.width()*b.height();
    	}
        return false;
    }

    /**
     * @return is the node intersect with the region
     */
    public boolean intersects(Region region) {
    	final RectF b = getGlobalBounds();
    	if (b!=null && region!=null){
    		final Rect r=getTempRect();
    		b.roundOut(r);
            // A cheap rectangle test first; the exact region intersection runs only when the
            // rectangles may overlap.
            if( !region.quickReject(r)){
            	final Region regionCache = getRegion();
            	if(regionCache!=null){
            		final Region tmpregion=getTempRegion();
            		// Returns whether the intersection is non-empty.
            		return tmpregion.op(region,regionCache,Region.Op.INTERSECT );
        		}
	        }
        }
        return false;
    }

    /**
     * @return context node
     */
    public AbstractGraphicsNode getNode(PointF pt) {
        return getNode(pt, -1);
    }

    /**
     * @return context node
     */
    public AbstractGraphicsNode getNode(PointF pt, int type) {
        // A type of -1 matches any node type.
        if (type == -1 || type == getNodeType()) { 
            if (!isVisible())
                return null;
            return this.contains(pt) ? this : null;
        }
        return null;
    }

    /**
     * @return context node
     */
    public AbstractGraphicsNode getNodeExceptThat(PointF pt,int[] exceptType) { 
        // A node whose type is in exceptType is never returned, even when visible and hit.
        for(int i=0;i<exceptType.length;i++){
            if(exceptType[i] == this.getNodeType())
                return null;
        }
        if (!isVisible())
            return null;
        return this.contains(pt) ? this : null;
    }

    /**
     * Adds this node to nodes if it lies entirely within the area.
     */
    public void getNodesEntirelyInArea(RectF rc, ArrayList<AbstractGraphicsNode> nodes) {
        if (entirelyInArea(rc))
            nodes.add(this);
    }

    /**
     * Adds this node to nodes if it lies mostly within the area.
     */
    public void getNodesMostlyInArea(RectF rc, ArrayList<AbstractGraphicsNode> nodes) {
        if (mostlyInArea(rc))
            nodes.add(this);
    }

    /**
     * Adds this node to nodes if it intersects the region.
     */
    public void getIntersectingNodes(Region region, ArrayList<AbstractGraphicsNode> nodes) {
        if (intersects(region))
            nodes.add(this);
    }

    /**
     * @return return node type
     */
    public abstract int getNodeType();
    
    private Xfermode xfermode;

    /**
     * @return xfermode of this node
     */
    public Xfermode getXfermode() {
        return xfermode;
    }

    /**
     * @param xfermode
     *            set xfermode
     */
    public void setXfermode(Xfermode xfermode) {
        if (this.xfermode != xfermode) {
            this.xfermode = xfermode;
            markLocalDirty();
        }
    }

    protected void addSelfTo(ArrayList<AbstractGraphicsNode> ret) {
        ret.add(this);
    }

    /**
     * A single NodeEvent is reused for every start, so listeners must not keep it past the call.
     */
    public void fireGraphicsNodeChangeStarted(int type, int attr, AbstractGraphicsNode src) {
        if(changeEvent == null)
            changeEvent = new NodeEvent(this, 9800);
        changeEvent.setSource(src);
        changeEvent.setType(type);
        changeEvent.setAttribute(attr);
        fireGraphicsNodeChangeEvent(changeEvent);
    }

    public void fireGraphicsNodeChangeStarted(int attr) {
        fireGraphicsNodeChangeStarted(2, attr, null);
    }
    
    public void fireGraphicsNodeChangeStarted(int type, AbstractGraphicsNode src) {
        fireGraphicsNodeChangeStarted(type, 0, src);
    }

    /**
     * 9800 marks a change-started event; any other id is treated as completed.
     */
    public void fireGraphicsNodeChangeEvent(NodeEvent evt){
        RootNode rootNode = getRoot();
        if(rootNode != null) {
            List<NodeListener> listeners = rootNode.getListeners();
            if(listeners != null) {
                Iterator<NodeListener> it = listeners.iterator();
                // 9800 marks a change-started event, anything else a completed one
                if(evt.getEventId() != 9800) {
                    while(it.hasNext()) {
                        NodeListener listener = it.next();
                        listener.onNodeClosed(evt);
                    }
                } else {
                    while(it.hasNext()) {
                        NodeListener listener = it.next();
                        listener.onNodeOpened(evt);
                    }
                }
            }
        }
    }

    /**
     * Copies source, type and attribute from the last started event, so a started event must come
     * first or changeEvent is null.
     */
    public void fireGraphicsNodeChangeCompleted() {
        if(completedEvent == null) {
            completedEvent = new NodeEvent(this, 9801);
        }

        completedEvent.setSource(changeEvent.getSource());
        completedEvent.setType(changeEvent.getType());
        completedEvent.setAttribute(changeEvent.getAttribute());
        fireGraphicsNodeChangeEvent(completedEvent);
    }

    private Rect getTempRect(){
        if (tempRect == null) tempRect = new Rect();
        return tempRect;
    }

    private RectF getTempRectF(){
        if (tempRectF == null) tempRectF = new RectF();
        return tempRectF;
    }

    protected Region getTempRegion(){
        if(tempRegion == null) {
            tempRegion = new Region();
        }
        return tempRegion;
    }

}
