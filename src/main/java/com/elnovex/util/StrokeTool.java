/*
 * Wraps android.graphics.Stroke: each instance forwards to its own Stroke for width, pen tip,
 * pressure-sensitive points, path output and stroke data, while the static methods forward to
 * Stroke's path-data and path-conversion calls. Stroke data and path data travel as int values,
 * which newPathData, clearPathData and releasePathData take or return. makePath rebuilds a Path
 * from a stroke-data int through one shared static Stroke. The pen tip constants are values for
 * setPentip, and the verb constants name move, line, quadratic, cubic and close segments; nothing
 * in this class reads the verb constants.
 */
package com.elnovex.util;

import android.graphics.Path;
import android.graphics.Stroke;

public class StrokeTool {
    
    public static final int PEN_TIP_FOUNTAIN = 0x0000;

    public static final int PEN_TIP_BALLPOINT = 0x0001;
    
    public static final int kMove_Verb = 0;
    
    public static final int kLine_Verb = 1;
    
    public static final int kQuad_Verb = 2;
    
    public static final int kCubic_Verb = 3;
    
    public static final int kClose_Verb = 4;
    
    private Stroke stroke;
    
    /**
     * Used only by makePath, which sets its width and data on every call.
     */
    private static Stroke SHARED_STROKE = new Stroke();
    
    public StrokeTool() {
        this.stroke = new Stroke();
    }
    
    public StrokeTool(float width) {
        stroke = new Stroke(width);
    }
    
    public void setWidth(float width) {
        stroke.setWidth(width);
    }
    
    public void setPentip(int pentip) {
        stroke.setPentip(pentip);
    }
    
    /**
     * Each point carries a pressure alongside its coordinates.
     */
    public void moveTo(float x, float y, float pressure) {
        stroke.moveTo(x, y, pressure);
    }
    
    public void lineTo(float x, float y, float pressure) {
        stroke.lineTo(x, y, pressure);   
    }
    
    public void reset() {
        stroke.reset();
    }
    
    public void rewind() {
        stroke.rewind();
    }
    
    public boolean isEmpty() {
        return (stroke.isEmpty());
    }
    
    public void getPath(Path path) {
        stroke.getPath(path);
    }
    
    /**
     * The int returned here is what setStrokeData and makePath accept back.
     */
    public int getStrokeData() {
        return stroke.getStrokeData();
    }
    
    public void setStrokeData(int strokeData) {
        stroke.setStrokeData(strokeData);
    }
    
    public int getPointCount() {
        return stroke.getPointCount();
    }

    public float[] getPoints() {
        return stroke.getPoints();
    }
    
    public float[] getPressure() {
        return stroke.getPressure();
    }
    
    public static int newPathData() {
        return Stroke.newPathData();
    }
    
    public static void releasePathData(int pathData) {
        Stroke.releasePathData(pathData);
    }
    
    public static void clearPathData(int pathData) {
        Stroke.clearPathData(pathData);
    }
    
    public static void getPathData(Path path, int data) {
        Stroke.getPathData(path, data);
    }
    
    public static void setPathData(Path path, int data) {
        Stroke.setPathData(path, data);
    }
    
    public static float[] getPathPoints(Path path) {
        return Stroke.getPathPoints(path);
    }
    
    public static int getPathPointsCount(Path path) {
        return Stroke.getPathPointsCount(path);
    }
    
    public static float[] getPathPoints(Path path, float [] points) {
        return Stroke.getPathPoints(path, points);
    }

    public static byte[] getPathVerbs(Path path) {
        return Stroke.getPathVerbs(path);
    }
    
    public static int getPathVerbsCount(Path path) {
        return Stroke.getPathVerbsCount(path);
    }
    
    public static byte[] getPathVerbs(Path path, byte [] verbs) {
        return Stroke.getPathVerbs(path, verbs);
    }
    
    public static Path createPath(float [] points, byte [] verbs) {
        return Stroke.createPath(points, verbs);
    }
    
    /**
     * Start and end bounds for the points and verbs arrays are passed through unchanged.
     */
    public static Path createPath(float [] points, int intPointStart, int intPointEnd, byte [] verbs, int intVerbStart, int intVerbEnd) {
        return Stroke.createPath(points, intPointStart, intPointEnd, verbs, intVerbStart, intVerbEnd);
    }
    
    /**
     * Loads the data into the shared stroke, copies the result into a new Path and rewinds the
     * stroke so it keeps no points; there is no locking, so concurrent calls would share the same
     * stroke.
     */
    public static Path makePath(int strokeData, float width) {
        SHARED_STROKE.setWidth(width);
        SHARED_STROKE.setStrokeData(strokeData);
        Path path = new Path();
        SHARED_STROKE.getPath(path);
        SHARED_STROKE.rewind();
        return path;
    }
}
