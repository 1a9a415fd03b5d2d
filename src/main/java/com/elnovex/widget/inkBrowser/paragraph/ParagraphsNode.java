/*
 * Keeps an ordered list of ParagraphNode children as one scrollable text model. updateLayout
 * stacks the children top to bottom, gives each its offsetY, and records the first and last child
 * that overlap the viewport set by setScrollOffset and the style height. paintContent draws only
 * that range, shifted up by the scroll offset, then lays ruled lines over it through
 * RuledLineDrawer. Editing methods split, merge and replace paragraphs by cutting and joining
 * their text and stroke editables; split and merge evict the changed paragraph from the shared
 * ParagraphCache. Adding or removing children sets the flag that isModified reports.
 */
package com.elnovex.widget.inkBrowser.paragraph;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.Editable;
import android.text.Layout;
import android.text.TextPaint;
import android.util.Log;

import com.elnovex.pennable.text.Paragraph;
import com.elnovex.pennable.text.ParagraphModel;
import com.elnovex.pennable.text.TextPosition;
import com.elnovex.util.HaltingThread;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;
import com.elnovex.widget.inkBrowser.node.ContainerNode;

import java.util.ArrayList;

public class ParagraphsNode extends ContainerNode implements ParagraphModel
{
    private static final String TAG = "ParagraphsNode";
	/**
	 * Supplies the paint, the viewport width and height, the bottom baseline used as line height,
	 * and the Layout built for each editable.
	 */
	TextStyle attributes = new TextStyle();
	/**
	 * Vertical scroll in content pixels, subtracted from each paragraph's offsetY when painting
	 * and compared against paragraph extents in updateLayout.
	 */
	private float scrollOffset;
	private RuledLineDrawer renderer = new RuledLineDrawer();
	private RectF bounds = new RectF();
	/**
	 * Set by add, remove and setEditable and returned by isModified; private, so only this class
	 * changes it.
	 */
	private boolean dirty = false;
	/**
	 * Ruled lines are skipped only when this is false and mode is 0; in any other mode they are
	 * drawn regardless.
	 */
	private boolean drawEnabled = true;
	private int mode = 1;
	/**
	 * First and last visible child indices from the latest updateLayout; -1 in startIndex means no
	 * child is visible.
	 */
	private int startIndex = 0;
	private int endIndex = -1;	

	
	public ParagraphsNode() 
	{
		// Registers this node with ParagraphCache as soon as it is built.
		ParagraphCache.attach(this);
	}

    TextPaint getTextPaint() 
    {
        return this.attributes == null ? null 
            : this.attributes.getPaint();
    }

    @Override
	public int getNodeType()
	{
		return 101;
	}

    public int getMode() 
    {
        return this.mode;
    }
    
    /**
     * Casts every child to ParagraphNode and adds up the lengths of their text editables, not the
     * stroke text.
     */
    public int getTextLength()
    {
        int length = 0;
        for (int i = 0; i < count; ++i)
        {
            ParagraphNode paragraphNode = (ParagraphNode) children[i];
            length += paragraphNode.getEditable().length();
        }
        return length;
    }
    
    public float getLineHeight()
    {
    	// The style's bottom baseline is the height of one ruled line.
    	return this.attributes.getBottomBaseline();
    }
    
    Layout layout(ParagraphEditable editable)
    {
        return this.attributes.createLayout(editable, true, editable.getEditMode());
    }
    
    /**
     * The bounds become a rectangle at the origin sized to the style's width and height, then the
     * node is marked for redraw.
     */
    public void setAttributes(TextStyle attr)
    {
        this.attributes = attr;
        if (this.attributes != null)
        {
        	this.bounds.set(0, 0, attr.getWidth(), attr.getHeight());
        }
        this.attributes.copyFrom(attr);
        refresh();
    }

    public void refresh()
    {
        // Goes through the inherited markDirty, which cannot touch the private modified flag
        // returned by isModified.
        this.markDirty();
    }

    public void setMode(int mode) 
	{
		// Each child gets the new mode and recomputes its bounds before being invalidated, so a
		// mode change redraws every paragraph.
		this.mode = mode;
		for (int i = 0; i < count; ++ i)
		{
	        ParagraphNode pn = (ParagraphNode) children[i];
	        pn.setDisplayMode(mode);
	        pn.updateBounds();
	        pn.invalidate();
		}
	}

	@Override
	public RectF getPrimitiveBounds()
	{
		return bounds;
	}
	
