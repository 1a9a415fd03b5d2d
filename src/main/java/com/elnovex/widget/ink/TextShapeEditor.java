/*
 * Edits a text box node in place through an overlay text view placed over the canvas. A selection
 * listener starts editing when exactly one node accepted by onSelect is selected, and finishes
 * editing otherwise. startEditing creates the overlay on first use, hides the node's own drawing,
 * aligns the overlay with the node's transform and restores the caret. Each text change commits a
 * content action through getDirtyRegions().execute. Drags move or scale the overlay with matrices,
 * and ending a drag detaches the overlay and returns an unexecuted content action.
 */
package com.elnovex.widget.ink;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.elnovex.framework.R;
import com.elnovex.util.TypefaceUtil;
import com.elnovex.widget.editor.EditorContext;
import com.elnovex.widget.action.ActionList;
import com.elnovex.widget.action.EditAction;
import com.elnovex.widget.editor.canvas.LayerManager;
import com.elnovex.widget.selection.SelectionItem;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;
import com.elnovex.widget.inkBrowser.node.TextBoxNode;
import com.elnovex.widget.inkBrowser.node.TextBoxNode.TextContent;

import java.util.HashSet;

/**
 * 文本框编辑工具
 */

public class TextShapeEditor extends ElementTool {
    private static final int DEFAULT_STATE = 0;

    /**
     * Created by createEditor on the first startEditing and reused afterwards; it is added to the
     * editor view while editing and removed when editing ends.
     */
    private TransformLayout editorLayout;
    private SvgTextEditor textEditor;
    
    protected com.elnovex.widget.editor.canvas.CanvasView canvasElement;
    private com.elnovex.widget.selection.SelectionListener  selectionListener;
    /**
     * True only while editorLayout is attached to the editor, so the view is never added twice or
     * removed when it is absent.
     */
    private boolean editing = false;
    /**
     * Shared by the drag handlers; each setTranslate replaces its whole content, so no state
     * carries over between calls.
     */
    private Matrix matrix = new Matrix();
    
    protected float lastX;
    protected float lastY;
    
    private String pendingText; 
    /**
     * Holds the caret offset saved when a drag ends and restored by startEditing; -1 means no
     * saved offset, and finishEditing sets it back to -1.
     */
    private int cursorPosition = -1; //光标位置
    
    public TextShapeEditor(EditorContext editor){
        super(editor);
        name = "TextShape";
        registerSelectionListener();
    }
    
    private void registerSelectionListener(){
        // The listener is built once, but every call adds that instance to the selection
        // controller again.
        if (selectionListener == null){
            selectionListener = new com.elnovex.widget.selection.SelectionListener(){
                @Override
                public void onSelectionChanged(HashSet<AbstractGraphicsNode> elements){
                    // Editing starts only when exactly one node is selected and onSelect accepts
                    // it; two selected text boxes, or one node of another type, end editing
                    // instead.
                    boolean bEdit = true;
                    if (elements.size() != 1 || !TextShapeEditor.this.onSelect(elements.iterator().next()))
                        bEdit = false;
                    if (bEdit){
                        // finishEditing commits the previous box and clears editing, so
                        // startEditing below always attaches the overlay again and never takes its
                        // same-node early return.
                        finishEditing();
                        startEditing(elements.iterator().next());                        
                    } else{
                        finishEditing(); 
                    }
                }
            };
        }

        com.elnovex.widget.selection.SelectionController selection = editor.getSelectionManager();
        selection.addSelectionListener(selectionListener);
        
    }
    
