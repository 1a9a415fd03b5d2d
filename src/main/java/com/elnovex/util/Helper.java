/*
 * Geometry and serialization helpers for pen input: classifying a Stroke's flat x,y point array as
 * a tap, a delete mark or an insert caret, and ordering rectangles with a tolerance. It also maps
 * a point through a Matrix and performs Java object serialization to streams or byte arrays.
 * mostlyInArea and transform write into static scratch objects shared by every call.
 */
package com.elnovex.util;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.elnovex.pennable.content.ink.Stroke;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Comparator;

public class Helper {
    /**
     * Same units as the stroke coordinates; both box sides must stay under this for a tap.
     */
    static final float pointTouchTolerance = 15f;

    public static boolean isPointTouch(Stroke stroke) {
        float[] ps = stroke.getPoints();
        // Points are stored as consecutive x,y pairs.
        if (null == ps || ps.length < 1) return false;

        RectF r = new RectF();
        // The box starts as 1x1 at the first point and is grown by each later point. For example,
        // (100,100) then (108,112) gives width 8 and height 12, which counts as a tap.
        r.set(ps[0], ps[1], ps[0] + 1f, ps[1] + 1f);

        for (int i = 2; i < ps.length; i += 2)
            r.union(ps[i], ps[i + 1]);

        if (r.width() < pointTouchTolerance && r.height() < pointTouchTolerance)
            return true;

        return false;
    }

    public static boolean isDeleteSymbol(Stroke stroke) {
        float[] pts = stroke.getPoints();
        if (pts.length > 1) {
            // Tracks the bounding box of all points.
            float lm = pts[0]; // LeftMost
            float rm = pts[0]; // RightMost
            float lt = pts[1]; // TopMost
            float rt = pts[1]; // BottomMost
            float dx = 0;
            for (int i = 2; i < pts.length; i += 2) {
                lm = Math.min(lm, pts[i]);
                rm = Math.max(rm, pts[i]);
                lt = Math.min(lt, pts[i + 1]);
                rt = Math.max(rt, pts[i + 1]);
                dx += pts[i] - pts[i - 2];
                dx = Math.max(0, dx);
            }
            // A delete mark is either flat or dense. A box 120 wide and 40 tall gives a ratio of
            // 3, which counts as a delete mark. Density is array length over width: 80 floats
            // across width 40 give 2, above 1.5, with more than 70 floats.
            float dirX = rm - lm;
            float dirY = rt - lt;
            float density = pts.length / dirX;
            if ((dirX / dirY >= 1.732) || (density > 1.5 && pts.length > 70)) {
                return true;
            }
        }
        return false;
    }

    public static PointF isInsertSymbol(Stroke stroke) {
        float pts[] = stroke.getPoints();
        // Needs at least five points (ten floats).
        if (pts.length < 10) {
            return null;
        }

        // dirX is true when the stroke ends to the right of where it starts.
        boolean dirX = pts[0] - pts[pts.length - 2] < 0;
        float tolerate = 5f;
        float dx = 0;
        int maxYIndex = 1;
        int minYIndex = 1;
        float sumY = pts[1];
        for (int i = 2; i < pts.length; i += 2) {
            // Running horizontal progress rejects any backtrack of more than 5 against the
            // direction, and is clamped at 10 along it. Moving right at the clamp of 10, a step
            // back of 16 takes it to -6, which is below -5, so the result is null.
            dx += (pts[i] - pts[i - 2]);
            if (dirX) {
                if (dx < -tolerate) return null;
                if (dx > 10) dx = 10;
            } else {
                if (dx > tolerate) return null;
                if (dx < -10) dx = -10;
            }
            if (pts[maxYIndex] < pts[i + 1])
                maxYIndex = i + 1;
            if (pts[minYIndex] > pts[i + 1])
                minYIndex = i + 1;
            sumY += pts[i + 1];
        }
        // Mean y is sumY divided by the point count (length / 2): ten floats with sumY 500 give
        // 100.
        float midLine = 2 * sumY / pts.length;
        // If the start y is above the mean, both ends must be above it and the smallest y below
        // it; the result is that point's x with its y minus 10. The mirrored case returns the
        // point with the largest y. A start exactly on the mean yields null.
        if (pts[1] > midLine) {
            //两端y值大于均线、最小y值小于均线的插入符
            if (pts[pts.length - 1] > midLine && pts[minYIndex] < midLine) {
                return new PointF(pts[minYIndex - 1], pts[minYIndex] - 10);
            }
        } else if (pts[1] < midLine) {
            //两端y值小于均线、最大y值大于均线的插入符
            if (pts[pts.length - 1] < midLine && pts[maxYIndex] > midLine) {
                return new PointF(pts[maxYIndex - 1], pts[maxYIndex]);
            }
        }
        return null;
    }

    /**
     * Shared scratch rectangle, overwritten by each mostlyInArea call.
     */
    private static RectF scratchRect = new RectF();