    // Lays the paragraphs out one below the other and records which ones are visible.
    @Override
    public void updateLayout()
    {
        float offsetY = 0;
        int startIndex = -1;
        int endIndex = -1;
        int layoutHeight = this.attributes.getHeight();
        
        for (int i = 0; i < count; ++ i)
        {
        	AbstractGraphicsNode node = children[i];
        	ParagraphNode pn = (ParagraphNode) node;
        	float paragraphHeight = pn.getLineHeight();
        	pn.setOffsetY(offsetY);
        	
            // Worked example: five paragraphs of height 40, scrollOffset 50 and layoutHeight 100.
            // Child 0 ends at 40 < 50 and is skipped. Child 1 ends at 80 and starts the range.
            // Children 2 and 3 start at 80 and 120, both at most 150. Child 4 starts at 160, so
            // the range is 1 to 3.
            if (startIndex == -1 
            		&& offsetY + paragraphHeight >= scrollOffset)
            {
                startIndex = i;
                endIndex = i;
            }
            
            if (startIndex != -1 && offsetY <= scrollOffset + layoutHeight)
            {
                endIndex = i;
            }
            offsetY += paragraphHeight;
        }
        
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        // The cache is told about the range even when it is -1, for example when there are no
        // children.
        ParagraphCache.getInstance().updateRange(scrollOffset, startIndex, endIndex);
    }
    
    @Override
    public boolean add(Object object)
    {
        // Each structural change sets the modified flag through markDIRTY.
        boolean flag = super.add(object);
        markDIRTY(null);
        return flag;
    }

    @Override
    public void add(int index, Object object)
    {
        super.add(index, object);
        markDIRTY(null);
    }

    @Override
    public Object remove(int index)
    {
        Object obj = super.remove(index);
        markDIRTY(null);
        return obj;
    }
	
	@Override
	public void paintContent(Canvas canvas)
	{
		float lineHeight = getLineHeight();
		// Uses the range stored by the last updateLayout, so layout must run after scrolling or
		// edits before painting.
		int startIndex = this.startIndex;
		int endIndex = this.endIndex;
		int layoutWidth = this.attributes.getWidth();
		int layoutHeight = this.attributes.getHeight();
		if (startIndex != -1)
		{
			final Paragraph[] paragraphs = new Paragraph[endIndex - startIndex + 1];
			for (int i = startIndex; i <= endIndex; ++ i)
			{
				// A halt stops painting midway and skips the ruled lines.
				if (HaltingThread.hasBeenHalted()) 
				{
					return;
				}
				AbstractGraphicsNode node = children[i];
				if (node != null)
				{
					ParagraphNode pn = (ParagraphNode) node;
					paragraphs[i - startIndex] = pn;
					canvas.save();
					// Each paragraph is drawn at its layout position minus the scroll offset,
					// inside save and restore, so translations do not build up.
					canvas.translate(0, pn.getOffsetY() - scrollOffset);
					node.paint(canvas);
					canvas.restore();
				}
			}
			
            if ((!drawEnabled && mode == 0) || paragraphs.length <= 0) 
            {
                return;
            }

			// Lines start at the top of the first visible paragraph. For example, offsetY 40 with
			// scroll 50 gives yOffset -10 and a line area height of 10 plus layoutHeight, so the
			// lines still reach the bottom of the viewport.
			float yOffset = paragraphs[0].getOffsetY() - scrollOffset; 
			canvas.save();
			canvas.translate(0, yOffset);
			renderer.drawLines(canvas, paragraphs, Math.abs(yOffset) + layoutHeight, lineHeight, layoutWidth);
			canvas.restore();
		} 
		else
        {
            if (!drawEnabled && mode == 0) 
            {
                 return;
            }
            // With no visible paragraph, lines cover the whole viewport height and no paragraph
            // data is passed.
            renderer.drawLines(canvas, null, layoutHeight, lineHeight, layoutWidth);
        }
	}

	@Override
	public Paragraph getParagraph(int index)
	{
		return (Paragraph)get(index);
	}
	
    @Override
    public void invalidate()
    {
        // Invalidates the whole node area rather than a single paragraph.
        super.invalidate(this.getPrimitiveBounds());
    }
	
    @Override
    public float getContentHeight()
    {
        // Sums the paragraph heights; a halt returns the partial sum.
        float height = 0;
        for (int i = 0; i < count; ++ i)
        {
        	if (HaltingThread.hasBeenHalted()) 
        	{
        		return height;
        	}
        	AbstractGraphicsNode node = children[i];
        	if (node != null)
        	{
        		ParagraphNode pn = (ParagraphNode) node;
        		height += pn.getLineHeight();
        	}
        }
        return height;
    }
    
