/*
 * Declares an Android Editable that also has an edit mode, takes runs of strokes at an offset and
 * reports changes to a ParagraphListener. It also exposes its spans with their start and end
 * offsets. EditableFactory builds every instance as an InkEditable.
 */
package com.elnovex.widget.inkBrowser.paragraph;

import android.text.Editable;

import com.elnovex.pennable.text.TextRun;

import java.util.List;

public interface ParagraphEditable extends Editable
{
    abstract class EditableFactory
    {
        public static ParagraphEditable create()
        {
        	return new InkEditable();
        }
        
        public static ParagraphEditable create(CharSequence source)
        {
        	return new InkEditable(source);
        }

        /**
         * ParagraphsNode.splitContents calls this with start and end both 0 to get a fresh
         * editable from an existing one.
         */
        public static ParagraphEditable create(CharSequence source, int start, int end)
        {
        	return new InkEditable(source, start, end);
        }
    }
    
    int getEditMode();
    
    int applyStrokes(int offset, List<TextRun> runs, boolean isOverwrite);
    
    void setEditMode(int mode);
    
    void setListener(ParagraphListener listener);
    
    Object[] getAllSpans();
    
    int[] getStarts();
    
    int[] getEnds();
    
    public static interface ParagraphListener
    {
        public abstract void onChanged();
    }
}