    //area与source的交集大于source面积的一半则返回true
    public static boolean mostlyInArea(RectF area, RectF source) {
        RectF r = scratchRect;
        // setIntersect returns false when the rectangles do not overlap. For example, source 10x10
        // with an 8x7 overlap gives 56 × 2 = 112 > 100, so the result is true.
        return r.setIntersect(area, source) && (r.width() * r.height() * 2 > source.width() * source.height());
    }

    public static Comparator<RectF> getRectComparator(float tolerance) {
        final float _tolerance = tolerance;
        // Fixes the tolerance for every comparison this comparator makes.
        Comparator<RectF> com = new Comparator<RectF>() {
            @Override
            public int compare(RectF rect1, RectF rect2) {
                return Helper.compareTo(rect1, rect2, _tolerance);
            }
        };
        return com;
    }

    public static boolean equals(float first, float second, float tolerance) {
        // Strictly less than tolerance: with tolerance 2, 10 and 11.5 are equal but 10 and 12 are
        // not.
        return Math.abs(first - second) < tolerance;
    }

    public static boolean larger(float first, float second, float tolerance) {
        // Must exceed by more than tolerance: with tolerance 2, 13 is larger than 10 but 12 is
        // not.
        return first - second > tolerance;
    }

    public static boolean smaller(float first, float second, float tolerance) {
        return first - second < -tolerance;
    }

    public static boolean equals(RectF rect1, RectF rect2, float tolerance) {
        // All four edges must each be within tolerance.
        return Math.abs(rect1.left - rect2.left) < tolerance &&
                Math.abs(rect1.top - rect2.top) < tolerance &&
                Math.abs(rect1.right - rect2.right) < tolerance &&
                Math.abs(rect1.bottom - rect2.bottom) < tolerance;
    }

    public static int compareTo(RectF rect1, RectF rect2, float tolerance) {
        // Orders by top, then bottom, then left, each within tolerance. With tolerance 5, tops 100
        // and 103 count as equal, and bottoms 120 against 140 then give -1.
        if (smaller(rect1.top, rect2.top, tolerance)) return -1;
        if (equals(rect1.top, rect2.top, tolerance)) {
            if (smaller(rect1.bottom, rect2.bottom, tolerance)) return -1;
            if (equals(rect1.bottom, rect2.bottom, tolerance)) {
                if (smaller(rect1.left, rect2.left, tolerance)) return -1;
                if (equals(rect1.left, rect2.left, tolerance)) {
                    // When top, bottom and left all match, the right-edge difference is truncated
                    // to int, so differences under 1 give 0.
                    return (int) (rect1.right - rect2.right);
                }
            }
        }
        // Every remaining case returns 1, including when rect1 is larger by tolerance.
        return 1;
    }


    /**
     * Two-element buffer shared by every transform call.
     */
    private static float[] transformBuffer = new float[2];

    public static void transform(Matrix m, PointF src, PointF dst) {
        transformBuffer[0] = src.x;
        transformBuffer[1] = src.y;
        // src is read into the buffer before dst is written, so src and dst may be the same
        // object.
        m.mapPoints(transformBuffer);
        dst.x = transformBuffer[0];
        dst.y = transformBuffer[1];
    }

    public static void serialize(Serializable obj, OutputStream outputStream) {
        if (outputStream == null) {
            throw new IllegalArgumentException("The OutputStream must not be null");
        }
        ObjectOutputStream out = null;
        try {
            // stream closed in the finally
            out = new ObjectOutputStream(outputStream);
            // IOException is rethrown wrapped in RuntimeException. Closing the ObjectOutputStream
            // also closes the caller's stream, and close failures are ignored.
            out.writeObject(obj);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) { // NOPMD
            }
        }
    }

    public static byte[] serialize(Serializable obj) {
        // The 512-byte starting capacity grows as needed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
        serialize(obj, baos);
        return baos.toByteArray();
    }

    public static Object deserialize(InputStream inputStream) {
        if (inputStream == null) {
            throw new IllegalArgumentException("The InputStream must not be null");
        }
        ObjectInputStream in = null;
        try {
            // stream closed in the finally
            in = new ObjectInputStream(inputStream);
            // The caller must cast the result. ClassNotFoundException and IOException are both
            // wrapped in RuntimeException, and the caller's stream is closed in finally.
            return in.readObject();

        } catch (ClassNotFoundException ex) {
            throw new RuntimeException(ex);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) { // NOPMD
                // ignore close exception
            }
        }
    }

    public static Object deserialize(byte[] objectData) {
        if (objectData == null) {
            throw new IllegalArgumentException("The byte[] must not be null");
        }
        // Null is rejected before wrapping the bytes in a stream for the stream variant.
        ByteArrayInputStream bais = new ByteArrayInputStream(objectData);
        return deserialize(bais);
    }
}
