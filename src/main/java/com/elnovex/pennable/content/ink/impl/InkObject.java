/*
 * Keeps an ink document as a tree of graphics nodes: a DocumentCodec (an ISFDocumentBuilder when
 * dataFormat is 1, a HandDocumentBuilder otherwise) decodes bytes or a ReadableDocument into an
 * ElementNode, and NodeTreeBuilder converts that into the RootNode held in gvtTree, with the
 * shared BuildContext collecting strokes and nodes. Edits such as deleting strokes, inserting
 * images or text boxes and clearing go through an Updator, whose default routes them to
 * updateShapeNodes. That method attaches, updates or detaches nodes, assigns stroke ids, sets the
 * modified flag and reports stroke changes to the StrokesEventListener. Every replacement of
 * gvtTree is bracketed by GVTSwitchListener callbacks, and most reads and writes of the tree lock
 * on this object.
 */
package com.elnovex.pennable.content.ink.impl;

import shared.common.text.query.errors.unsupported.UnsupportedTextQueryException;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.Layout;

import com.elnovex.pennable.content.ink.Ink;
import com.elnovex.pennable.content.ink.InkEx;
import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.pennable.content.ink.Strokes;
import com.elnovex.pennable.content.ink.StrokesEventListener;
import com.elnovex.pennable.content.ink.StrokesGroup;
import com.elnovex.util.Helper;
import com.elnovex.util.LayoutUtil;
import com.elnovex.util.Log;
import com.elnovex.util.document.ReadableDocument;
import com.elnovex.util.document.WritableDocument;
import com.elnovex.widget.inkBrowser.codec.BuildContext;
import com.elnovex.widget.inkBrowser.codec.DefaultBridgeRegistrar;
import com.elnovex.widget.inkBrowser.codec.NodeTreeBuilder;
import com.elnovex.widget.inkBrowser.dom.DocumentCodec;
import com.elnovex.widget.inkBrowser.dom.ElementNode;
import com.elnovex.widget.inkBrowser.dom.Node;
import com.elnovex.widget.inkBrowser.hand.HandDocumentBuilder;
import com.elnovex.widget.inkBrowser.isf.ISFDocumentBuilder;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;
import com.elnovex.widget.inkBrowser.node.ContainerNode;
import com.elnovex.widget.inkBrowser.node.ImageNode;
import com.elnovex.widget.inkBrowser.node.PageNode;
import com.elnovex.widget.inkBrowser.node.PageView;
import com.elnovex.widget.inkBrowser.node.RootNode;
import com.elnovex.widget.inkBrowser.node.StrokeNode;
import com.elnovex.widget.inkBrowser.node.TextBoxNode;
import com.elnovex.widget.inkBrowser.node.TextNode;
import com.elnovex.widget.inkBrowser.node.TextStyleNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Several InkEx operations here (addStrokesAtRect, exportSVG, getStrokesStructure, both
 * extractStrokes) throw UnsupportedTextQueryException instead of doing work.
 */
public class InkObject implements InkEx {

    private static final String TAG = "InkObject";

    /**
     * Called just before and just after gvtTree is replaced in setDocument, newDocument and both
     * parse variants, so listeners can stop using the old tree and then pick up the new one.
     */
    public static interface GVTSwitchListener {
        void onSwitchStarted();
        void onSwitchCompleted();
    }
    /**
     * Action codes for updateShapeNodes and fireStrokesEvent; they are also stored in a node's
     * mStatus while it is applied, and listeners never see CLEAR_ALL_ACTION because it is reported
     * as DELETE_ACTION.
     */
    public static final int CLEAR_ALL_ACTION = 0;
    public static final int ADD_ACTION = 1;
    public static final int MODIFIED_ACTION = 2;
    public static final int DELETE_ACTION = 3;

    /**
     * Replaced by each document conversion, and null after dispose; isReady and isEmpty test it.
     */
    protected RootNode gvtTree;
    protected NodeTreeBuilder gvtBuilder;
    /**
     * Holds the decoded document, the stroke list, the node collection and the node-to-element
     * lookup used by getStrokes, setStoreSupported, serialize and exist; null after dispose.
     */
    protected BuildContext bridgeContext;
    private StrokesEventListener strokesEventListener;
    /**
     * Default Updator that applies each request straight to the given ink with notification turned
     * on, so listeners hear about it immediately.
     */
    public final Updator myUpdator = new Updator() {
        public void addNodes(InkObject ink, Collection<AbstractGraphicsNode> nodes) {
            ink.updateShapeNodes(nodes, ADD_ACTION, true);
        }

        public void removeNodes(InkObject ink, Collection<AbstractGraphicsNode> nodes) {
            ink.updateShapeNodes(nodes, DELETE_ACTION, true);
        }

        public void clear(InkObject ink) {
            ink.updateShapeNodes(null, CLEAR_ALL_ACTION, true);
        };

        // Left empty here; parse calls onLoad after every full load, so a replacement Updator can
        // react there.
        public void onLoad(InkObject ink) {}
    };
    /**
     * Lets a caller change how add, remove and clear requests from deleteStroke(s), insertImage,
     * insertTextBox and clear are carried out, for example by wrapping them; a replacement must
     * still end in updateShapeNodes or the tree never changes.
     */
    public static interface Updator {
        void addNodes(InkObject ink, Collection<AbstractGraphicsNode> nodes);
        void removeNodes(InkObject ink, Collection<AbstractGraphicsNode> nodes);
        void clear(InkObject ink);

        void onLoad(InkObject ink);
    }
    private Updator updator = null;
    public Updator getUpdator() {
        // Falls back to myUpdator while no replacement has been set, so the result is never null.
        return updator == null ? myUpdator : updator;
    }
    public void setUpdator(Updator u) {
        synchronized (this) {
            updator = u;
        }
    }

