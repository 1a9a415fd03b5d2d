package com.elnovex.widget.inkBrowser.paragraph;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import com.elnovex.util.StrokeTool;
import com.elnovex.widget.inkBrowser.node.StrokeNode;

/**
 * Stroke Span
 * Draws a handwritten stroke in place of text, scaled to the distance between the baselines.
 */
public class StrokeSpan extends ReplacementSpan
{
    private static final String TAG = "WordSpan";
    private static final int PADDING = 4;
    private static final float BOLD_SCALE = 1.5f;
    private static final float ITALIC_ANGLE = (float)(Math.PI / 12);
    private static final float UNDERLINE_TOP = 6.3f;
    private static final float UNDERLINE_BOTTOM = 3.9f;
    private static final int DEFAULT_STROKE_SIZE = 44;
    private static final float TARGET_HEIGHT = 53;
    /**
     * A single static lock shared by every span, so path building is serialized across all
     * instances.
     */
    private static final Byte LOCK = (byte)1;

    // The stroke span is aligned with the bottom of line.
    public static final int ALIGN_BOTTOM = 0;
    
    // The span is aligned with the top of line.
    public static final int ALIGN_TOP = 1;

    /**
     * The stroke node this span was created from.
     */
    private StrokeNode sourceStroke;

    private int strokeData;
    private RectF bounds = new RectF();
    private float strokeWidth = 3f;
    private int color = Color.BLACK;
    private int strokeSize = DEFAULT_STROKE_SIZE;
    private boolean bold;
    private boolean italic;
    private boolean underline;
    private int alignment = ALIGN_BOTTOM;
    private float topBaseline = 0;
    private float bottomBaseline = 0;
    private float yOffset = 0;
    private Path path;
    private boolean dirty = true;
    
    
    /**
     * Constructor with stroke data.
     * @param strokeData The stroke data.
     */
    public StrokeSpan(int strokeData)
    {
        this.strokeData = strokeData;
    }
    
    /**
     * Constructor which clones the pre-constructed data and paint stuff.
     * @param ws The pre-constructed StrokeSpan.
     */
    public StrokeSpan(StrokeSpan ws)
    {
        // The path object is shared with the source span, not copied; bold, italic, underline,
        // size and alignment revert to defaults.
        this.sourceStroke = ws.sourceStroke;
        this.strokeData = ws.strokeData;
        this.topBaseline = ws.topBaseline;
        this.bottomBaseline = ws.bottomBaseline;
        this.yOffset = ws.yOffset;
        this.strokeWidth = ws.strokeWidth;
        this.path = ws.path;
        this.bounds.set(ws.bounds);
        this.color = ws.getColor();
    }
    
    /**
     * Constructor which uses ink to retrive stroke data.
     * @param stroke The target stroke.
     */
    public StrokeSpan(StrokeNode stroke)
    {
        this(stroke.getStrokeData());
        sourceStroke = stroke;
    }

    /**
     * Set the vertical alignment. Default value is {@link #ALIGN_BOTTOM}.
     * @param verticalAlignment The vertical alignment flag.
     * @see StrokeSpan#ALIGN_BOTTOM
     * @see StrokeSpan#ALIGN_TOP
     */
    public void setVerticalAlignment(int verticalAlignment)
    {
        if (this.alignment != verticalAlignment) 
        {
            this.alignment = verticalAlignment;
            this.dirty = true;
        }
    }   

    /**
     * Set the baselines.
     * @param topBaseline The top baseline in pixels.
     * @param bottomBaseline The bottom baseline in pixels.
     */
    public void setBaselines(float topBaseline, float bottomBaseline)
    {
        this.topBaseline = topBaseline;
        this.bottomBaseline = bottomBaseline;
        this.dirty = true;
        ensurePath();
    }
    
    public int getStrokeData()
    {
        return this.strokeData;
    }
    
    /**
     * Sets the stroke width. 
     * @param strokeWidth The new stroke width.
     */
    public void setStrokeWidth(float strokeWidth)
    {
        if (this.strokeWidth != strokeWidth)
        {
            this.strokeWidth = strokeWidth;
            this.dirty = true;
        }
    }

    /**
     * Sets bolden flag.
     * @param isBold The bolden flag. true means the stroke drawn bolden, otherwise non-bolden.
     */
    public void setBold(boolean isBold) 
    {
        if (this.bold != isBold) 
        {
            this.bold = isBold;
            this.dirty = true;
        }
    }
    