    @Override
    public void setParagraphAt(int index, Paragraph paragraph)
    {
        // Inserts at the index instead of replacing, shifting later paragraphs down, then lays out
        // the new paragraph.
        add(index, paragraph);
        ParagraphNode pn = (ParagraphNode)paragraph;
        pn.relayout();
    }

    @Override
    public boolean splitParagraph(int paragraphIndex, int offset)
    {
        boolean result = false;
        ParagraphNode p = (ParagraphNode)getParagraph(paragraphIndex);
        // Example: a paragraph of length 10 split at 4 keeps characters 0 to 3, and a new
        // paragraph after it gets characters 4 to 9 from both the text and stroke editables. An
        // offset beyond the length returns false with no change.
        if (p != null && offset <= p.length()) {
            result = true;
            int plength = p.length();
            CharSequence subTextChar = p.getEditable().subSequence(offset, plength);
            CharSequence subStrokeChar = p.getStrokeText().subSequence(offset, plength);
            ParagraphEditable subTextEditable = null;
            ParagraphEditable subStrokeEditable = null;
            ParagraphNode subParagraph;
            // A sub-sequence that is not a ParagraphEditable is passed to the new paragraph as
            // null.
            if (subTextChar instanceof ParagraphEditable) 
            {
                subTextEditable = (ParagraphEditable)subTextChar;
            }
            
            if (subStrokeChar instanceof ParagraphEditable)
            {
                subStrokeEditable = (ParagraphEditable)subStrokeChar;
            }
            
            subParagraph = new ParagraphNode();
            subParagraph.setEditables(subTextEditable, subStrokeEditable);
            subParagraph.setDisplayMode(p.getDisplayMode());
            
            // The original paragraph leaves the cache before its tail is deleted, since its
            // content is about to change.
            ParagraphCache.getInstance().evict(p);
            
            p.getEditable().delete(offset, plength);
            p.getStrokeText().delete(offset, plength);
            
            setParagraphAt(paragraphIndex+1, subParagraph);
            invalidate();
        }
        return result;
    }

    @Override
	public Paragraph findParagraphAt(float x, float y, float scrollY)
	{
    	if(count == 0)
    	{
			return null;
		}
    	
		Paragraph result = null;
		// The test point is moved into content coordinates by adding the scroll offset; anything
		// above the first paragraph maps to it.
		float testYpos = y + scrollY;
		
        if (testYpos < 0) 
		{
            return (Paragraph)children[0];
        }
		
		int offset = 0;
		for (int i = 0; i < count; i++)
		{
			if (HaltingThread.hasBeenHalted())
			{
				return null;
			}
			
			AbstractGraphicsNode node = children[i];
			if (node != null)
			{
				ParagraphNode pn = (ParagraphNode) node;
				result = pn;
				// The bounds are strict, so a point exactly on a boundary or below all paragraphs
				// falls through and returns the last non-null child. For example, heights of 40
				// and a content y of 80 match no band. A halt returns null.
				if (testYpos > (offset) && 
					testYpos < (offset+pn.getLineHeight()))
				{
					return pn;
				}
				offset += pn.getLineHeight();
			}
		}
		
		return result;
	}
	
	public void markAllDirty()
	{
	    // Sets each child's own dirty flag; a halt can leave later children unmarked.
	    for (int i = 0; i < count; i++) 
        {
            if (HaltingThread.hasBeenHalted()) 
            {
                return;
            }
            AbstractGraphicsNode node = children[i];
            if (node != null) 
            {
                ParagraphNode pn = (ParagraphNode) node;
                pn.setDirty(true);
            }
        }
	}
	
	@Override
	public void addParagraph(Paragraph paragraph)
	{
        // Appends at the end and lays out the new paragraph at once.
        add(paragraph);
        ParagraphNode pn = (ParagraphNode)paragraph;
        pn.relayout();
	}

