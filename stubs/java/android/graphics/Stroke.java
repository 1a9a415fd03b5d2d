// A stand-in for the Eben pen device's ROM class android.graphics.Stroke (not in android-all): pen strokes and their point data.
package android.graphics;

import java.util.HashMap;

/**
 * Stand-in for the Eben pen device's android.graphics.Stroke (a ROM class that android-all lacks).
 * The device keeps point data in native buffers addressed by int handles; here the handles are
 * keys into a Java table. Stroke data holds the pen points (x, y pairs), their pressures and one
 * verb per point (a moveTo starts a new part); path data holds a path's points and verbs
 * (kMove 0, kLine 1, kQuad 2, kCubic 3, kClose 4). getPath gives the filled outline of the
 * stroke at its width. offsetPathData stands in for the native offset of the "handparser"
 * library (domImpl.Parser).
 */
public class Stroke {

    private static final class Data {
        float[] points = new float[32];
        float[] pressure = new float[16];
        byte[] verbs = new byte[16];
        int pointCount;
        int verbCount;
        boolean hasPressure = true;

        void addPoint(float x, float y, float p, int verb) {
            if (pointCount * 2 + 2 > points.length) {
                float[] np = new float[points.length * 2];
                System.arraycopy(points, 0, np, 0, pointCount * 2);
                points = np;
                float[] npr = new float[pressure.length * 2];
                System.arraycopy(pressure, 0, npr, 0, pointCount);
                pressure = npr;
            }
            points[pointCount * 2] = x;
            points[pointCount * 2 + 1] = y;
            pressure[pointCount] = p;
            pointCount++;
            addVerb(verb);
        }

        void addVerb(int verb) {
            if (verbCount == verbs.length) {
                byte[] nv = new byte[verbs.length * 2];
                System.arraycopy(verbs, 0, nv, 0, verbCount);
                verbs = nv;
            }
            verbs[verbCount++] = (byte) verb;
        }

        void clear() {
            pointCount = 0;
            verbCount = 0;
            hasPressure = true;
        }
    }

    private static final HashMap<Integer, Data> DATA = new HashMap<Integer, Data>();
    private static int nextHandle = 1;

    private float width = 1.0f;
    private int data;
    /** The data was allocated here and no handle of it was given out yet. */
    private boolean privateData;

    public Stroke() {
    }