    /**
     * Created lazily by the first addGVTSwitchListener; while it is null the notify methods do
     * nothing.
     */
    private List<GVTSwitchListener> gvtSwitchListeners = null;
    /**
     * Listeners are called in registration order, on the thread that is replacing the tree.
     */
    private void notifySwitchStarted() {
        if (gvtSwitchListeners != null) {
            Iterator<GVTSwitchListener> iter = gvtSwitchListeners.iterator();
            while (iter.hasNext()) {
                iter.next().onSwitchStarted();
            }
        }
    }
    private void notifySwitchCompleted() {
        if (gvtSwitchListeners != null) {
            Iterator<GVTSwitchListener> iter = gvtSwitchListeners.iterator();
            while (iter.hasNext()) {
                iter.next().onSwitchCompleted();
            }
        }
    }
    public void addGVTSwitchListener(GVTSwitchListener l) {
        if (gvtSwitchListeners == null) {
            gvtSwitchListeners = new ArrayList<GVTSwitchListener>();
        }
        gvtSwitchListeners.add(l);
    }
    public void removeGVTSwitchListener(GVTSwitchListener l) {
        if (gvtSwitchListeners != null) {
            gvtSwitchListeners.remove(l);
        }
    }

    /**
     * Set by updateShapeNodes after each change and by refreshStrokeIds when loaded strokes need
     * new ids; only init and setModified clear it.
     */
    protected boolean modified = false;

    /**
     * Cached codec built lazily by getDocumentBuilder; setDataFormat drops it when the format
     * changes so the next use builds the matching type.
     */
    private DocumentCodec documentBuilder;
    /**
     * When non-null, resolveParent places every newly added node under this page regardless of its
     * type.
     */
    private PageNode fixedParentNode = null;
    /**
     * Selects the codec: 1 picks ISFDocumentBuilder, any other value HandDocumentBuilder;
     * getTextBuffer and getImageBuffer read the Hand builder only when it is 0.
     */
    private int dataFormat = 0;
    public InkObject() {
        init();
    }
    /**
     * Controls whether save(int) may run and is copied into every node's notify setting, both here
     * and again after each parse.
     */
    private boolean storeSupported = true;
    private static int sInstanceCount = 0;
    /**
     * Builds a fresh builder and context before resetDocument, because newDocument needs both to
     * convert; on the first call gvtTree is null so the new document is 0 by 0, while a later call
     * keeps the current content size.
     */
    public void init() {
        gvtBuilder = new NodeTreeBuilder();
        bridgeContext = new BuildContext();
        bridgeContext.setReadonly(false);
        bridgeContext.setExtension(new DefaultBridgeRegistrar());
        bridgeContext.setInk(this);
        modified = false;

        resetDocument();
    }

    public RootNode getGVTTree() {
        return gvtTree;
    }

    public BuildContext getBridgeContext() {
        return bridgeContext;
    }

    /**
     * The text layer is the BuildContext root node; it is null once the context has been disposed.
     */
    public TextStyleNode getTextLayerNode() {
        return bridgeContext != null ? bridgeContext.getRootNode() : null ;
    }

    public void setTextLayerNode(TextStyleNode layerNode) {
        if (bridgeContext != null) {
            bridgeContext.setRootNode(layerNode);
        }
    }

    public void addStrokesAtRect(Strokes strokes, RectF destRect) {
        throw new UnsupportedTextQueryException();
    }

    public Strokes createStrokes() {
        return new StrokesImpl(this);
    }

    /**
     * Scans every stored stroke against the id array, so the result follows the stored order, not
     * the order of ids: with strokes 2, 5 and 7 stored and ids {5, 2, 9}, it yields 2 then 5, and
     * 9 is ignored. The break adds a stroke once even if its id is repeated, and null is returned
     * after dispose.
     */
    public Strokes createStrokes(int[] ids) {
        StrokesImpl impl = null;
        if (bridgeContext == null) {
            impl = null;
        } else {
            ArrayList<Stroke> lists = new ArrayList<Stroke>();
            synchronized (this) {
                for (Stroke stk : bridgeContext.getStrokes()) {
                    int id = stk.getId();
                    for (int i = 0; i < ids.length; i++) {
                        if (id == ids[i]) {
                            lists.add(stk);
                            break;
                        }
                    }
                }
            }
            impl = new StrokesImpl(this, lists);
        }
        return impl;
    }


    /**
     * The stroke must also be an AbstractGraphicsNode; it travels in the shared tempNodes list,
     * which the next single-node call clears.
     */
    public void deleteStroke(Stroke stroke) {
        tempNodes.clear();
        tempNodes.add((AbstractGraphicsNode)stroke);
        getUpdator().removeNodes(this, tempNodes);
    }
    /**
     * When no tree is ready, getStrokes returns null and nothing is deleted.
     */
    public void deleteStrokes() {
        Strokes strokes = getStrokes();
        if (strokes != null) {
            deleteStrokes(strokes);
        }
    }


    /**
     * Each stroke's points are mapped through its global transform when it has one, giving
     * positions in document space rather than in the stroke's local space; every stored stroke
     * must be a StrokeImpl.
     */
    public List<float[]> getAllStrokePoints() {
        ArrayList<Stroke> strokeList = bridgeContext.getStrokes();
        ArrayList<float[]> ret = new ArrayList<float[]>();
        for (Stroke stk : strokeList) {
            StrokeImpl impl = (StrokeImpl)stk;
            float[] points = impl.getPoints();
            Matrix m = impl.getGlobalTransform(false);
            if (m != null) {
                m.mapPoints(points);
            }
            ret.add(points);
        }
        return ret;
    }

    /**
     * Copies the strokes into a new list rather than tempNodes, so a large selection does not
     * disturb other single-node calls.
     */
    public void deleteStrokes(Strokes strokes) {
        ArrayList<AbstractGraphicsNode> nodes = new ArrayList<AbstractGraphicsNode>();
        for (Stroke stroke : strokes.getStrokeData()) {
            nodes.add((AbstractGraphicsNode)stroke);
        }
        getUpdator().removeNodes(this, nodes);
    }

    /**
     * The bounds are read under the lock; when there is no tree or it reports none, an empty RectF
     * at 0,0 is returned, so callers never get null.
     */
    public RectF getBoundingBox() {
        RectF bounds = null;
        synchronized (this) {
            if (gvtTree != null) {
                bounds = gvtTree.getGlobalBounds();
            }
        }
        if (bounds == null) {
            bounds = new RectF();
        }
        return bounds;
    }