    @Override
    public boolean contains(Paragraph p1, Paragraph p2)
    {
        // Despite the name, this merges p2 into p1: p2's text and stroke text are appended to p1
        // and p2 is removed. A null p2 changes nothing and returns true. False comes only from a
        // null p1 with a non-null p2.
        boolean result = true;
        if (p2 != null) 
        {
            if (p1 == null) 
            {
                result = false;
            } 
            else 
            {
                ParagraphNode pn1 = (ParagraphNode)p1;
                ParagraphNode pn2 = (ParagraphNode)p2;
                
                Editable p2Editable = pn2.getEditable();
                if (p2Editable != null)
                {
                    pn1.getEditable().append(p2Editable);
                }
                
                p2Editable = pn2.getStrokeText();
                if (p2Editable != null) 
                {
                    pn1.getStrokeText().append(p2Editable);
                }
                
                remove(p2);
                if (p1 instanceof ParagraphNode)
                {
                    ((ParagraphNode)p1).updateBounds();
                }
                // p1 leaves the cache because its content grew.
                ParagraphCache.getInstance().evict(pn1);
                this.invalidate();
            }
        }
        return result;
    }
    
    @Override
	public void setScrollOffset(float scrollY)
	{
		// The scroll offset is used by layout and painting.
		scrollOffset = scrollY;
	}
	
	public float getScrollOffset()
	{
		return scrollOffset;
	}

    @Override
    public TextPosition replaceRangeWithText(Paragraph p1, int offset1,
            Paragraph p2, int offset2, Editable[] text)
    {
        int index = indexOf(p1);
        if (index == -1) 
        {
            throw new RuntimeException("can't find paragraph p1");
        }
        int index2 = indexOf(p2);
        if (index2 == -1) 
        {
            throw new RuntimeException("can't find paragraph p2");
        }
        int index3;
        // Removing at the same index each pass works because each removal shifts the next
        // paragraph into that slot; every paragraph from p1 to p2 is dropped.
        for (index3 = index; index3 <= index2; ++index3) 
        {
            this.remove(index);
        }
        
        ParagraphNode pn1 = (ParagraphNode)p1;
        ParagraphNode pn2 = (ParagraphNode)p2;
        
        int p2StrokeTextLength = pn2.getStrokeText().length();
        ArrayList<Editable> strokeEditableList = new ArrayList<Editable>();
        // The stroke and text editables are cut and rebuilt separately but in the same way: the
        // head of p1 before offset1 and the tail of p2 after offset2. An offset2 at or past the
        // end gives an empty tail.
        Editable eStart = (Editable) pn1.getStrokeText().subSequence(0, offset1);
        Editable eEnd = null;
        if (offset2 < p2StrokeTextLength) 
        {
            eEnd = (Editable) pn2.getStrokeText().subSequence(offset2, p2StrokeTextLength);
        } 
        else 
        {
            eEnd = new InkEditable();
        }
        
        // Only the stroke split's offset is returned to the caller; the text split's offset is
        // discarded.
        final int newOffset = splitContents(eStart, eEnd, text, strokeEditableList);
        
        int p2TextLength = pn2.getEditable().length();
        ArrayList<Editable> textEditableList = new ArrayList<Editable>();
        eStart = (Editable) pn1.getEditable().subSequence(0, offset1);
        eEnd = null;
        if (offset2 < p2TextLength) 
        {
            eEnd = (Editable) pn2.getEditable().subSequence(offset2, p2TextLength);
        } 
        else 
        {
            eEnd = new InkEditable();
        }
        splitContents(eStart, eEnd, text, textEditableList);

        // BranchNode spans are stripped from the new stroke editables and LeafNode spans from the
        // new text editables.
        removeSpans(strokeEditableList, Node2.BranchNode.class);
        removeSpans(textEditableList, Node2.LeafNode.class);
        
        if (strokeEditableList.size() != textEditableList.size()) 
        {
            Log.e(TAG, "replace strokeEditableList.size " + strokeEditableList.size() +
                    " != " + "textEditableList.size " + textEditableList.size());
            // When the two splits disagree in count, the new paragraphs get stroke text only.
            textEditableList = null;
        }
        
        Paragraph para = null;
        // Inserting at the same index in reverse order leaves the paragraphs in list order. para
        // is set on the first pass, so it is the last new paragraph, the one holding the tail.
        for (int i = strokeEditableList.size() - 1; i >= 0; -- i)
        {
            ParagraphNode p = new ParagraphNode();
            add(index, p);
            if (textEditableList != null) 
            {
                p.setEditables((ParagraphEditable)textEditableList.get(i), (ParagraphEditable)strokeEditableList.get(i));
            }
            else
            {
                p.setEditables(null, (ParagraphEditable)strokeEditableList.get(i));
            }
            p.setDisplayMode(mode);
            p.updateBounds();
            
            if (para == null)
            {
                para = p;
            }
        }
        // Layout runs again so the new paragraphs get offsets and the visible range covers them
        // before the redraw.
        updateLayout();
        invalidate();
        
        return new TextPosition(para, newOffset);
    }

