/*
 * Extends PennableLayout with text-box editing on the ink canvas. It can switch the active drawing
 * tool between a spanned-text shape and the plain stroke shape. On init it registers image and
 * text shape modules and a default selection listener. Its extended drawing attributes wrap the
 * base ones and pass text-style changes into the editor's style state, refreshing the selected
 * text line for padding and ascent changes. endEdit clears the selection and any text-line editing
 * before the parent's own handling, and setInk and enableAutoRecognize both call it first.
 */
package com.elnovex.pennable.widget;

import shared.common.text.query.errors.unsupported.UnsupportedTextQueryException;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.elnovex.pennable.content.ink.DrawingAttributes;
import com.elnovex.pennable.content.ink.DrawingAttributesEx;
import com.elnovex.pennable.content.ink.Ink;
import com.elnovex.pennable.content.ink.InkEx;
import com.elnovex.pennable.content.ink.impl.DrawingAttributesExImpl;
import com.elnovex.pennable.content.ink.impl.DrawingAttributesImpl;
import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.widget.editor.EditorContext;
import com.elnovex.widget.editor.selection.DefaultSelectionListener;
import com.elnovex.widget.selection.SelectionController;
import com.elnovex.widget.ink.ElementTool;
import com.elnovex.widget.ink.ImageShapeTool;
import com.elnovex.widget.ink.SpannedTextShape;
import com.elnovex.widget.ink.TextShapeEditor;
import com.elnovex.widget.inkBrowser.InkBrowser;
import com.elnovex.widget.inkBrowser.SVGBrowser;

public class InkEditor extends PennableLayout {
    public InkEditor(Context context) {
        super(context);
    }
    
    public InkEditor(Context context, AttributeSet attrs) {
        super(context,attrs);
    }
    