    @Override
    protected void finalize() throws Throwable {
        dispose();
        super.finalize();
    }

    /**
     * Clears the context and drops the tree and builders under the lock; afterwards isReady is
     * false, getStrokes and createStrokes(ids) return null and updateShapeNodes returns at once.
     */
    public void dispose() {
        synchronized (this) {
            if(bridgeContext != null) {
                bridgeContext.clear();
                bridgeContext = null;
            }

            documentBuilder = null;
            gvtBuilder = null;
            gvtTree = null;
            fixedParentNode = null;
            // pendingStrokes and the scratch lists are emptied but kept, as they are final-style
            // fields reused by later calls.
            pendingStrokes.getStrokeData().clear();
            tempNodes.clear();
            addedContents.clear();
        }
    }


    public void setModified(boolean m) {
        modified = m;
    }

    /**
     * Converts the given element with the existing context, between the switch callbacks, without
     * taking the lock.
     */
    public void setDocument(ElementNode doc) {
	    notifySwitchStarted();
        gvtTree = gvtBuilder.convertDocument(bridgeContext, doc);
        notifySwitchCompleted();
    }

    /**
     * The flag is stored even when the context is gone, and it is reapplied to the newly built
     * nodes after each parse.
     */
    public void setStoreSupported(boolean flag) {
        storeSupported = flag;
        if (bridgeContext != null) {
            Collection<AbstractGraphicsNode> nodes = bridgeContext.getNodes();
            for (AbstractGraphicsNode node : nodes) {
                node.setNotifyEnable(flag);
            }
        }
    }

    public boolean isModified() {
        return modified;
    }


    /**
     * True when there is no tree, no content page, or a content page with no children.
     */
    public boolean isEmpty() {
        return (gvtTree == null
                || gvtTree.getContent() == null
                || gvtTree.getContent().getChildCount() == 0);
    }

    public void load(byte[] data) {
        load(data, null, null);
    }

    /**
     * Decodes under the lock, then invalidates the whole tree (a null area) after releasing it.
     */
    public void load(byte[] data, byte[] imageBuffer, String text) {
        synchronized (this ) {
            loadBuffers(data, imageBuffer, text);
        }
        invalidate(null);
    }

    /**
     * Full load: section -1 and no root, so parse rebuilds the whole tree.
     */
    public void load(ReadableDocument reader) throws IOException, SAXException {
        parse(reader, -1, null);
    }

    /**
     * A non-null root makes parse decode incrementally into that node without rebuilding the tree;
     * the whole tree is invalidated afterwards either way.
     */
    public void load(ReadableDocument reader, int nSection, Node root) throws IOException, SAXException {
        synchronized (this ) {
            parse(reader, nSection, root);
        }
        invalidate(null);
    }

    public byte[] save() {
        return save(1);
    }

    /**
     * Bit 1 of options must be set: 1 or 3 serialise, while 2 or 0 throw; the storeSupported check
     * runs first, so with that flag off any options value throws a RuntimeException.
     */
    public byte[] save(int options) {
        if (!storeSupported) {
            throw new RuntimeException("mStoreSupported = false, can't save.");
        }

        if((options & 1) != 1) {
            throw new UnsupportedTextQueryException();
        }

        synchronized (this ) {
            return serialize();
        }
    }

    /**
     * Encodes the context's current document as the root, with section -1 as in a full load.
     */
    public void save(WritableDocument writer) throws IOException {
        save(writer, -1, bridgeContext.getDocument());
    }

    /**
     * Encodes under the lock and logs the elapsed milliseconds measured with the monotonic
     * elapsed-realtime clock.
     */
    public void save(WritableDocument writer, int nSection, Node root) {
        synchronized (this) {
            long startTime = SystemClock.elapsedRealtime();
            getDocumentBuilder().encodeNode(writer, nSection, root);
            long now = SystemClock.elapsedRealtime();
            Log.v(TAG, "serialize:" + (now - startTime) + "ms");
        }
    }

    public String exportSVG() {
        throw new UnsupportedTextQueryException();
    }

    /**
     * Paints the whole document at scale 1; an empty document gives the empty RectF and so a 1 by
     * 1 bitmap.
     */
    public Bitmap exportBitmap() {
        RectF rectF = getBoundingBox();
        return exportBitmap(rectF);
    }
    public Bitmap exportBitmap(RectF area) {
        return exportBitmap(area, 1f, 1f);
    }
    /**
     * Scales each axis separately, so the aspect ratio may change: a 200 by 100 document asked for
     * 400 by 400 gets scaleX 2 and scaleY 4.
     */
    public Bitmap exportBitmap(int width, int height) {
        RectF area = getBoundingBox();
        float scaleX = width / area.width();
        float scaleY = height / area.height();
        return exportBitmap(area, scaleX, scaleY);
    }
    /**
     * The output is one pixel larger than the scaled area, rounded: a 300.4 wide area at scale 1
     * gives round(301.4) = 301 pixels.
     */
    public Bitmap exportBitmap(RectF rectF, float scaleX, float scaleY) {

        int width = Math.round( rectF.width() * scaleX + 1);
        int height = Math.round( rectF.height() * scaleY + 1);

        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        Bitmap bitMap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitMap);
        // Marks the exported area dirty first so the tree repaints it in full rather than reusing
        // earlier state.
        gvtTree.invalidate(rectF);