    /**
     * Sets italic flag.
     * @param isItalic The italic flag. true means the stroke drawn italic, otherwise non-italic.
     */
    public void setItalic(boolean isItalic)
    {
        if (this.italic != isItalic)
        {
            this.italic = isItalic;
            this.dirty = true;
        }
    }
    
    /**
     * Sets underline flag.
     * @param isUnderline The underline flag. true means the stroke drawn underline, otherwise non-underline.
     */
    public void setUnderline(boolean isUnderline)
    {
        // Underline is drawn at paint time and does not affect the path, so the dirty flag is left
        // alone.
        this.underline = isUnderline;
    }
    
    /**
     * Sets the color of stroke.
     * @param strokeColor The new color value.
     */
    public void setColor(int strokeColor)
    {
        this.color = strokeColor;
    }

    public int getColor() 
    {
        return color;
    }

    /**
     * Sets the stroke size.
     * @param size The new stroke size.
     */
    public void setStrokeSize(int size)
    {
        if (this.strokeSize != size) 
        {
            this.strokeSize = size;
            this.dirty = true;
        }
    }

    public RectF getBounds()
    {
        return bounds;
    }
    
    /**
     * Ensures path.
     */
    public void ensurePath()
    {
    	synchronized (LOCK)
		{
	        // Rebuilds when any geometry setter marked the span dirty; color and underline changes
	        // never trigger a rebuild.
	        if (path == null || dirty)
	        {
	            buildPath();
	        }
		}
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm)
    {
        ensurePath();
        
        if (fm != null)
        {
            paint.getFontMetricsInt(fm);
        }
        // The span's advance is the padded path width; font metrics come from the paint, so line
        // height is unaffected by the stroke.
        return (int)bounds.width();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, 
            int top, int y, int bottom, Paint paint)
    {
        RectF bound = getBounds();
        paint.setColor(color);
        
        canvas.save();
        if (this.alignment == ALIGN_TOP) 
        {
             // Shifting by -bound.left places the path's left padding at x.
             canvas.translate(x - bound.left, top);
        }
        else
        {
            // Bottom alignment places the bounds' bottom on the line bottom.
            canvas.translate(x - bound.left, bottom - bound.height());
        }
        canvas.drawPath(getPath(), paint);
        
        if (this.underline)
        {
            canvas.drawRect(bound.left, bound.bottom - UNDERLINE_TOP, bound.right, bound.bottom - UNDERLINE_BOTTOM, paint);
        }
        
        canvas.restore();
    }

    private float computeScale() 
    {
        // Scales the baseline gap to TARGET_HEIGHT, weighted by strokeSize over 44; gap 53 and
        // size 44 give 1.0, size 88 gives 2.0. Equal baselines give infinity.
        float scale = TARGET_HEIGHT / (bottomBaseline - topBaseline) * (strokeSize / (float)DEFAULT_STROKE_SIZE);
        return scale;
    }
    
    private Path getPath()
    {
        if (this.path == null) 
        {
            ensurePath();
        }
        return this.path;
    }
    
    private void buildPath()
    {
        float width = this.strokeWidth;
        if(bold)
        {
            width *= BOLD_SCALE;
        }
        
        float scale = computeScale();
        Path p = StrokeTool.makePath(strokeData, width);
		// Moves the top baseline to y=0 before scaling so scaling keeps the top line fixed.
		p.offset(0, -topBaseline);
		
		// A zero scale skips scaling and leaves the previous bounds unchanged.
		if(scale != 0)
		{
		    Matrix sm = new Matrix();
		    sm.setScale(scale, scale);
		    p.transform(sm);
		}
		
		if(italic)
		{
			RectF pathBounds = new RectF();
			p.computeBounds(pathBounds, true);
			float tx = pathBounds.height() * (float)Math.tan(ITALIC_ANGLE) * scale;
			
			Matrix m = new Matrix();
			m.setTranslate(tx, 0);
			// setSkew replaces the translation set on the line above, so only the skew is applied.
			m.setSkew(-ITALIC_ANGLE, 0);
			p.transform(m);
		}
			
		RectF pathBounds = new RectF();
		p.computeBounds(pathBounds, true);
		if(scale != 0)
		{
		    // Height spans the scaled baseline gap from 0, not the path height, so every stroke in
		    // a line occupies the same vertical box; horizontal padding is 4 px each side.
		    bounds.set(pathBounds.left - PADDING, 0,
		    		pathBounds.right + PADDING, (bottomBaseline - topBaseline) * scale);
		}
		
        this.path = p;
        dirty = false;
    }
}