    public void createEditor(){
        LayoutInflater factory = LayoutInflater.from(editor.getContext());        
        textEditor = null;
        editorLayout = null;
        
        editorLayout = (TransformLayout)factory.inflate(R.layout.eben_svg_text_editor, null);
        textEditor = (SvgTextEditor)editorLayout.findViewById(R.id.eben_text_editor);
        textEditor.setTextSize(20);
        textEditor.setLineSpacing(0.0f, 1.1f);
        textEditor.setTypeface(TypefaceUtil.getDefaultTypeface());
        textEditor.setPadding(12, 6, 0, 0);
        
        TextWatcher watcher = new TextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Every change commits its own history batch; changes made while no node is
                // attached are ignored, because commitContent returns on a null node.
                commitContent(textEditor.getTextNode());
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                
            }

            @Override
            public void afterTextChanged(Editable s) {
                
            }
            
        };
        
        textEditor.addTextChangedListener(watcher);
        
        editing = false;
    }

    @Override
    public boolean onSelect(AbstractGraphicsNode node) {
        // Accepts only nodes of type 2 and rejects null.
        return node != null && node.getNodeType() == 2;
    }
    
    /**
     * Wraps the content change in a one-action batch labelled updateLabel and passes it on without
     * a selection refresh. Execute resets the selection, sets mStatus to 1 and applies the
     * content, while undo only sets mStatus to 3. Returns the given node, or null if it was null.
     */
    protected TextBoxNode setTextContent(LayerManager canvas, TextBoxNode textElement,
            final TextContent textContent){
        
        if (textElement != null){
            final TextBoxNode textNode = textElement;
            Runnable executeRunnable = new Runnable() {
                @Override
                public void run() {
                    canvas.getSelectionManager().resetSelection();
                    textNode.mStatus = 1;
                    textNode.setTextContent(textContent);
                }
            };
            Runnable undoRunnable = new Runnable() {
                @Override
                public void run() {
                    textNode.mStatus = 3;
                }
            };

            HashSet<AbstractGraphicsNode> elements = new HashSet<AbstractGraphicsNode>();
            elements.add(textElement);
            EditAction undoRedoAction = ShapeUtils.createAction(updateLabel, executeRunnable,
                    undoRunnable, elements);
            ActionList actionlist = new ActionList(updateLabel, false);
            actionlist.add(undoRedoAction);
            canvas.getDirtyRegions().execute(actionlist, false);
        } else{
            textElement = null;
        }

        return textElement;
    }    

    @Override
    public boolean onTouchPointer(MotionEvent e, int flags){
        // Reports every pointer event as handled, while onTouch below reports plain touches as
        // unhandled.
        return true;
    }
    
    @Override
    public boolean onTouch(MotionEvent e) {
        return false;
    }

    @Override
    public int getKind() {
        return 3;
    }

    @Override
    public void dragItem(int type,
        HashSet<AbstractGraphicsNode> elements,
        com.elnovex.widget.selection.SelectionItem item,
        PointF firstPoint,
        PointF currentPoint){
        // Only the first node is used; an empty set makes iterator().next() throw.
        AbstractGraphicsNode element = elements.iterator().next();
        // A null item means the whole box is dragged, which is the case dragElements passes, so it
        // translates just like handle type 4.
        if (item == null){
            Matrix matrix = this.matrix;
            // The offset runs from the drag start rather than from the last step: a start of
            // (10,10) and a current point of (25,40) give (15,30), which replaces any earlier
            // translation.
            matrix.setTranslate(currentPoint.x - firstPoint.x,
                currentPoint.y - firstPoint.y);
            textEditor.applyMatrix(matrix);
        } else {
            switch(item.type){
            case 4: { // 平移
                Matrix matrix = this.matrix;
                matrix.setTranslate(currentPoint.x - firstPoint.x,
                    currentPoint.y - firstPoint.y);
                textEditor.applyMatrix(matrix);
                break;
            }
            // Handle types 5 and 6 resize through computeResizeMatrix; any other handle type
            // leaves the overlay unchanged.
            case 5:
            case 6: { // 缩放
                Matrix matrix = computeResizeMatrix(element, item, 
                    firstPoint, currentPoint);
                textEditor.applyMatrix(matrix);
                break;
            }
            default:
                break;
            }
        }
    }
    
    @Override
    public void dragElements(HashSet<AbstractGraphicsNode> elements, 
            PointF firstPoint, PointF currentPoint){
        dragItem(0, elements, null, firstPoint, currentPoint);
    }

    @Override
    public EditAction endItemDrag(int type,
        HashSet<AbstractGraphicsNode> elements,
        com.elnovex.widget.selection.SelectionItem item,
        PointF firstPoint,
        PointF lastPoint){
        // The caret is saved before the overlay is detached, so the next startEditing can put it
        // back.
        cursorPosition = textEditor.getSelectionStart();
        
        // The cast requires the dragged node to be a TextBoxNode.
        TextBoxNode element = (TextBoxNode)elements.iterator().next();
        RectF area = element.getGeometryBounds();

        editor.invalidateRegion(area);
        // After an active drag, the overlay drawable is added again with code 2 and an empty path,
        // and the node's own drawing is shown again.
        if (active){
            active = false;
            editor.addDrawable(2, overlay);
            overlay.setPath((Path)null);
            editor.getBrowser().showShapeNode(element, true);
        }
        
        // Detaches the editor without committing, unlike finishEditing, and keeps cursorPosition;
        // the text changes go into the returned action instead.
        if (textEditor != null && editing){
            textEditor.setTextNode((TextBoxNode)null);
            editor.removeView(editorLayout);
            textEditor.clearFocus();
            editing = false;
        }
        return createContentAction(element);
    }
    
    @Override
    public EditAction endDrag(HashSet<AbstractGraphicsNode> elements,
            PointF firstPoint,
            PointF currentPoint){
        return endItemDrag(0,elements, null,firstPoint, currentPoint);
    }
    
    @Override
    public void reset(){
        // Shows the node again and commits any unsaved text, but leaves the editor attached.
        refreshEditor();
    }
    
    @Override
    protected boolean hasAction(SelectionItem actionsItem) {
        return false;
    }
    
    @Override
    public void onFinish() {

    }
       
    private void startEditing(AbstractGraphicsNode element){
        // With the overlay already editing the same node, nothing changes, so the caret and
        // keyboard stay as they are.
        if (textEditor == null){
            createEditor();
        } else if (editing && textEditor.getTextNode() == element){
            return;
        } 
        
        // The overlay is attached only once; when the node changes while it is still attached,
        // refreshEditor commits the previous node's text first.
        if (!editing){
            editor.addView(editorLayout);
            editing = true;
        } else{
            refreshEditor();
        }
        
        // Hides the node's own drawing so that only the overlay text shows while editing.
        editor.getBrowser().showShapeNode(element, false);
        // The base matrix is the node's global transform and the transform is the view matrix,
        // which together place the overlay over the node on screen.
        editorLayout.setBaseMatrix(element.getGlobalTransform(false));
        editorLayout.setTransform(editor.viewMatrix);
        textEditor.setTextNode((TextBoxNode)element);
        textEditor.requestFocus();

        Editable text = textEditor.getText();
        // The saved caret is clamped to the new text, so a saved 12 on a 5-character text becomes
        // 5; values of 0 or -1 keep the editor's default selection.
        if (text.length() < cursorPosition){
            cursorPosition = text.length();
        }
        if (cursorPosition > 0){
            textEditor.setSelection(cursorPosition);
        }
        InputMethodManager imm =
            (InputMethodManager)editor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // If showSoftInput reports failure, the code falls back to toggling the keyboard from the
        // editor's window.
        if(!imm.showSoftInput(textEditor, 0))
        {
            imm.toggleSoftInputFromWindow(textEditor.getWindowToken(), 2, InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
    }
    
    private void refreshEditor(){
        editor.getBrowser().showShapeNode(textEditor.getTextNode(), true);
        // Commits only when the editor reports unsaved changes; createContentAction clears that
        // flag, so repeated calls add no duplicate history entries.
        if (textEditor.isModified()){
            commitContent(textEditor.getTextNode());
        }
    }
    
    private void finishEditing(){
        if (textEditor != null && editing){
            // Commits while the node is still attached, because after setTextNode(null)
            // commitContent would find no node.
            refreshEditor();
            
            InputMethodManager imm =
                (InputMethodManager)editor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textEditor.getWindowToken(), 0);
                       
            TextBoxNode node = textEditor.getTextNode();
            textEditor.setTextNode((TextBoxNode)null);
            editor.removeView(editorLayout);
            textEditor.clearFocus();
            editing = false;
            cursorPosition = -1;
            
            // A text box left with null or zero-length text is passed to updateShapeNode with code
            // 3.
            TextContent cotent = node.getContent();
            if (cotent.text == null || cotent.text.length() == 0){
                editor.getInk().updateShapeNode(node, 3);
            }
            
        }
    }
    
    private com.elnovex.widget.action.EditAction createContentAction(final TextBoxNode node){
        // The current content is taken from getContent before the editor's text is copied into a
        // fresh TextContent, so undo restores what the node held before this action.
        final TextContent originalContent = node.getContent();
        final TextContent newContent = new TextContent();
        textEditor.fillTextContent(newContent);
        // Clearing the modified flag keeps refreshEditor from committing the same text again.
        textEditor.setModified(false);
        
        Path oldShape = node.getShape();
        if (oldShape != null){
            // Copies the outline so that later changes made through the node's own path object do
            // not alter the saved outline.
            oldShape = new Path(oldShape);
        }
        final Path originalOutline = oldShape;
        final Path newOutline = textEditor.getTextOutline();

        Runnable executeRunnable = new Runnable(){
            @Override
            public void run() {
                RectF bound = node.getGlobalBounds();
                // Invalidates the old bounds, widened by 10 above and below, before the shape
                // changes; a box spanning y=100 to 140 is redrawn from 90 to 150.
                bound.set(node.getGlobalBounds());
                bound.inset(0, -10);
                editor.invalidateRegion(bound);
                node.setShape(newOutline);
                node.setTextContent(newContent);
                editor.getInk().updateShapeNode(node, 2);
            }
        };
        Runnable undoRunnable = new Runnable(){
            @Override
            public void run(){
                RectF bound = node.getGlobalBounds();
                bound.set(node.getGlobalBounds());
                bound.inset(0, -10);
                editor.invalidateRegion(bound);
                // When there was no earlier outline, the current shape is kept and only the
                // content is rolled back.
                if (originalOutline != null){
                    node.setShape(originalOutline);
                }
                
                node.setTextContent(originalContent);
                editor.getInk().updateShapeNode(node, 2);
            }
        };        
        HashSet<AbstractGraphicsNode> elements = new HashSet<AbstractGraphicsNode>();
        elements.add(node);
        EditAction undoRedoAction = ShapeUtils.createAction(updateLabel, executeRunnable,
                undoRunnable, elements);
        return undoRedoAction;
    }
    
    private void commitContent(TextBoxNode node){
        // With no node there is nothing to commit, which is the case when text changes while no
        // node is attached.
        if (node == null || editor == null) return;

        EditAction undoRedoAction = createContentAction(node);
        ActionList actionlist = new ActionList(updateLabel, false);
        actionlist.add(undoRedoAction);
        editor.getDirtyRegions().execute(actionlist, false);
    }
    
    @Override
    public HashSet<SelectionItem> collectItems(
        HashSet<AbstractGraphicsNode> selectNodes,
        int flags){
        // Handles are built from the first selected node only, using its transformed geometry
        // bounds.
        AbstractGraphicsNode element = selectNodes.iterator().next();
        RectF bounds = ShapeUtils.getTransformedGeometryBounds(editor, element);
        com.elnovex.widget.selection.SelectionHandleFactory resouces = editor.getSelectionManager().getOverlay();
        return resouces.createOuterHandles(editor, element, bounds);
    }
}
