/*
 * Hosts a pen-input canvas inside a FrameLayout. It pairs an InkBrowser, which owns the ink
 * document and draws it, with a LayerManager that owns the editor, the selection touch filter, the
 * drawing layers and the undo history. init runs from both onFinishInflate and onAttachedToWindow,
 * and creates each of the two at most once. setBrowser installs browserListener, which in turn
 * attaches inkUpdator to every new ink, so that nodes added to or removed from the ink become
 * undoable actions. onDraw paints the browser first and then the layers, using a viewport that the
 * layout and scroll observers keep current; non-empty ink survives state saving through
 * SavedState.
 */
package com.elnovex.pennable.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.elnovex.framework.R;
import com.elnovex.pennable.content.ink.DrawingAttributes;
import com.elnovex.pennable.content.ink.Ink;
import com.elnovex.pennable.content.ink.Renderer;
import com.elnovex.pennable.content.ink.UIResource;
import com.elnovex.pennable.content.ink.impl.DrawingAttributesImpl;
import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.pennable.content.ink.impl.RendererImpl;
import com.elnovex.util.Log;
import com.elnovex.util.TempCache;
import com.elnovex.widget.editor.EditorContext;
import com.elnovex.widget.editor.canvas.LayerManager;
import com.elnovex.widget.action.ActionList;
import com.elnovex.widget.action.EditAction;
import com.elnovex.widget.ink.ElementTool;
import com.elnovex.widget.ink.ImageShapeTool;
import com.elnovex.widget.ink.ShapeUtils;
import com.elnovex.widget.ink.SpannedTextShape;
import com.elnovex.widget.ink.StrokeShapeTool;
import com.elnovex.widget.ink.TextShapeEditor;
import com.elnovex.widget.inkBrowser.InkBrowser;
import com.elnovex.widget.inkBrowser.InkBrowserListener;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;
import com.elnovex.widget.selection.SelectionTouchListener;
import com.elnovex.widget.selection.TouchFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class PennableLayout extends FrameLayout {
    private static final String TAG = "PennableLayout";
    /**
     * Stays null until init runs. setInk and getRenderer dereference it without a check, so they
     * must only be called after init.
     */
    protected InkBrowser browser;
    /**
     * Created once by init and released and nulled by dispose. Most public methods check it for
     * null, but canUndo, canRedo, undo, redo, afterUndo and afterRedo dereference it directly, so
     * they require init first.
     */
    protected LayerManager inkCanvas;

    /**
     * Created lazily by getDrawingAttributes or bindDrawingAttributes. Its changes reach the
     * editor only after bindDrawingAttributes has attached a monitor.
     */
    private DrawingAttributes drawingAttributes;

    /** HandWriting event listener */
    private HandwritingEventListener handwritingListener;
    
    /** The onSizeChangeListener */
    private OnSizeChangedListener sizeChangedListener;
    
    /*编辑模式下，此时此刻的快照*/
    private TempCache tempCache = new TempCache();

    /**
     * Null means not registered with the ViewTreeObserver. Attach registers it and detach removes
     * it, so the null check stops a second registration.
     */
    private InnerGlobalLayoutListener globalLayoutListener = null;

    private InnerScrollChangedListener scrollChangedListener = null;

    /**
     * Filled by refreshViewport in view-local coordinates. While it is still empty, onDraw skips
     * the bitmap snapshot and draws the layers directly.
     */
    private Rect visibleRect = new Rect();
    
    /** When layout modified state changed, notify the outside */
    private OnModifiedListener modifiedListener;

    /**
     * Created on the first setOnHoverListener call and installed as the view's only hover listener
     * from then on.
     */
    private OnHoverListenerWrapper hoverListenerWrapper;
    /**
     * When false, onSaveInstanceState returns the plain super state and onRestoreInstanceState
     * ignores any SavedState contents.
     */
    protected boolean stateSaveEnabled = true;
    public PennableLayout(Context context) {
        super(context);
    }

    public PennableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PennableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void finalize() throws Throwable {
        if (inkCanvas != null) {
            inkCanvas.release();
            inkCanvas = null;
        }

        browser = null;
        super.finalize();
    }
    
    /** Basic initialization */
    public boolean init() {
        // Returns true only when this call created the LayerManager. A repeat call returns false
        // but still creates the browser if it is missing.
        boolean initialized = false;
        if (null == inkCanvas) {
            inkCanvas = new LayerManager(this);
            // The editor must exist before bindDrawingAttributes, because its monitor captures
            // inkCanvas.getEditor() at the moment it is created.
            inkCanvas.initEditor();
            bindDrawingAttributes();

            // FrameLayout skips onDraw by default; without this call neither the ink nor the
            // layers would ever be painted.
            setWillNotDraw(false);
            
            // Forwards a listener that was set before init, since setHandwritingEventListener only
            // forwards when inkCanvas already exists.
            inkCanvas.getEditor().setHandwritingListener(handwritingListener);
            initialized = true;
        }

        if (null == browser) {
            setBrowser(createBrowser());
        }
        try {
        	// Any exception while loading the text box background is swallowed, so init still
        	// completes and its return value is unchanged.
        	UIResource.setTextBoxBackgrouond(getContext().getResources().getDrawable(R.drawable.eben_text_box_bg));
        }catch (Exception e) {}
        return initialized;
    }

    public void setEditable(boolean editable) {
        if (inkCanvas != null) {
            // Editable state lives in the touch filter. Before init the call is ignored, and
            // isEditable reports false.
            TouchFilter touchFilter = inkCanvas.getSelectionManager().getTouchFilter();
            touchFilter.setEditable(editable);
        }
    }

    public boolean isEditable() {
        if (inkCanvas != null) {
            TouchFilter touchFilter = inkCanvas.getSelectionManager().getTouchFilter();
            return touchFilter.isEditable();
        }
        
        return false;
    }
    /**
     * Sets the working area of touch input. If <code>r</code> equals <code>null</code>, the bounds are first set to an unlimited range.
     */
    public void setWritableArea(RectF r) {
        if (inkCanvas != null) {
            TouchFilter touchFilter = inkCanvas.getSelectionManager().getTouchFilter();
            if(r == null) {
                touchFilter.setBounds(Float.MIN_VALUE, Float.MIN_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
            }
            touchFilter.setBounds(r);
        }
    }
    public RectF getWritableArea() {
        RectF writableArea;
        if (inkCanvas != null) {
            TouchFilter touchFilter = inkCanvas.getSelectionManager().getTouchFilter();
            // Returns whatever bounds the touch filter holds, or null before init.
            writableArea = touchFilter.getBounds();
        }
        else {
            writableArea = null;
        }
        return writableArea;
    }

    /** 释放该组件所占用的所有资源 */
    public void dispose() {
        // After dispose both fields are null, so a later init call builds a fresh LayerManager and
        // InkBrowser.
        if (inkCanvas != null) {
            inkCanvas.release();
            inkCanvas = null;
        }

        if (browser != null) {
            browser.dispose();
            browser = null;
        }
    }

    public Ink getInk() {
        return (browser == null) ? null : browser.getInk();
    }

    public DrawingAttributes getDrawingAttributes() {
        if (drawingAttributes == null) {
            drawingAttributes = new DrawingAttributesImpl();
        }

        return drawingAttributes;
    }

    public void setDrawingAttributes(DrawingAttributes newAttrs) {
        drawingAttributes = newAttrs;
        // Before init the attributes are only stored, and init binds them once the editor exists.
        if (inkCanvas != null) {
            bindDrawingAttributes();
        }
    }

    public void enableWritting(boolean enabled) {
        if (inkCanvas != null) {
            TouchFilter touchFilter = inkCanvas.getSelectionManager().getTouchFilter();
            touchFilter.setEnabled(enabled);
            // Turning writing off also ends any node edit in progress, so no half-edited shape
            // stays active.
            if (!enabled) {
                endEdit();
            }
        }
    }

    public boolean allowWritting() {
        if (inkCanvas != null) {
            TouchFilter touchFilter = inkCanvas.getSelectionManager().getTouchFilter();
            return touchFilter.isEnabled();
        }

        return false;
    }

    public void setInk(Ink ink) {
        browser.setInk(ink);
    }

    public Renderer getRenderer() {
        return browser.getRenderer();
    }

    public HandwritingEventListener getHandwritingEventListener() {
        return handwritingListener;
    }

    public void setHandwritingEventListener(HandwritingEventListener l) {
        // Setting the same listener again does nothing; if there is no editor yet, init forwards
        // the listener later.
        if (handwritingListener != l) {
            handwritingListener = l;
            if (inkCanvas != null) {
                inkCanvas.getEditor().setHandwritingListener(handwritingListener);
            }
        }
    }
    
    public void setOnHoverListener(View.OnHoverListener l) {
    	// Instead of replacing the hover listener, each call feeds the one shared wrapper. The
    	// wrapper keeps one SelectionTouchListener slot and one slot for everything else, so a
    	// second listener of the same kind replaces the first.
    	if( hoverListenerWrapper == null ) {
    		hoverListenerWrapper = new OnHoverListenerWrapper();
    		hoverListenerWrapper.addOnHoverListener(l);
    		super.setOnHoverListener(hoverListenerWrapper);
    	}else {
    		hoverListenerWrapper.addOnHoverListener(l);
    	}
    }
    /**
     * Set a OnSizeChangeListener
     * @see OnSizeChangedListener
     */
    public void setOnSizeChangeListener(OnSizeChangedListener l){
    	sizeChangedListener = l;
    }

    /**
     * Set a OnModifiedListener
     */
    public void setOnModifiedListener(OnModifiedListener l) {
        modifiedListener = l;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The browser content is drawn first so that the editor layers appear on top of it.
        if(browser != null) {
            browser.draw(canvas);
        }

        if (inkCanvas != null) {
            if(!inkCanvas.hasDrawables()) {
                return;
            }

            Canvas beCanvas = null;
            
            //如果硬件加速下,做一次快照
            if(canvas.isHardwareAccelerated() && !visibleRect.isEmpty()) {
                beCanvas = tempCache.prepareTempBitmap(visibleRect.width(), visibleRect.height());
            }
            
            if(beCanvas != null) {
                //硬件加速则只绘制快照部分
                beCanvas.save();
                // Shifting by minus left and minus top maps view point (0,200) to bitmap point
                // (0,0). The CLEAR fill wipes the previous frame, because the bitmap is reused
                // between draws.
                beCanvas.translate(-visibleRect.left, -visibleRect.top);
                beCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                inkCanvas.drawLayers(beCanvas);
                beCanvas.restore();

                canvas.save();
                // Moves the origin back to the visible rect, so the snapshot lands on the same
                // pixels it was drawn from.
                canvas.translate(visibleRect.left, visibleRect.top);
                canvas.drawBitmap(tempCache.getTempBitmap(), 0, 0, null);
                canvas.restore();
            } else {
                //直接绘制
                inkCanvas.drawLayers(canvas);
            }
        }
    }
    
    // Android在中断的时候会调用onSaveInstanceState方法,
    // 用于Activity在被销毁的时候保存相应的临时数据,
    // Activity在重新启动后, 会自动调用onRestoreInstanceState方法恢复之前保存的数据.
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        
        // Only non-empty ink is wrapped. Otherwise the plain super state is returned, and restore
        // falls through to the else branch.
        if(stateSaveEnabled && browser != null) {
            InkObject ink = browser.getInk();
            if(ink != null && ink.isEmpty() == false) {
                SavedState state = new SavedState(parcelable);
                Log.i(TAG, "onSaveInstanceState()");
                // The ink bytes, image buffer and text buffer are saved together, and restore
                // passes all three to a single load call.
                state.savedInk = ink.save();
                state.savedImageBuffer = ink.getImageBuffer();
                state.savedTextBuffer = ink.getTextBuffer();
                
                parcelable = state;
            }
        }
        
        return parcelable;
    }
    
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if((state instanceof SavedState) && stateSaveEnabled) {
            Log.i(TAG, "onRestoreInstanceState()");
            SavedState savedstate = (SavedState)state;
            // The superclass receives only the inner state that it produced itself, never the
            // SavedState wrapper.
            super.onRestoreInstanceState(savedstate.getSuperState());

            if (browser != null && savedstate.savedInk != null) {
                browser.getInk().load(savedstate.savedInk, savedstate.savedImageBuffer, savedstate.savedTextBuffer);
            }
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    public void setStoreSupported(boolean supported) {
        // Only true has an effect; passing false leaves the ink's current store setting unchanged.
        if(supported) {
            InkObject ink = (InkObject)getInk();
            if(ink != null) {
                ink.setStoreSupported(true);
            }
        }
    }

    public boolean canRedo() {
        // Undo and redo both query and drive the LayerManager's dirty-region history, which
        // inkUpdator fills.
        return inkCanvas.getDirtyRegions().canRedo();
    }

    public boolean canUndo() {
        return inkCanvas.getDirtyRegions().canUndo();
    }
    
    public void redo() {
        inkCanvas.getDirtyRegions().redo();
        // afterRedo and afterUndo put a still-selected line back into node-editing mode after the
        // history step.
        afterRedo();
    }

    public void undo() {
        inkCanvas.getDirtyRegions().undo();
        afterUndo();
    }

    private void refreshViewport() {
        if(browser == null) {
            return ;
        }

        // getLocalVisibleRect writes the visible part of this view in its own coordinates. The
        // browser gets that viewport, then the whole view is invalidated.
        getLocalVisibleRect(visibleRect);
        browser.setViewport(visibleRect);
        invalidate();
    }

    /*
     * 进入Window模式
     */
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // 在视图加入到Window的时候, 执行初始化
        init();
        
        ViewTreeObserver observer = getViewTreeObserver();
        
        if(globalLayoutListener == null) {
            globalLayoutListener = new InnerGlobalLayoutListener();
            observer.addOnGlobalLayoutListener(globalLayoutListener);
        }

        if(scrollChangedListener == null) {
            scrollChangedListener = new InnerScrollChangedListener();
            observer.addOnScrollChangedListener(scrollChangedListener);
        }
    }

    /*
     * 脱离Window模式
     */
    
    @Override
    protected void onDetachedFromWindow() {
        final ViewTreeObserver observer = getViewTreeObserver();
        
        if(globalLayoutListener != null) {
            // Nulling each listener after removal lets the next attach register a fresh instance.
            observer.removeGlobalOnLayoutListener(globalLayoutListener);
            globalLayoutListener = null;
        }

        if(scrollChangedListener != null) {
            observer.removeOnScrollChangedListener(scrollChangedListener);
            scrollChangedListener = null;
        }
        
        super.onDetachedFromWindow();
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // On the first layout that changes bounds, an unready browser gets a new document of the
        // layout size. For example, left 0, right 720, top 0, bottom 1280 gives 720x1280.
        if(changed && browser != null) {
            if(!browser.isReady()) {
                //初始化InkBrowser,此时需要视口的宽度,高度
                browser.newDocument(right - left, bottom - top);
            }
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        //接受所有Drawable的刷新请求
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (inkCanvas != null) {
            // The layer canvas follows the view size before the outside listener hears of the
            // change.
            inkCanvas.setCanvasSize2(w, h);
        }
        
        if(sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    public void updateLayout() {

    }

    public InkBrowser getBrowser() {
        return browser;
    }

    protected InkBrowser createBrowser() {
        // Subclasses can override this to supply their own browser, and init uses the result.
        return new InkBrowser();
    }

    /**
     * @see #getBrowser()
     * @see #createBrowser()
     */
    protected void setBrowser(InkBrowser browser) {
        if (this.browser != null) {
            // Unhooks the old browser so its events no longer reach this view.
            this.browser.setInkBrowserListener(null);
        }

        this.browser = browser;
        this.browser.setInkBrowserListener(browserListener);
        // Called only after the listener is installed, so any callbacks fired here reach
        // browserListener.
        this.browser.fireUpdate();
    }

    /**
     * Relays browser events into the LayerManager. It calls getInkCanvas() without a check, so
     * events must not arrive before init.
     */
    private InkBrowserListener browserListener = new InkBrowserListener() {
        @Override
        public void onRendererModified(InkBrowser ink) {
            getInkCanvas().updateViewTransform();
            getInkCanvas().getSelectionManager().refreshSelection(true);
        }
        
        @Override
        public void onInkChange(InkBrowser browser, InkObject oldInk, InkObject newInk) {
            getInkCanvas().updateInk();
            // The old ink loses the updator and the new ink gains it; the history is then reset so
            // that undo steps recorded on one ink never replay on another.
            if(oldInk != null) {
                oldInk.setUpdator(null);
            }
            newInk.setUpdator(inkUpdator);
            resetUndoHistory(newInk);
        }

        @Override
        public void onRendererChange(InkBrowser browser, RendererImpl oldRenderer,
                                     RendererImpl newRenderer) {
        }


        @Override
        public void invalidate(RectF dirtRect) {
            Rect rect = new Rect();
            // roundOut takes the enclosing integer rect, so (1.2, 3.7, 10.1, 20.0) becomes (1, 3,
            // 11, 20), and partly covered pixels are repainted.
            dirtRect.roundOut(rect);
            PennableLayout.this.invalidate(rect);
        }
    };

    /**
     * Turns node additions and removals on the ink into actions in the dirty-region history, so
     * they can be undone and redone.
     */
    private InkObject.Updator inkUpdator = new InkObject.Updator() {
        @Override
        public void addNodes(InkObject ink, Collection<AbstractGraphicsNode> shapes) {
            if (shapes.size() > 0) {
                // The copy keeps the node list fixed for both runnables and for the HashSet,
                // whatever happens later to the caller's collection.
                final ArrayList<AbstractGraphicsNode> nodes = new ArrayList<AbstractGraphicsNode>(shapes);
                
                //被添加的如果只有一个，则设置为被选中状态
                if (shapes.size() == 1) {
                    AbstractGraphicsNode node  = nodes.get(0);
                    if (node.isEditable()){
                        switch (node.getNodeType()) {
                        case 2:
                        case 3:
                            inkCanvas.getSelectionManager().selectElement(node, false, true);
                            inkCanvas.getSelectionManager().refreshSelection(true);
                            break;
                        }
                    }
                }
                
                // The execute step uses mode 1 and the undo step mode 3. removeNodes uses the
                // reverse pair, so undoing a removal replays the addition mode.
                Runnable executeRunnable = new Runnable() {
                    @Override
                    public void run() {
                        inkCanvas.getInk().updateShapeNodes(nodes, 1);
                    }
                };

                Runnable undoRunnable = new Runnable() {
                    @Override
                    public void run() {
                        inkCanvas.getInk().updateShapeNodes(nodes, 3);
                    }
                };
                
                HashSet<AbstractGraphicsNode> collect = new HashSet<AbstractGraphicsNode>(nodes);
                EditAction action = ShapeUtils.createAction("", executeRunnable, undoRunnable,collect);
                
                ActionList actionList = new ActionList("", false);
                actionList.add(action);
                inkCanvas.getDirtyRegions().execute(actionList,false);
            }
        }

        @Override
        public void removeNodes(InkObject ink, Collection<AbstractGraphicsNode> shapes) {
            if (shapes.size() > 0) {
                final ArrayList<AbstractGraphicsNode> nodes = new ArrayList<AbstractGraphicsNode>(shapes);
                
                 // Mirrors addNodes without the auto-selection, with execute and undo swapped.
                 Runnable executeRunnable = new Runnable() {
                     @Override
                     public void run() {
                         inkCanvas.getInk().updateShapeNodes(nodes, 3);
                     }
                 };
                 Runnable undoRunnable = new Runnable() {
                     @Override
                     public void run() {
                         inkCanvas.getInk().updateShapeNodes(nodes, 1);
                     }
                 };
                 HashSet<AbstractGraphicsNode> collect = new HashSet<AbstractGraphicsNode>(nodes);
                 EditAction action = ShapeUtils.createAction("", executeRunnable, undoRunnable,collect);
                 
                 ActionList actionList = new ActionList("", false);
                 actionList.add(action);
                 inkCanvas.getDirtyRegions().execute(actionList,false);
            }
        }

        @Override
        public void clear(InkObject ink) {
            // Any node edit is ended first. The shapes are then wiped and the history cleared, so
            // a clear cannot be undone; onInkCleared runs last.
            endEdit();
            //简单点,直接清空所有的Shape
            ink.updateShapeNodes(null, 0, true);
            inkCanvas.getDirtyRegions().clear();

            onInkCleared(ink);
        }
        
        @Override
        public void onLoad(InkObject ink) {
            // Loaded content starts with an empty history, so undo cannot step back into the ink
            // that was there before.
            resetUndoHistory(ink);
        }
    };
    
    protected void resetUndoHistory(InkObject ink) {
        if (inkCanvas != null) {
            // Clears the history and the layers together, and does nothing before init.
            inkCanvas.getDirtyRegions().clear();
            inkCanvas.clearLayers();
        }
    }
    
    /**
     * Empty hook for subclasses, called after the updator has cleared an ink.
     */
    protected void onInkCleared(InkObject ink) {
    }
    
    protected void afterUndo() {
        EditorContext editor = inkCanvas.getEditor();
        // Undo can restore a line selection; node editing is switched back on so the selected line
        // shows its editable state.
        if (editor != null && editor.hasLineSelection()) {//有线段被选中的话就进入节点编辑模式
            editor.getSelectedLine().setEditing(true);
        }
    }
    
    protected void afterRedo() {
        EditorContext editor = inkCanvas.getEditor();
        if (editor != null && editor.hasLineSelection()) {//有线段被选中的话就进入节点编辑模式
            editor.getSelectedLine().setEditing(true);
        }
    }
    
    @SuppressWarnings("unused")
    private class InnerGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        //当全局布局树改变时触发
        @Override
        public void onGlobalLayout() {
            // Hidden views skip viewport updates, so visibleRect keeps the last value it had while
            // shown.
            if (isShown() == false) return;
            refreshViewport();
        }
    }
    
    private class InnerScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {
        public void onScrollChanged() {
            if (isShown() == false) return;
            refreshViewport();
        }
    }
    
    /**
     * Triggered when item Modified changed
     */
    public static interface OnModifiedListener {
        void onModifeidChanged();
    }
    public void fireModifiedChange() {
    	// Does nothing when no OnModifiedListener is set.
    	if( modifiedListener != null ) {modifiedListener.onModifeidChanged();}
    }
    
    /**
     * 结束节点编辑
     */
    public void endEdit() {
        // Ends editing only once the editor exists and the browser has a document; otherwise there
        // is no drawing shape to end.
        if ((this.inkCanvas != null) && 
            (this.inkCanvas.getEditor() != null) &&
                this.inkCanvas.getBrowser().isReady()){
            this.inkCanvas.getEditor().getShapeManager().getDrawingShape().endEditing();
        }
    }
    public LayerManager getInkCanvas() { return inkCanvas; }

    /**
     * Holds at most two hover listeners and calls both for every event.
     */
    static class OnHoverListenerWrapper implements View.OnHoverListener{
    	View.OnHoverListener primaryListener = null;
    	View.OnHoverListener secondaryListener = null;
    	public boolean onHover(View v, MotionEvent event) {
    		boolean handle = false;
    		if(primaryListener != null) {
    			// The secondary listener is still called even when the primary one handles the
    			// event, and the result is true if either returns true.
    			handle = primaryListener.onHover(v, event);
    		}
    		if(secondaryListener != null) {
    			handle |= secondaryListener.onHover(v, event);
    		}
    		return handle;
    	}
    	public void addOnHoverListener(View.OnHoverListener l) {
    		// A SelectionTouchListener takes the primary slot and any other listener takes the
    		// secondary one, each replacing the slot's earlier value.
    		if(l instanceof SelectionTouchListener) {
    			primaryListener = l;
    		}else {
    			secondaryListener = l;
    		}
    	}
    }
    /**
     * 
     * SavedState(when configuration changed)
     */
    public static class SavedState extends View.BaseSavedState {
        /**
         * Ink bytes, image bytes and text are written and read in that order, each preceded by its
         * length.
         */
        byte[] savedInk = null;
        String savedTextBuffer = null;
        byte[] savedImageBuffer = null;
        
        public static final Parcelable.Creator<SavedState> CREATOR
        = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        
        private SavedState(Parcel in) {
            super(in);
            Log.i("PennableLayout", "SavedState()");
            
            // Reading mirrors writeToParcel. A zero ink length means nothing else follows, so the
            // image and text are read only when ink bytes exist.
            int length = in.readInt();
            if(length > 0) {
                savedInk = new byte[length];
                in.readByteArray(savedInk);
                
                length = in.readInt();
                if(length > 0) {
                    savedImageBuffer = new byte[length];
                    in.readByteArray(savedImageBuffer);
                }
                
                length = in.readInt();
                if(length > 0) {
                    // The text length is used only as a presence flag, because readString carries
                    // its own length.
                    savedTextBuffer = in.readString();
                }
            }
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // Null or empty ink writes a single 0 and nothing after it.
            int length = savedInk == null ? 0 : savedInk.length;
            
            out.writeInt(length);
            if(length > 0) {
                out.writeByteArray(savedInk, 0, savedInk.length);
                
                length = (savedImageBuffer == null ? 0 : savedImageBuffer.length);
                out.writeInt(length);
                
                if(length > 0) {
                    out.writeByteArray(savedImageBuffer, 0, length);
                }
                
                length = (savedTextBuffer == null ? 0 : savedTextBuffer.length());
                out.writeInt(length);
                
                if(length > 0) {
                    out.writeString(savedTextBuffer);
                }
            }
        }
        
        /**
         * Used by onSaveInstanceState to wrap the superclass state before the ink fields are
         * filled in.
         */
        SavedState(Parcelable superState) {
            super(superState);
        }
    }
    
    public interface OnSizeChangedListener {
        /**
         * 监听PennableLayout的Size发生变化(多处于再次Layout时)
         * @param w 当前size的宽度
         * @param h 当前size的高度
         * @param oldw 原始size的宽度
         * @param oldh 原始size的高度
         */
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }
    
    /**
     * Maps each shape kind to the tool class that findShape looks for among the editor modules.
     */
    enum SupportedShape{
    	Stroke(StrokeShapeTool.class),
    	TextBox(TextShapeEditor.class),
    	Image(ImageShapeTool.class),
    	SpannedText(SpannedTextShape.class);
    	private Class shapeClass;
    	SupportedShape(Class cls){
    		shapeClass = cls;
    	}
		public Class getShapeClass() {
			return shapeClass;
		}
    }
    ElementTool findShape(SupportedShape cls) {
    	if(inkCanvas != null && inkCanvas.getEditor() != null) {
    		Set<ElementTool> modules = inkCanvas.getEditor().getModules();
    		for(ElementTool module : modules) {
	    		// Requires an exact class match, so a subclass of the listed tool is not found.
	    		// The method returns null before init or when no module matches.
	    		if( module.getClass().equals(cls.getShapeClass())) {
	    			return module;
	    		}
    		}
    	}
    	return null;
    }
    
    protected DrawingAttributes bindDrawingAttributes() {
        if (drawingAttributes == null) {
            drawingAttributes = new DrawingAttributesImpl();
        }
        
        // The cast requires the attributes to be a DrawingAttributesImpl, whether created here or
        // passed to setDrawingAttributes.
        DrawingAttributesImpl attrImpl = (DrawingAttributesImpl)drawingAttributes;
        attrImpl.setMonitor(new DrawingAttributesImpl.Monitor() {
            // The editor is captured once when the monitor is created, which is why init calls
            // initEditor before binding.
            EditorContext editorContext = inkCanvas.getEditor();
            
            @Override
            public void onWidthChanged(float newWidth) {
                editorContext.getStyleState().setStrokeWidth(newWidth);
            }
            
            @Override
            public void onPenTipChanged(int newPenTip) {
            }
            
            @Override
            public void onHeightChanged(float newHeight) {
            }
            
            @Override
            public void onFlagsChanged(int newFlags) {
            }
            
            @Override
            public void onColorChanged(int newColor) {
                // One color change is applied to both the StrokeShape and SpannedTextShape keys,
                // while pen tip, height and flag changes are ignored.
                editorContext.getColorState().setColor("StrokeShape", newColor);
                editorContext.getColorState().setColor("SpannedTextShape", newColor);
            }
        });
        
        return attrImpl;
    }
    
}