        // FixedSize:1024 * 2048;
        if (width > 2048 || height > 2048) {
            // paint each part
            int paintWidth = width;
            int paintHeight = height;
            // Painting happens through a smaller tile bitmap: each axis over 2048 pixels uses
            // 1024-pixel tiles, the other keeps its full size. For 5000 by 1500, tiles are 1024 by
            // 1500 and columns start at 0, 1024, 2048, 3072 and 4096.
            if (width > 2048) {
                paintWidth = 1024;
            }
            if (height > 2048) {
                paintHeight = 1024;
            }
            // Exits only through the return or the rethrow: each OutOfMemoryError halves the
            // larger tile side (1024 by 1500 becomes 1024 by 750, then 512 by 750) and tries
            // again, giving up once both sides are under 100.
            while (true) { // escape by return
                try {
                    Bitmap paintBitmap = Bitmap.createBitmap(paintWidth, paintHeight, config);
                    Canvas canvas2 = new Canvas(paintBitmap);
                    // Because canvas calls compose in reverse, a document point maps to scale
                    // times its offset from the area's top-left, so the area's corner lands at
                    // pixel 0,0.
                    canvas2.translate(-rectF.left, -rectF.top);
                    canvas2.scale(scaleX, scaleY, rectF.left, rectF.top);
                    for (int i = 0; i < width; i += paintWidth) {
                        for (int j = 0; j < height; j += paintHeight) {
                            canvas2.save();
                            // This shift is applied before the scale, so dividing by the scale
                            // moves the drawing by exactly i and j output pixels, bringing that
                            // tile to the tile bitmap's origin.
                            canvas2.translate(-i/scaleX, -j/scaleY);
                            synchronized(this) {
                                gvtTree.paint(canvas2);
                            }
                            canvas2.restore();
                            // The tile is copied to its place in the full bitmap, then cleared to
                            // transparent so edge tiles that extend past the output do not carry
                            // over earlier pixels.
                            canvas.drawBitmap(paintBitmap, i, j, null);
                            // clear paintBitmap
                            canvas2.drawColor(0, PorterDuff.Mode.CLEAR);
                        }
                    }
                    return bitMap;
                } catch (OutOfMemoryError oome) {
                    // need to reduce size
                    if (paintWidth > paintHeight) {
                        paintWidth /= 2;
                    } else {
                        paintHeight /= 2;
                    }
                    if (paintWidth < 100 && paintHeight < 100) {
                        throw oome;
                    }
                }
            }
        } else {
            // paint directly
            canvas.translate(-rectF.left, -rectF.top);
            // Same mapping as the tiled path: the area's top-left goes to 0,0 and the content is
            // scaled about that corner.
            canvas.scale(scaleX, scaleY, rectF.left, rectF.top);
            synchronized (this) {
                gvtTree.paint(canvas);
            }
            return bitMap;
        }
    }

    /**
     * Paints only the given strokes at scale 1, with the bounding box grown by inset on every
     * side: a box 10 to 110 wide with inset 5 becomes 5 to 115, so 110 wide and 111 pixels. Each
     * stroke must be a StrokeNode, and the tree lock is not taken.
     */
    public Bitmap exportBitmap(Strokes strokes, int inset) {
        RectF area = strokes.getBoundingBox();
        area.left -= inset;
        area.right += inset;
        area.top -= inset;
        area.bottom += inset;
        int width = Math.round( area.width() + 1);
        int height = Math.round( area.height()) + 1;

        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        Bitmap bitMap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitMap);
        canvas.translate(-area.left, -area.top);
        List<Stroke> stks = strokes.getStrokeData();
        for (Stroke stk : stks) {
            StrokeNode node = (StrokeNode)stk;
            node.paint(canvas);
        }
        return bitMap;
    }

    public StrokesEventListener getStrokesEventListener() {
        return strokesEventListener;
    }


    public void setStrokesEventListener(StrokesEventListener listener) {
        this.strokesEventListener = listener;
    }


    /**
     * Null until a tree with a content page exists; otherwise wraps the context's stroke list.
     */
    public Strokes getStrokes() {
        StrokesImpl impl = null;
        if (!isReady()) {
            impl = null;
        } else {
            ArrayList<Stroke> strokeList = bridgeContext.getStrokes();
            impl = new StrokesImpl(this, strokeList);
        }
        return impl;
    }
    public StrokesGroup getStrokesStructure() {
        throw new UnsupportedTextQueryException();
    }
    /**
     * Rebuilds plain text from the text layer in child order: a line break is added when a node's
     * baseline y differs from the previous end point beyond the tolerance 2 passed to
     * Helper.equals, and the horizontal gap is turned into spaces by dividing by the font size and
     * truncating. With font size 20, a previous end at x 100 and a next baseline end at 165, (65 /
     * 20) gives 3 spaces.
     */
    public String exportText() {
        StringBuffer sb =  new StringBuffer();
        TextStyleNode tln = getTextLayerNode();
        if(tln != null){
            PointF prePoint = null;
            float textSize = tln.getFontSize();
            RectF textArea = tln.getPrimitiveBounds();
            for (AbstractGraphicsNode gn : tln.getChildren()) {
                if (gn instanceof TextNode) {
                    TextNode textNode = (TextNode) gn;
                    PointF lsp = textNode.getBaselineEnd();
                    if (prePoint != null && !Helper.equals(prePoint.y, lsp.y, 2)) {
                        sb.append('\n');
                        // After a line break the gap is measured from the text area's left edge,
                        // so leading indentation becomes spaces.
                        prePoint.x = textArea.left;
                    }
                    int space_num = 0;
                    if (prePoint != null) {
                        space_num = (int) ((lsp.x - prePoint.x) / textSize);
                    }
                    for (int i = 0; i < space_num; i++) {
                        sb.append(' ');
                    }
                    sb.append(textNode.getText().toString());
                    prePoint = textNode.getTextEnd();
                    // Clamping keeps a node that ends left of the text area from producing a
                    // negative gap for the next node.
                    prePoint.x =  Math.max(prePoint.x, textArea.left);
                }
            }
        }

        // Text boxes are appended after the text layer, each after a blank line, and only for
        // direct children of the content page whose node type is 2.
        PageView gNode = getGVTTree().getContent();
        List<AbstractGraphicsNode> childs = gNode.getChildren();
        for (AbstractGraphicsNode node : childs) {
            if (node.getNodeType() == 2) {
                TextBoxNode textNode = (TextBoxNode) node;
                sb.append("\n\n" + textNode.getContent().text);
            }
        }

        return sb.toString() ;
    }

    public Ink extractStrokes(Strokes strokes, int flags) {
        throw new UnsupportedTextQueryException();
    }

    public Ink extractStrokes(RectF rectF, int flags) {
        throw new UnsupportedTextQueryException();
    }

    /**
     * Does nothing after dispose, when gvtBuilder is null; otherwise builds an empty element from
     * the current codec and converts it at the given size under the lock.
     */
    public void newDocument(float width, float height) {
        if (gvtBuilder != null) {
            synchronized (this) {
                DocumentCodec documentBuilder = getDocumentBuilder();
                ElementNode doc = documentBuilder.createElement();
                notifySwitchStarted();
                gvtTree = gvtBuilder.convertDocumentWithSize(bridgeContext, doc, width, height);
                notifySwitchCompleted();
            }
        }
    }
    /**
     * Sets the content page's initial bounds, which resetDocument later reads to size the
     * replacement document after a clear.
     */
    public void setDocumentRectF(RectF r) {
        synchronized(this) {
            if (gvtTree != null) {
                gvtTree.getContent().setInitialBounds(r);
            }
        }
    }
    public RectF getDocumentRectF() {
        return gvtTree != null ? gvtTree.getContent().getInitialBounds() : null;
    }

    public void parse(ReadableDocument reader, int nSection, Node root) throws IOException, SAXException {
        parse(reader,nSection,root,false);
    }

    /**
     * Decodes under the lock; with a non-null root the result stays in that node and the method
     * returns before the tree is rebuilt, so refreshStrokeIds and onLoad do not run. A full load
     * rebuilds gvtTree, then assigns ids and calls onLoad outside the lock.
     */
    public void parse(ReadableDocument reader, int nSection, Node root, boolean exception) throws IOException, SAXException {
    	if(reader == null) {
    		throw new NullPointerException();
    	}
    	synchronized(this){
            long startTime = SystemClock.elapsedRealtime();
	    	DocumentCodec documentBuilder = getDocumentBuilder();
            ElementNode doc = null;

            try {
                doc = (ElementNode) documentBuilder.decodeNode(reader, nSection, root);

                // 指定root时为增量解析，解析后直接返回。
                if (root != null) {
                    return;
                }

            } catch (SAXException e) {
                // With exception true the SAXException reaches the caller; otherwise a full load
                // continues with an empty document.
                e.printStackTrace();
                if (exception) {
                    throw e;
                }

                // 增量解析时忽略异常；非增量解析失败时创建空的文档并继续执行。
                if (root != null) {
                    return;
                }
            }

            // A missing result, from a decode failure or a null return, is replaced by an empty
            // element so conversion always has input.
            if (doc == null) {
                doc = documentBuilder.createElement();
            }

	    	notifySwitchStarted();
	        gvtTree = gvtBuilder.convertDocument(bridgeContext, doc);
	        notifySwitchCompleted();

	        // The rebuilt nodes are new, so the stored flag has to be pushed into them again.
	        if(bridgeContext != null) {
	            setStoreSupported(storeSupported);
	        }
	        long now = SystemClock.elapsedRealtime();
            Log.v(TAG, "parse: "+ (now - startTime) + "ms");
    	}
        // Ids are fixed before onLoad so any Updator sees every stroke with a positive id.
        refreshStrokeIds();
        getUpdator().onLoad(this);
    }

    /**
     * Malformed input never throws: either a SAXException or an IOException yields an empty
     * document; only a null buffer raises NullPointerException.
     */
    public void parse(byte[] buffer) {
        if(buffer == null) {
            throw new NullPointerException();
        }
        synchronized(this){
            long startTime = SystemClock.elapsedRealtime();
            DocumentCodec documentBuilder = getDocumentBuilder();
            ElementNode doc;
            try{
                doc = documentBuilder.parse(buffer);
            }catch (SAXException e) {
                e.printStackTrace();
                doc = documentBuilder.createElement();
            }catch (IOException e) {
                e.printStackTrace();
                // 解析失败时创建新的空文档并继续执行。
                doc = documentBuilder.createElement();

            }
            notifySwitchStarted();
            gvtTree = gvtBuilder.convertDocument(bridgeContext, doc);
            notifySwitchCompleted();

            if(bridgeContext != null) {
                setStoreSupported(storeSupported);
            }
            long now = SystemClock.elapsedRealtime();
            Log.v(TAG, "parse: "+ (now - startTime) + "ms");
        }
        refreshStrokeIds();
        getUpdator().onLoad(this);
    }

    /**
     * For formats other than 1 the codec is cast to HandDocumentBuilder, and non-empty image and
     * text buffers are set on it before the stroke data is parsed; null or empty buffers are
     * skipped.
     */
    protected void loadBuffers(byte[] data, byte[] imageBuffer, String textBuffer) {
        if (dataFormat != 1) {
            HandDocumentBuilder documentBuilder = (HandDocumentBuilder) getDocumentBuilder();
            if (imageBuffer != null && imageBuffer.length > 0) {
                documentBuilder.setImage(imageBuffer);
            }

            if (textBuffer != null && textBuffer.length() > 0) {
                documentBuilder.setText(textBuffer);
            }
        }
        parse(data);
    }

    /**
     * Takes no lock itself; save(int) calls it inside one.
     */
    public byte[] serialize() {
        long startTime = SystemClock.elapsedRealtime();
        DocumentCodec documentBuilder = getDocumentBuilder();
        ElementNode doc = bridgeContext.getDocument();
        byte[] buffer= documentBuilder.serialize(doc);
        long now = SystemClock.elapsedRealtime();
        Log.v(TAG, "serialize:"+ (now - startTime) + "ms");
        return buffer;
    }

    public boolean isReady() {
        return (gvtTree != null && gvtTree.getContent() != null);
    }

    /**
     * Requires a tree with a content page, as checked by isReady.
     */
    public boolean isDocumentEmpty(){
        return gvtTree.getContent().isEmpty();
    }

    /**
     * Built on first use from the current dataFormat and cached until setDataFormat changes the
     * format or dispose drops it.
     */
    public DocumentCodec getDocumentBuilder() {
        if (documentBuilder == null) {
            if (dataFormat == 1) {
                documentBuilder = new ISFDocumentBuilder();
            } else {
                documentBuilder = new HandDocumentBuilder();
            }
        }
        return documentBuilder;
    }

    /**
     * True when the context maps the node to a document element.
     */
    public boolean exist(AbstractGraphicsNode node) {
        return bridgeContext.getElement(node) != null;
    }
    /**
     * A null area is passed through unchanged, which load uses to repaint everything.
     */
    public void invalidate(RectF area) {
        if(gvtTree != null) {
            gvtTree.invalidate(area);
        }
    }

    public void updateShapeNode(AbstractGraphicsNode node, int action)  {
        updateShapeNode(node, action, true);
    }
    /**
     * Wraps the node in the shared tempNodes list.
     */
    public void updateShapeNode(AbstractGraphicsNode node, int action, boolean notify)  {
        tempNodes.clear();
        tempNodes.add(node);
        updateShapeNodes(tempNodes, action, notify);
    }
    /**
     * Shared scratch list reused by every single-node call; each use clears it first, so a caller
     * must finish with it before making the next such call.
     */
    private ArrayList<AbstractGraphicsNode> tempNodes = new ArrayList<AbstractGraphicsNode>();
    public void updateShapeNodes(Collection<AbstractGraphicsNode> nodes, int action) {
        updateShapeNodes(nodes, action, true);
    }
    /**
     * 更新节点
     * @param nodes         目的节点
     * @param action        更新的方式：ADD_ACTION、MODIFIED_ACTION、DELETE_ACTION、CLEAR_ALL_ACTION
     * @param notify        是否要立即通知
     */
    public void updateShapeNodes(Collection<AbstractGraphicsNode> nodes, int action, boolean notify) {
        // Returns without effect and without notifying when there is no tree or context, or when a
        // non-clear action has no nodes.
        if (gvtTree == null
                || bridgeContext == null
                || (action != CLEAR_ALL_ACTION && (nodes == null || nodes.size() < 1))) {
            return;
        }

        Strokes updaeStrokes = null;
        switch (action) {
        // The old strokes and bounds are captured before resetDocument replaces the tree, then the
        // old area is invalidated on the new tree and the change is reported as a deletion.
        case CLEAR_ALL_ACTION:
            updaeStrokes = getStrokes();
            RectF dirtyRectF = getBoundingBox();
            resetDocument();
            gvtTree.invalidate(dirtyRectF);
            action = DELETE_ACTION;
            break;
        case DELETE_ACTION:
        case MODIFIED_ACTION:
        case ADD_ACTION:
            // Maps the action to the status each node carries through applyNodeStatus.
            int status = MODIFIED_ACTION;
            if (action == DELETE_ACTION) {
                status = DELETE_ACTION;
            } else if (action == ADD_ACTION){
                status = ADD_ACTION;
            }

            // pendingStrokes is refilled on each call and is the same object passed to listeners,
            // so they must not keep it past the callback; only StrokeImpl nodes are collected, and
            // only when notify is true.
            pendingStrokes.getStrokeData().clear();
            for (AbstractGraphicsNode node : nodes) {
                if (notify && node instanceof StrokeImpl) {
                    pendingStrokes.getStrokeData().add((Stroke)node);
                }
                node.mStatus = status;
                applyNodeStatus(node);
            }
            updaeStrokes = pendingStrokes;
            break;
        default:
            throw new RuntimeException("update ShapeNode fail,error action = " + action);
        }
        // The modified flag is set even when notification is off.
        setModified(true);
        if (notify && updaeStrokes != null) {
            fireStrokesEvent(updaeStrokes, action);
        }
    }

    /**
     * Reused stroke list behind every stroke event from updateShapeNodes.
     */
    private StrokesImpl pendingStrokes = new StrokesImpl(this);
    /**
     * Highest stroke id known; refreshStrokeIds recomputes it after a load and applyNodeStatus
     * increments it for each new id.
     */
    private int maxStrokeId = 0;

    /**
     * A fixed parent wins; otherwise text nodes go to the text layer and everything else to the
     * content page.
     */
    private ContainerNode resolveParent(AbstractGraphicsNode node) {
        return fixedParentNode != null ? fixedParentNode :
            node instanceof TextNode ? getTextLayerNode()
                : gvtTree.getContent();
    }

    /**
     * A stroke arriving with id -1 gets the next id: with maxStrokeId 7 it becomes 8, and the
     * counter stays at 8.
     */
    private void applyNodeStatus(final AbstractGraphicsNode node){
        if(node instanceof StrokeNode) {
            //如果新增加的笔迹id为-1，则为新增加的笔迹增加id
            StrokeNode sk = (StrokeNode) node;
            if(sk.getId() == -1) {
                sk.setId(++maxStrokeId);
            }
        }

        // New nodes have no parent yet, so one is resolved; modified and deleted nodes use the
        // parent they already have.
        ContainerNode parentNode = null;
        if (node.mStatus == ADD_ACTION) {
            parentNode = resolveParent(node);
        } else {
            parentNode = node.getParent();
        }

        switch (node.mStatus) {
        case ADD_ACTION:
            // A node with the bottom flag is inserted at index 0 of its parent; other nodes are
            // appended at the end.
            if (node.getBottomFlag()) {
                parentNode.add(0, node);
            } else {
                parentNode.add(node);
            }
            if (node instanceof ContainerNode) {
                ((ContainerNode)node).attachChildren();
            }
            node.invalidate();
            node.mStatus = 0;
            break;
        case MODIFIED_ACTION:
            // Bottom-flagged nodes are moved back to index 0 on every change; others are updated
            // in place unless their node type is 8, in which case they are only invalidated.
            if (node.getBottomFlag()) {
                parentNode.remove(node);
                parentNode.add(0, node);
            } else {
                if (node.getNodeType() != 8) {
                    parentNode.updateChild(node);
                    node.invalidate();
                } else {
                    node.invalidate();
                }
            }
            node.mStatus = 0;
            break;
        case DELETE_ACTION:
            // A node without a parent is only given the deleted status; otherwise its area is
            // invalidated before it is detached so it is still found in the tree.
            if (parentNode != null) {
                node.invalidate();
                parentNode.remove(node);
            }
            node.mStatus = 4;
            break;
        }
    }

    /*
     * 非HAND格式时返回空结果
     * (non-Javadoc)
     * @see com.elnovex.pennable.content.ink.InkEx#getTextBuffer()
     */
    public String getTextBuffer() {
        String s = null;
        if (dataFormat == 0) {
            HandDocumentBuilder documentBuilder = (HandDocumentBuilder) getDocumentBuilder();
            s = documentBuilder.getText();
        }
        return s ;
    }

    public byte[] getImageBuffer() {
        byte[] bs = null;
        if (dataFormat == 0) {
            HandDocumentBuilder documentBuilder = (HandDocumentBuilder) getDocumentBuilder();
            bs = documentBuilder.getImageBuffer();
        }
        return bs;
    }

    /**
     * The Updator call runs under the lock; the default clears through updateShapeNodes with
     * notification.
     */
    public void clear()  {
        synchronized(this) {
            getUpdator().clear(this);
        }
    }

    public void insertImage(Bitmap bitmap,RectF rectF) {
        insertImage(bitmap, rectF, true);
    }

    /**
     * The image is fitted to the rectangle and added through the Updator; without the bottom flag
     * the default appends it after existing nodes.
     */
    public void insertImage(Bitmap bitmap,RectF rectF, boolean editable) {
        ImageNode imageNode = new ImageNode();
        imageNode.setBitmap(bitmap);
        imageNode.fitToRect(rectF);
        imageNode.setEditable(editable);
        tempNodes.clear();
        tempNodes.add(imageNode);
        getUpdator().addNodes(this, tempNodes);
    }


    public void insertImage2Bottom(Bitmap bitmap, RectF rectF) {
        insertImage2Bottom(bitmap, rectF, true);
    }


    /**
     * The bottom flag makes applyNodeStatus insert the image at index 0 of the content page, and
     * keeps it there when it is later modified.
     */
    public void insertImage2Bottom(Bitmap bitmap, RectF rectF, boolean editable) {
        ImageNode imageNode = new ImageNode();
        imageNode.setBitmap(bitmap);
        imageNode.fitToRect(rectF);
        imageNode.setEditable(editable);
        imageNode.setBottomFlag(true);
        tempNodes.clear();
        tempNodes.add(imageNode);
        getUpdator().addNodes(this, tempNodes);
    }


    /**
     * When the text is non-empty it is laid out at size 20, line spacing 1.1, in a width of the
     * rectangle rounded up, and the node's shape is set from the outline of that layout placed at
     * the rectangle's top-left.
     */
    public void insertTextBox(String initString, RectF rect) {
        TextBoxNode pptTextNode = new TextBoxNode();
        TextBoxNode.TextContent textContent = new TextBoxNode.TextContent();
        textContent.text = initString;
        textContent.setArea(rect);
        pptTextNode.setTextContent(textContent);
        if (initString != null && initString.length() > 0) {
            Layout layout = LayoutUtil.makeLayout(initString, 20, (int)Math.ceil(rect.width()), 1.1f, 0, false);
            pptTextNode.setShape(LayoutUtil.getTextOutline(layout, rect.left, rect.top, (int) (rect.top)));
        }
        tempNodes.clear();
        tempNodes.add(pptTextNode);
        getUpdator().addNodes(this, tempNodes);
    }

    public void load(byte[] data, String text) {
        load(data, null, text);
    }

    /**
     * Skips when no listener is set or the list is empty; the id array matches the stroke order,
     * and any action outside add, modify and delete is ignored.
     */
    public void fireStrokesEvent(Strokes strokes, int action) {
        if (strokesEventListener != null && strokes.getStrokeData().size() > 0) {
            List<Stroke> stks = strokes.getStrokeData();
            int[] strokeIds = new int[stks.size()];
            for (int i = 0; i < strokeIds.length; i++) {
                strokeIds[i] = stks.get(i).getId();
            }
            switch(action) {
            case ADD_ACTION:
                strokesEventListener.onStrokesAdded(strokes, strokeIds);
                break;
            case MODIFIED_ACTION:
                strokesEventListener.onStrokesModified(strokes, strokeIds);
                break;
            case DELETE_ACTION:
                strokesEventListener.onStrokesDeleted(strokes, strokeIds);
                break;
            }
        }
    }

    /**
     * The replacement document keeps the current content page's initial size, or 0 by 0 when there
     * is no tree yet.
     */
    private void resetDocument() {
        float width = 0;
        float height = 0;
        if (gvtTree != null) {
            RectF r = gvtTree.getContent().getInitialBounds();
            width = r.width();
            height = r.height();
        }
        newDocument(width, height);
    }

    /**
     * A first pass finds the highest id and notes any -1; a second pass numbers those strokes
     * upward from the maximum. Ids 3, -1, 5, -1 become 3, 6, 5, 7, leave maxStrokeId at 7 and mark
     * the ink modified.
     */
    private void refreshStrokeIds() {
        ArrayList<Stroke> list = bridgeContext.getStrokes();
        maxStrokeId = 0;
        boolean updateOldData = false;
        for (Stroke sk : list) {
            int id = sk.getId();
            if (id > maxStrokeId) {
                maxStrokeId = id;
            } else if (id == -1) {
                modified = true;
                updateOldData = true;
            }
        }
        if (updateOldData) {// has old data without ids
            for (Stroke sk : list) {
                int id = sk.getId();
                if (id == -1) {
                    ((StrokeNode) sk).setId(++maxStrokeId);
                    modified = true;
                }
            }
        }
    }

    /**
     * Sorts the caller's pageRects array in place, then under the lock removes empty pages and
     * snaps each remaining page to the matching rectangle. Each top-level stroke is then placed in
     * the page whose rectangle mostly contains it, creating a page when none exists, and the
     * result is serialised through save().
     */
    public byte[] saveByPages(RectF[] pageRects) {
        Hashtable<RectF, PageNode> maps = new Hashtable<RectF, PageNode>();
        List<StrokeNode> collectStrokes = new ArrayList<StrokeNode>();
        Arrays.sort(pageRects, Helper.getRectComparator(3f));

        synchronized (this) {
            ContainerNode svgNodes = gvtTree.getContent();

            // Walking backwards lets empty pages be removed by index without skipping the next
            // child.
            for (int i = svgNodes.size() - 1;i >=0;i-- ) {
                AbstractGraphicsNode node = svgNodes.get(i);
                if (node instanceof PageNode) {
                    PageNode pn = (PageNode)node;
                    RectF pRect = pn.getRect();
                    if (pn.isEmpty()) {
                        svgNodes.remove(i);
                    } else {
                        int l = 0;
                        int r = pageRects.length - 1;
                        // Binary search by the top edge with tolerance 3, which relies on the sort
                        // just done; a page whose rectangle matches none in the array is left
                        // unchanged.
                        while (l <= r) {
                            int mid = (l+r)/2;
                            RectF itRect = pageRects[mid];
                            if (Helper.equals(pRect, itRect, 3f)) {
                                pn.setBounds(pageRects[mid]);
                                maps.put(pageRects[mid], pn);
                                break;
                            } else if (Helper.smaller(pRect.top, itRect.top, 3f)) {
                                r = mid -1;
                            } else {
                                l = mid + 1;
                            }
                        }
                    }
                } else if (node instanceof StrokeNode) {
                    collectStrokes.add((StrokeNode)node);
                }
            } //end for

            for (StrokeNode sk : collectStrokes) {
                int l = 0;
                int r = pageRects.length - 1;
                RectF skRect = sk.getGlobalBounds();

                while (l <= r) {
                    int mid = (l + r)/2;
                    RectF itRect = pageRects[mid];
                    if (Helper.mostlyInArea(itRect, skRect)) {
                        PageNode pn = maps.get(itRect);
                        if (pn == null) {
                            pn = new PageNode();
                            pn.setBounds(itRect);
                            // A new page is appended to the content page and recorded so later
                            // strokes in the same rectangle join it.
                            svgNodes.add(pn);
                            maps.put(itRect, pn);
                        }
                        pn.add(sk);
                        break;

                    } else if (Helper.smaller(skRect.top, itRect.top, 3f)) {
                        r = mid -1;
                    } else {
                        l = mid + 1;
                    }
                }
            }
        } // end synchronized

        return save();
    }


    /**
     * Setting the same format keeps the cached codec; a different one drops it so
     * getDocumentBuilder builds the matching type.
     */
    public void setDataFormat(int format) {
        if(dataFormat != format){
            dataFormat = format;
            documentBuilder = null;
        }
    }

    /**
     * Sources passed to addContentAtRect, kept until dispose clears the list.
     */
    private ArrayList<InkEx> addedContents = new ArrayList<InkEx>();

    /**
     *
     * @param data
     * @param destRect dest rect of data's boundingBox
     */
    public void addContentAtRect(InkEx data, RectF destRect) {
        // Empty or null sources and rectangles are ignored, as is adding an ink to itself.
        if (data == null || data.isEmpty() || destRect == null || destRect.isEmpty()) {
            return;
        }
        if (data == this) {
            return;
        }
        // The source must be an InkObject; its direct content children are moved in as they are.
        InkObject destInk = (InkObject) data;
        RootNode root = destInk.getGVTTree();
        if (root == null || root.getContent() == null) {
            throw new RuntimeException("target Ink data is disposed.");
        }
        RectF area = data.getBoundingBox();

        Matrix fillMatrix = new Matrix();
        // FILL scales each axis separately: a 100 by 50 source box placed into a 200 by 200
        // rectangle gets scaleX 2 and scaleY 4.
        fillMatrix.setRectToRect(area, destRect, Matrix.ScaleToFit.FILL);

        ArrayList<AbstractGraphicsNode> addNodes = new ArrayList<AbstractGraphicsNode>();
        for (AbstractGraphicsNode node : root.getContent().getChildren()) {
            // Strokes are rebound to this ink and given id -1 so applyNodeStatus numbers them
            // after this ink's highest id.
            if (node.getNodeType() == 0) {
                StrokeImpl ski = (StrokeImpl)node;
                ski.setInk(this);
                ski.setId(-1);
            }
            // Post-concatenation applies the fill after the node's own transform, so existing
            // placement is kept and then mapped into the target rectangle.
            Matrix transfer = node.getTransform();
            if(transfer == null){
                transfer = fillMatrix;
            }else{
                transfer.postConcat(fillMatrix);
            }
            node.setTransform(transfer);
            addNodes.add(node);
        }
        // Added with notification, so listeners see the strokes with their new ids.
        if (addNodes.size() > 0) {
            updateShapeNodes(addNodes, ADD_ACTION);
        }
        addedContents.add(data);
    }

    /**
     * Moves the source's content children that lie mostly inside srcRect, or all of them when
     * srcRect is null, offset by x and y. Strokes lose their ink binding and id, are deleted from
     * the source, then added here, and both inks are repainted in full.
     */
    public void addContentAt(InkEx data, RectF srcRect, int x, int y) {
    	if (data == null || data.isEmpty()) {
            return;
        }
    	InkObject destInk = (InkObject) data;
        RootNode root = destInk.getGVTTree();
        if (root == null || root.getContent() == null) {
            throw new RuntimeException("target Ink data is disposed.");
        }
        ArrayList<AbstractGraphicsNode> addNodes = new ArrayList<AbstractGraphicsNode>();

        for (AbstractGraphicsNode node : root.getContent().getChildren()) {
        	if (srcRect == null || node.mostlyInArea(srcRect)) {
        		if (node.getNodeType() == 0) {
                    StrokeImpl ski = (StrokeImpl)node;
                    ski.setInk(null);
                    ski.setId(-1);
                }
                Matrix transfer = node.getTransform();
                // A zero offset leaves transforms untouched; otherwise a missing transform is
                // created so the translation can be stored.
                if(x!=0 || y!=0){
                    if (transfer == null) {
                        transfer = new Matrix();
                    }
                    transfer.postTranslate(x, y);
                    node.setTransform(transfer);
                }

                addNodes.add(node);
        	}
        }

        if (addNodes.size() > 0) {
        	// Deleting first detaches each node from its parent in the source, which
        	// applyNodeStatus uses for deletions, before the add attaches it to a parent resolved
        	// in this ink.
        	destInk.updateShapeNodes(addNodes, DELETE_ACTION);
        	updateShapeNodes(addNodes, ADD_ACTION);
            destInk.invalidate(null);
            invalidate(null);
        }
    }
}