    public Stroke(float width) {
        this.width = width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setPentip(int pentip) {
    }

    public void moveTo(float x, float y, float pressure) {
        own().addPoint(x, y, pressure, 0);
    }

    public void lineTo(float x, float y, float pressure) {
        Data d = own();
        d.addPoint(x, y, pressure, d.pointCount == 0 ? 0 : 1);
    }

    /** Appends the points from..to (to -1: all) of src; they start a new part of this stroke. */
    public void add(Stroke src, int from, int to, boolean last) {
        Data s = get(src.data);
        if (s == null) {
            return;
        }
        if (to < 0 || to > s.pointCount) {
            to = s.pointCount;
        }
        Data d = own();
        for (int i = from; i < to; i++) {
            d.addPoint(s.points[i * 2], s.points[i * 2 + 1], s.hasPressure ? s.pressure[i] : 1f,
                    i == from ? 0 : 1);
        }
    }

    /** Leaves the current data (it stays with whoever holds its handle) for a new stroke. */
    public void rewind() {
        if (privateData) {
            releasePathData(data);
        }
        data = 0;
        privateData = false;
    }

    public void reset() {
        rewind();
    }

    public boolean isEmpty() {
        Data d = get(data);
        return d == null || d.pointCount == 0;
    }

    /** The filled outline of the stroke: each part is its polyline widened to the stroke width. */
    public void getPath(Path path) {
        path.reset();
        Data d = get(data);
        if (d == null || d.pointCount == 0) {
            return;
        }
        path.setFillType(Path.FillType.WINDING);
        int start = 0;
        for (int i = 1; i <= d.pointCount; i++) {
            if (i == d.pointCount || d.verbs[i] == 0) {
                outline(path, d.points, start, i, width / 2);
                start = i;
            }
        }
    }

    private static void outline(Path path, float[] pts, int from, int to, float r) {
        int n = to - from;
        if (n == 1 || r <= 0) {
            path.addCircle(pts[from * 2], pts[from * 2 + 1], Math.max(r, 0.5f), Path.Direction.CW);
            return;
        }
        float[] nx = new float[n];
        float[] ny = new float[n];
        for (int i = 0; i < n; i++) {
            int a = from + Math.max(i - 1, 0);
            int b = from + Math.min(i + 1, n - 1);
            float dx = pts[b * 2] - pts[a * 2];
            float dy = pts[b * 2 + 1] - pts[a * 2 + 1];
            float len = (float) Math.hypot(dx, dy);
            if (len == 0) {
                nx[i] = i > 0 ? nx[i - 1] : 0;
                ny[i] = i > 0 ? ny[i - 1] : -r;
            } else {
                nx[i] = -dy / len * r;
                ny[i] = dx / len * r;
            }
        }
        path.moveTo(pts[from * 2] + nx[0], pts[from * 2 + 1] + ny[0]);
        for (int i = 1; i < n; i++) {
            path.lineTo(pts[(from + i) * 2] + nx[i], pts[(from + i) * 2 + 1] + ny[i]);
        }
        cap(path, pts[(to - 1) * 2], pts[(to - 1) * 2 + 1], nx[n - 1], ny[n - 1]);
        for (int i = n - 1; i >= 0; i--) {
            path.lineTo(pts[(from + i) * 2] - nx[i], pts[(from + i) * 2 + 1] - ny[i]);
        }
        cap(path, pts[from * 2], pts[from * 2 + 1], -nx[0], -ny[0]);
        path.close();
    }

    /** Half circle around (cx, cy) from the offset (nx, ny) to its opposite. */
    private static void cap(Path path, float cx, float cy, float nx, float ny) {
        final int steps = 6;
        for (int k = 1; k < steps; k++) {
            double a = -Math.PI * k / steps;
            float c = (float) Math.cos(a);
            float s = (float) Math.sin(a);
            path.lineTo(cx + nx * c - ny * s, cy + nx * s + ny * c);
        }
    }

    /** Hands out the handle of the current data; it is no longer freed by rewind. */
    public int getStrokeData() {
        privateData = false;
        return data;
    }

    /** Uses the data of the handle (shared, not copied). */
    public void setStrokeData(int strokeData) {
        rewind();
        data = strokeData;
    }

    public int getPointCount() {
        Data d = get(data);
        return d == null ? 0 : d.pointCount;
    }

    public float[] getPoints() {
        Data d = get(data);
        if (d == null) {
            return new float[0];
        }
        float[] pts = new float[d.pointCount * 2];
        System.arraycopy(d.points, 0, pts, 0, pts.length);
        return pts;
    }

    public float[] getPressure() {
        Data d = get(data);
        if (d == null) {
            return new float[0];
        }
        float[] p = new float[d.pointCount];
        if (d.hasPressure) {
            System.arraycopy(d.pressure, 0, p, 0, p.length);
        } else {
            java.util.Arrays.fill(p, 1f);
        }
        return p;
    }

    private Data own() {
        Data d = get(data);
        if (d == null) {
            data = newPathData();
            privateData = true;
            d = get(data);
        }
        return d;
    }

    private static Data get(int handle) {
        synchronized (DATA) {
            return handle == 0 ? null : DATA.get(handle);
        }
    }

    public static int newPathData() {
        synchronized (DATA) {
            int h = nextHandle++;
            DATA.put(h, new Data());
            return h;
        }
    }

    public static void releasePathData(int pathData) {
        synchronized (DATA) {
            DATA.remove(pathData);
        }
    }

    public static void clearPathData(int pathData) {
        Data d = get(pathData);
        if (d != null) {
            d.clear();
        }
    }

    public static void offsetPathData(int pathData, float dx, float dy) {
        Data d = get(pathData);
        if (d != null) {
            for (int i = 0; i < d.pointCount; i++) {
                d.points[i * 2] += dx;
                d.points[i * 2 + 1] += dy;
            }
        }
    }

    /** Writes the path into the handle's data. */
    public static void getPathData(Path path, int data) {
        Data d = get(data);
        if (d == null) {
            return;
        }
        float[] pts = getPathPoints(path);
        byte[] verbs = getPathVerbs(path);
        d.clear();
        d.hasPressure = false;
        for (int i = 0; i < pts.length / 2; i++) {
            d.addPoint(pts[i * 2], pts[i * 2 + 1], 1f, verbs[i]);
        }
    }

    /** Sets the path from the handle's data. */
    public static void setPathData(Path path, int data) {
        path.reset();
        Data d = get(data);
        if (d != null) {
            build(path, d.points, 0, d.pointCount * 2, d.verbs, 0, d.verbCount);
        }
    }

    /** The points of the path, curves flattened to lines. */
    public static float[] getPathPoints(Path path) {
        float[] a = path.approximate(0.5f);
        int n = a.length / 3;
        float[] pts = new float[n * 2];
        for (int i = 0; i < n; i++) {
            pts[i * 2] = a[i * 3 + 1];
            pts[i * 2 + 1] = a[i * 3 + 2];
        }
        return pts;
    }

    public static float[] getPathPoints(Path path, float[] points) {
        float[] pts = getPathPoints(path);
        if (points != null && points.length >= pts.length) {
            System.arraycopy(pts, 0, points, 0, pts.length);
            return points;
        }
        return pts;
    }

    public static int getPathPointsCount(Path path) {
        return path.approximate(0.5f).length / 3;
    }

    /** One verb per point of getPathPoints: kMove where a contour starts, else kLine. */
    public static byte[] getPathVerbs(Path path) {
        float[] a = path.approximate(0.5f);
        int n = a.length / 3;
        byte[] verbs = new byte[n];
        for (int i = 1; i < n; i++) {
            // approximate() repeats the length fraction where a new contour starts
            boolean jump = a[i * 3] == a[(i - 1) * 3]
                    && (a[i * 3 + 1] != a[(i - 1) * 3 + 1] || a[i * 3 + 2] != a[(i - 1) * 3 + 2]);
            verbs[i] = (byte) (jump ? 0 : 1);
        }
        return verbs;
    }

    public static byte[] getPathVerbs(Path path, byte[] verbs) {
        byte[] v = getPathVerbs(path);
        if (verbs != null && verbs.length >= v.length) {
            System.arraycopy(v, 0, verbs, 0, v.length);
            return verbs;
        }
        return v;
    }

    public static int getPathVerbsCount(Path path) {
        return getPathPointsCount(path);
    }

    public static Path createPath(float[] points, byte[] verbs) {
        return createPath(points, 0, points.length, verbs, 0, verbs.length);
    }

    public static Path createPath(float[] points, int intPointStart, int intPointEnd, byte[] verbs,
            int intVerbStart, int intVerbEnd) {
        Path path = new Path();
        build(path, points, intPointStart, intPointEnd, verbs, intVerbStart, intVerbEnd);
        return path;
    }

    private static void build(Path path, float[] pts, int ps, int pe, byte[] verbs, int vs, int ve) {
        int p = ps;
        for (int v = vs; v < ve; v++) {
            switch (verbs[v]) {
            case 0:
                if (p + 2 > pe) return;
                path.moveTo(pts[p], pts[p + 1]);
                p += 2;
                break;
            case 1:
                if (p + 2 > pe) return;
                path.lineTo(pts[p], pts[p + 1]);
                p += 2;
                break;
            case 2:
                if (p + 4 > pe) return;
                path.quadTo(pts[p], pts[p + 1], pts[p + 2], pts[p + 3]);
                p += 4;
                break;
            case 3:
                if (p + 6 > pe) return;
                path.cubicTo(pts[p], pts[p + 1], pts[p + 2], pts[p + 3], pts[p + 4], pts[p + 5]);
                p += 6;
                break;
            case 4:
                path.close();
                break;
            default:
                break;
            }
        }
    }
}