    @Override
    public TextPosition deleteRange(Paragraph p1, int offset1,
            Paragraph p2, int offset2)
    {
        // With null text, the split just joins the head and tail, and the caret lands at the
        // head's length.
        return replaceRangeWithText(p1, offset1, p2, offset2, null);
    }

    @Override
    public TextPosition insertText(Paragraph p, int offset, Editable[] text)
    {
        // An empty range at the same paragraph and offset makes the replace a pure insertion.
        return replaceRangeWithText(p, offset, p, offset, text);
    }

    @Override
	public int indexOf(Paragraph p)
	{
    	return super.indexOf(p);
	}

	@Override
	public int getParagraphCount()
	{
		return count;
	}

	@Override
	public boolean isModified()
	{
	    return this.dirty;
	}

	@Override
	public void setEditable(boolean modified)
	{
	    // Sets the flag returned by isModified, whatever the method's name suggests.
	    this.dirty = modified;
	}

	public void notifyAttrChanged()
	{
		this.fireAttrChangedEvent(130);
	}

    void markDIRTY(ParagraphNode p)
    {
        // Only the modified flag changes here; add and remove call it after every structural
        // change.
        this.dirty = true;
    }

    @Override
    public int getFirstVisibleIndex()
    {
        // Both visible indices come from the latest updateLayout and are -1 when no paragraph is
        // visible.
        return startIndex;
    }

    @Override
    public int getLastVisibleIndex()
    {
        return endIndex;
    }

    /**
     * Builds one editable per content piece. The first piece goes after the head and the last is
     * followed by the tail. The result is the caret position just before the tail in the last
     * editable. Example: head "ab", one piece "XY", tail "ef" gives "abXYef" and offset 4.
     */
    private int splitContents(Editable eStart, Editable eEnd, Editable[] contents, ArrayList<Editable> editableList) 
    {
        int newOffset = 0;
        if (contents != null && contents.length > 0) 
        {
            if (contents.length == 1) 
            {
                Editable newStart = eStart.append(contents[0]);
                newOffset = newStart.length();
                newStart = newStart.append(eEnd);
                editableList.add(newStart);
            } 
            else if (contents.length == 2) 
            {
                Editable newStart = eStart.append(contents[0]);
                // Later pieces start from a zero-length range of eStart, so newOffset counts only
                // what the last piece holds before the tail is appended.
                Editable newEnd = ParagraphEditable.EditableFactory.create(eStart, 0, 0);
                newEnd.append(contents[1]);
                newOffset = newEnd.length();
                newEnd = newEnd.append(eEnd);
                editableList.add(newStart);
                editableList.add(newEnd);
            } 
            else 
            {
                Editable newStart = eStart.append(contents[0]);
                editableList.add(newStart);
                for (int i = 1; i < contents.length - 1; ++i) 
                {
                    Editable newMiddle = ParagraphEditable.EditableFactory.create(eStart, 0, 0);
                    newMiddle.append(contents[i]);
                    editableList.add(newMiddle);
                }
                newStart = ParagraphEditable.EditableFactory.create(eStart, 0, 0);
                newStart.append(contents[contents.length - 1]);
                newOffset = newStart.length();
                newStart = newStart.append(eEnd);
                editableList.add(newStart);
            }
        } 
        else
        {
            // Null or empty contents join head and tail into one editable, with the caret at the
            // old head length.
            newOffset = eStart.length();
            editableList.add(eStart.append(eEnd));
        }
        return newOffset;
    }

    private <T> void removeSpans(ArrayList<Editable> editableList, Class<T> type) 
    {
        // A null list is ignored; each remaining editable loses every span of the given type
        // across its whole length.
        if (editableList != null) 
        {
            for (Editable editable : editableList) 
            {
                T[] typeSpans = editable.getSpans(0, editable.length(), type);
                for (T span : typeSpans)
                {
                    editable.removeSpan(span);
                }
            }
        }
    }

    @Override
    public void removeParagraph(int index)
    {
        // An index in range removes that paragraph; others are ignored.
        if (index >= 0 && index < getParagraphCount()) 
        {
            remove(index);
        }
    }

    @Override
    public void setDrawRuledLines(boolean draw)
    {
        // Ruled lines are drawn in mode 0 only.
        this.drawEnabled = draw;
    }
}