    public InkEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
    }

    public void enableAutoRecognize(boolean enable){
        // Ends any selection or text editing before the drawing tool is swapped.
        endEdit();
        ElementTool shapModule;
        if(enable) {
            SpannedTextShape std = getOrCreateTextShape();
            // With auto-recognition on, the text layer is refreshed before the text shape becomes
            // the drawing tool.
            std.updateTextLayer();
            shapModule = std;
        }else{
            shapModule = findShape(SupportedShape.Stroke);
        }
        inkCanvas.getEditor().getShapeManager().setDrawingShape(shapModule);
    }

    private SpannedTextShape getOrCreateTextShape(){
        // The module registered as SpannedText must be a SpannedTextShape, or this cast fails. A
        // new one is created and registered with the editor context only when none is found.
        SpannedTextShape shapeModule = (SpannedTextShape) findShape(SupportedShape.SpannedText);
        if(shapeModule == null){
            EditorContext context = inkCanvas.getEditor();
            SpannedTextShape textShapeModule = new SpannedTextShape(context);
            context.addModule(textShapeModule);
            shapeModule = textShapeModule;
        }
        return shapeModule;
    }

    @Override
    public void setInk(Ink ink) {
        endEdit();
        super.setInk(ink);
    }

    @Override
    public InkEx getInk() {
        // Ink is read through the SVG browser made in createBrowser.
        return browser.getInk();
    }

    @Override
    public DrawingAttributesEx getDrawingAttributes() {
        // Created lazily and always as DrawingAttributesExImpl, which bindDrawingAttributes relies
        // on when it casts the result.
        if (drawingAttributes2 == null) {
            drawingAttributes2 = new DrawingAttributesExImpl();
        }
        return (DrawingAttributesEx) drawingAttributes2;
    }

    public boolean isSelectionStatus(){
        if(inkCanvas != null) {
            SelectionController sel = inkCanvas.getSelectionManager();
            // True only when the canvas and its selection manager exist and at least one item is
            // selected.
            if (sel != null && sel.getSelectionCount() != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void endEdit() {
        if(inkCanvas != null) {
            if(inkCanvas.getSelectionManager() != null){
                inkCanvas.getSelectionManager().resetSelection();
            }

            if(inkCanvas.getEditor() != null){
                SpannedTextShape module = inkCanvas.getEditor().getSelectedLine();
                if(module != null){
                    module.setEditing(false);
                }
            }
        }
        super.endEdit();
    }

    public void setStrokeSelected(boolean selectedFlag){
        if(inkCanvas != null){
            {
                if(inkCanvas.getSelectionManager() == null){
                    return;
                }
                // Any current selection is cleared before the editable-selection mode changes.
                inkCanvas.getSelectionManager().resetSelection();
                inkCanvas.getSelectionManager().setEditableSelectionEnabled(selectedFlag);
            }
        }
    }

    public RectF[] queryTextArea(String text) {
        // Always throws; text-area queries are not available in this editor.
        throw new UnsupportedTextQueryException();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean init() {
        boolean inited = super.init();
        // Editing is switched on even when the parent's init fails. The extra modules and the
        // selection listener are added only when it succeeds.
        this.setEditable(true);

        if(inited){
            EditorContext context = inkCanvas.getEditor();
            ImageShapeTool imageShapeModule = new ImageShapeTool(context);
            context.addModule(imageShapeModule);

            TextShapeEditor t3TextShapeMoudle = new TextShapeEditor(context);
            context.addModule(t3TextShapeMoudle);

            SelectionController selection = inkCanvas.getSelectionManager();
            selection.addSelectionListener(new DefaultSelectionListener(selection));
        }
        return inited;
    }

    @Override
    protected void resetUndoHistory(InkObject ink){
        // Both undo-history reset and ink clearing refresh the selected text line's layer.
        refreshViewport();
    }

    @Override
    protected void onInkCleared(InkObject ink){
        refreshViewport();
    }

    protected void refreshViewport(){
        // Needs inkCanvas to be set, since it is used without a null check. Does nothing when no
        // text line is selected.
        SpannedTextShape std = inkCanvas.getEditor().getSelectedLine();
        if(std != null){
            std.updateTextLayer();
        }
    }

    private DrawingAttributes drawingAttributes2;

    @Override
    protected DrawingAttributes bindDrawingAttributes() {
        DrawingAttributesImpl attrsImpl = (DrawingAttributesImpl) super.bindDrawingAttributes();
        DrawingAttributesExImpl attrs = (DrawingAttributesExImpl) getDrawingAttributes();
        // The extended attributes wrap the base implementation created by the parent, so both
        // views share one set of base values.
        attrs.setDrawingAttributesImpl(attrsImpl);
        attrs.setMonitorEx(new DrawingAttributesExImpl.MonitorEx() {
            // The editor context is captured once, when the monitor is created, so inkCanvas must
            // already exist when attributes are bound.
            EditorContext shapeContext = inkCanvas.getEditor();

            @Override
            public void onTextSizeChanged(float textSize) {
                // Text size, line height and font family only update the style state. Padding and
                // ascent also redraw the selected line.
                shapeContext.getStyleState().setTextSize(textSize);
            }

            @Override
            public void onLineHeightChanged(float lineHeight) {
                shapeContext.getStyleState().setLineHeight(lineHeight);
            }

            @Override
            public void onFontFamilyName(String name) {
                shapeContext.getStyleState().setFontFamily(name);
            }

            @Override
            public void onPaddingChanged(float left, float top,
                                         float right, float bottom) {
                shapeContext.getStyleState().setBounds(left, top, right, bottom);
                refreshViewport();
            }

            @Override
            public void onFontAscent(float ascent) {
                shapeContext.getStyleState().setAscent(ascent);
                refreshViewport();
            }
        });

        return attrs;
    }

    @Override
    protected InkBrowser createBrowser() {
        return new SVGBrowser();
    }

    public void setTextBoxEditable(boolean editable){
        if(inkCanvas != null){
            // Used without a selection-manager null check, unlike the other selection methods
            // here.
            inkCanvas.getSelectionManager().setNodeSelectable(editable);
        }
    }

    public void setText(int left,int top,String text) {
        // This and the next two methods create the text shape module if it is missing, so they
        // also work before auto-recognition has been turned on.
        SpannedTextShape shape = getOrCreateTextShape();
        shape.insertText(left, top, text);
    }

    public void setSpannedTextVisiable(boolean visiable) {
        SpannedTextShape shape = getOrCreateTextShape();
        shape.setTextVisible(visiable);
    }

    public void clearText() {
        SpannedTextShape shape = getOrCreateTextShape();
        shape.clearTextLayer();
	}
}
