/*
 * Builds ink objects, recognizers and stroke collections. It also derives new strokes by cutting
 * one stroke to a point range or by merging several strokes into one. Both stroke helpers cast to
 * StrokeImpl and decode its data into a platform Stroke that holds interleaved x,y points. They
 * then rebuild the geometry and wrap the resulting Path in a new StrokeImpl that carries the
 * source width and color.
 */
package com.elnovex.pennable.content.ink;

import android.graphics.Path;
import android.graphics.RectF;

import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.pennable.content.ink.impl.StrokeImpl;
import com.elnovex.pennable.content.ink.impl.StrokesImpl;
import com.elnovex.pennable.content.ink.impl.VORecognizer;

import java.util.ArrayList;
import java.util.List;

public abstract class InkFactory {
    /**
     * Returns a new instance of an Ink object.
     */
    public static Ink createInk() {
        return new InkObject();
    }

    /**
     * Returns a new instance of an Recognizer object.
     */
    public static Recognizer createRecognizer() {
        return new VORecognizer();
    }
    
    public static InkEx createInkEx() {
        // Returns the same InkObject type as createInk, typed as the extended interface.
        return new InkObject();
    }
    
    /**
     *  创建Strokes, 接受Stroke数组
     */
    public static Strokes newStrokes(ArrayList<Stroke> stks){
        // The collection is created with null as its first constructor argument.
        return new StrokesImpl(null, stks);
    }
    
    /**
     *  创建Strokes , 接受单个Stroke
     */
    public static Strokes newStrokes(Stroke stk){
        ArrayList<Stroke>stks = new ArrayList<Stroke>();
        stks.add(stk);
        return new StrokesImpl(null, stks);
    }
    
    /** 
     * 切割一笔，从指定点取到尾部
     */
    public static Stroke subStroke(Stroke stk , int beg){
        return subStroke(stk, beg, -1);
    }
    
    /** 
     * 切割一笔，指定首尾点
     */
    public static Stroke subStroke(Stroke stk , int beg , int end){
        StrokeImpl ski = (StrokeImpl) stk;
        android.graphics.Stroke stroke = new android.graphics.Stroke();
        stroke.setStrokeData(ski.getStrokeData());
        float[] pts = stroke.getPoints();
        float[] pressure =  stroke.getPressure();
        android.graphics.Stroke sub = new android.graphics.Stroke();
        Path path;
        sub.setWidth(ski.getStrokeWidth());
        
        // The point count is pts.length/2, and a negative or too-large end means up to the last
        // point. Example: 10 points, beg 3 and end -1 copy points 3 through 9.
        if(end < 0 || end > pts.length /2){
            end = pts.length /2;
        }
        
        // An empty range returns null instead of a stroke.
        if(beg >= end || beg == pts.length /2 ){
            return null;
        }
        
        float x = pts[beg * 2];
        float y = pts[beg * 2 + 1];
        // The first point starts the path; each later point extends it with its own pressure.
        sub.moveTo(x, y, pressure[beg]);
                
        for (int i = beg + 1; i < end; i++) {
            x = pts[i * 2];
            y = pts[i * 2 + 1];
            sub.lineTo(x, y , pressure[i]);
        }
        
        path = new Path();
        sub.getPath(path);
        RectF mTempRectF = new RectF();
        path.computeBounds(mTempRectF, false);
        
        StrokeImpl node = new StrokeImpl(path);
        node.setStrokeWidth(ski.getStrokeWidth());
        node.setStrokeColor(ski.getStrokeColor());
        node.setStrokeData(sub.getStrokeData(), false);
        
        return node;
    }
    
    /**
     *  合并Strokes里的笔，产生单独的一笔
     */
    public static Stroke mergerStorkes(Strokes stks){
        List<Stroke> ls= stks.getStrokeData();
        Stroke stroke;
        if(ls.size() > 1){
            //合并
            android.graphics.Stroke mergeStroke = new android.graphics.Stroke();
            android.graphics.Stroke stk = new android.graphics.Stroke();
            int count ;
            // Width and color come from the first stroke only. Each stroke's data is appended in
            // order, and only the last add call passes true.
            StrokeImpl fstroke = (StrokeImpl) ls.get(0);
            float width = fstroke.getStrokeWidth();
            int color = fstroke.getStrokeColor();
            mergeStroke.setWidth(width);
            
            count = ls.size();
            
            for (int i = 0; i < count; i++) {
                StrokeImpl strokeNode = (StrokeImpl) ls.get(i);
                stk.setStrokeData(strokeNode.getStrokeData());
                mergeStroke.add(stk, 0, -1, i + 1 == count);  
            }
            
            Path path;
            path = new Path();
            mergeStroke.getPath(path);
            RectF mTempRectF = new RectF();
            path.computeBounds(mTempRectF, false);
            
            StrokeImpl impl = new StrokeImpl(path);
            stroke = impl;
            impl.setStrokeWidth(width);
            impl.setStrokeColor(color);
            impl.setStrokeData(mergeStroke.getStrokeData() , true);
            
            return stroke;
            
        }else if(ls.size() == 1){
            // A single stroke is returned as is, not copied; an empty collection gives null.
            return ls.get(0);
        }  
        
        return null;
    }
}
