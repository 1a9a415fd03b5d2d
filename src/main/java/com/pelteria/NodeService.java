/*
 * Keeps the mind map's shared drawing state in static fields: screen metrics, the active
 * MapConfig, node lookup tables, the root and selected node, the current PaintAction, and Paint
 * caches keyed by Style. init must run first, because it picks the config, clears the node tables
 * and Paint caches, and centres the root on the screen. The change methods then move or scale node
 * and title geometry in place, and Operator chooses multiply or add for each axis. getTextStyle
 * and getLineStyle build one Paint per Style on first use, and the size methods rescale those
 * cached Paints together with their styles.
 */
package com.pelteria;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import com.android.base.calculation.Operator;
import com.android.base.calculation.Space;
import com.android.base.graphics.Coordinate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NodeService {

    public static DisplayMetrics dm;
    public static Bitmap open;
    public static Bitmap close;


    public static final Map<String, MapConfig> configs = new HashMap<>();
    /**
     * Null until init runs; changeReference reads it without a check.
     */
    public static MapConfig config = null;
    public static MapConfig DEFAULT_CONFIG = new MapConfig();

    static {
        // Two presets keyed by a resolution string. init does not read this map, so a caller must
        // look one up and pass it in, or DEFAULT_CONFIG is used.
        MapConfig config = new MapConfig();
        config.FONT_SIZE = 38;
        config.rootRowHeight = 150;
        config.minRowHeight = 100;
        config.rowLineWidth = 250;
        config.textRowHeight = 45;
        config.ROOT_FONT_SIZE = 25;
        config.extraSubNodeHeight = 15;
        configs.put("1920x1080", config);


        // Reuses the local variable for the second preset; the first is already stored in the map,
        // so rebinding the variable leaves that entry alone.
        config = new MapConfig();
        config.FONT_SIZE = 18;
        config.rootRowHeight = 50;
        config.minRowHeight = 100;
        config.rowLineWidth = 150;
        config.textRowHeight = 25;
        config.ROOT_FONT_SIZE = 35;
        config.lineWidth = 2;
        config.extraSubNodeHeight = 5;

        configs.put("976x768", config);

    }


    /**
     * 在使用中的NODE节点
     */
    public static final List<Node> inUseNodes = new ArrayList<Node>();

    /**
     * 左侧顶级NODE
     */
    public static final List<String> leftRootNodes = new ArrayList<String>();

    /**
     * 右侧顶级NODE
     */
    public static final List<String> rightRootNodes = new ArrayList<String>();

    /**
     * 节点与子节点的关系
     */
    public static final Map<String, List<String>> nodeToSubNode = new HashMap<String, List<String>>();

    /**
     * 所有的节点
     */
    public static final Map<String, Node> allNodesMap = new HashMap<String, Node>();

    /**
     * 线条样式
     */
    private static final Map<Style, Paint> lineStyle = new HashMap<Style, Paint>();

    /**
     * 文字样式
     */
    private static Map<Style, Paint> textStyle = new HashMap<Style, Paint>();

    /**
     * 当前选中的节点
     */
    public static Node currentNode = null;

    /**
     * 根节点
     */
    public static Node rootNode = null;

    /**
     * 当前的操作
     */
    public static PaintAction action = PaintAction.Paint_Root;


    /**
     * Calling init again keeps the same root Node object and whatever title and styles it already
     * holds. It empties every other node table and both Paint caches, so Paints are rebuilt on the
     * next getter call.
     */
    public static void init(DisplayMetrics dm, MapConfig _config) {
        config = _config == null ? DEFAULT_CONFIG : _config;
        NodeService.dm = dm;
        if (rootNode == null) {
            rootNode = new Node();
        }
        currentNode = null;

        clearCache();
        clearStyleCache();

        // 初始化ROOT节点的坐标定位
        rootNode.startCoordinate.x = (dm.widthPixels / 2);
        rootNode.startCoordinate.y = dm.heightPixels / 2;
        // Makes end the same object as start, so any later change to one shows in the other.
        rootNode.endCoordinate = rootNode.startCoordinate;

        action = PaintAction.Paint_Root;
    }


    private static void clearStyleCache() {
        lineStyle.clear();
        textStyle.clear();
    }

    private static void clearCache() {
        inUseNodes.clear();
        leftRootNodes.clear();
        rightRootNodes.clear();
        nodeToSubNode.clear();
        allNodesMap.clear();

    }


    /**
     * 修改在使用中的节点坐标
     *
     * @param space
     * @param operator
     */
    public static void changeInUserNodeCoordinate(Space space, Operator operator) {
        // Moves geometry only; unlike changeAllNode, it leaves title width and height unchanged.
        for (Node node : inUseNodes) {
            changeNodeCoordinate(node, space, operator);
        }
    }

    /**
     * 修改ROOT节点的坐标
     *
     * @param rootNode
     * @param space
     * @param operator
     */
    public static void changeRootNode(Node rootNode, Space space, Operator operator) {
        changeNodeCoordinate(rootNode, space, operator);
        changeTitleWidthHeight(rootNode.title, space, operator);
    }

    /**
     * 修改所有节点坐标信息
     *
     * @param space
     * @param operator
     */
    public static void changeAllNode(Space space, Operator operator) {
        // Covers only what is registered in allNodesMap. init empties this map, and the root is
        // included only if a caller puts it there.
        Collection<Node> nodes = allNodesMap.values();
        for (Node node : nodes) {
            changeNodeCoordinate(node, space, operator);
            changeTitleWidthHeight(node.title, space, operator);
        }

    }

    public static void changeReference(float scale) {
        // Scales the shared config object itself, so the change persists for later init calls that
        // pass the same instance; e.g. scale 0.5 turns rowLineWidth 250 into 125.
        config.rootRowHeight *= scale;
        config.minRowHeight *= scale;
        config.rowLineWidth *= scale;
    }

    public static void changeNodeLineSize(float lineScale) {
        // Only styles that already have a cached line Paint are rescaled. The Style width and the
        // Paint stroke get the same value so later getLineStyle calls stay in step; e.g. width 2
        // with scale 1.5 gives 3.
        Set<Style> styles = lineStyle.keySet();
        for (Style style : styles) {
            float f = style.getLineWidth() * lineScale;
            style.setLineWidth(f);

            Paint p = lineStyle.get(style);
            p.setStrokeWidth(f);
        }
    }

    public static void changeNodeTextSize(float textSizeScale) {
        // Same approach as the line sizes: only cached styles change, and the Style and its Paint
        // stay equal.
        Set<Style> styles = textStyle.keySet();
        for (Style style : styles) {
            float f = style.getTextSize() * textSizeScale;
            style.setTextSize(f);

            Paint p = textStyle.get(style);
            p.setTextSize(f);
        }
    }

    /**
     * Needs node.title to be non-null. For the root, start and end are the same object, so it is
     * changed only once.
     */
    public static void changeNodeCoordinate(Node node, Space space, Operator operator) {
        changeCoordinate(node.startCoordinate, space, operator);
        if (node.endCoordinate != node.startCoordinate) {
            changeCoordinate(node.endCoordinate, space, operator);
        }
        changeCoordinate(node.title.startCoordinate, space, operator);
        changeCoordinate(node.title.endCoordinate, space, operator);
        changeCoordinate(node.lineStartCoordinate, space, operator);
        changeCoordinate(node.lineEndCoordinate, space, operator);
    }

    public static void changeTitleWidthHeight(Title title, Space space, Operator operator) {
        // Any operator other than multiply or add leaves the size unchanged. With multiply, a
        // 100×40 area and a space of (2, 0.5) becomes 200×20.
        if (Operator.multiply == operator) {
            title.textAreaHeight = title.textAreaHeight * space.y_space;
            title.textAreaWidth = title.textAreaWidth * space.x_space;
        } else if (Operator.add == operator) {
            title.textAreaHeight = title.textAreaHeight + space.y_space;
            title.textAreaWidth = title.textAreaWidth + space.x_space;
        }
    }

    public static void changeCoordinate(Coordinate coordinate, Space space, Operator operator) {
        // Other operators are ignored. With add, (10, 20) plus a space of (5, -5) gives (15, 15).
        if (Operator.multiply == operator) {
            coordinate.x *= space.x_space;
            coordinate.y *= space.y_space;
        } else if (Operator.add == operator) {
            coordinate.x += space.x_space;
            coordinate.y += space.y_space;
        }
    }

    public static Paint getTextStyle(Style style) {
        // The Paint is built once per Style from its colour and size at that moment; after that,
        // Style edits reach it only through changeNodeTextSize.
        Paint textPaint = textStyle.get(style);
        if (textPaint == null) {
            textPaint = new Paint();
            Typeface typeface = Typeface.create("宋体", Typeface.NORMAL);
            textPaint.setAntiAlias(true);
            textPaint.setColor(style.getTextColor());
            textPaint.setTypeface(typeface);
            textPaint.setTextSize(style.getTextSize());
            textStyle.put(style, textPaint);
        }
        return textPaint;

    }

    public static Paint getLineStyle(Style style) {
        // Stroke width and colour are copied from the style on first use only; caps and joins are
        // round.
        Paint line_paint = lineStyle.get(style);
        if (line_paint == null) {
            line_paint = new Paint();
            line_paint.setAntiAlias(true);
            line_paint.setStyle(Paint.Style.STROKE);
            line_paint.setStrokeWidth(style.getLineWidth());
            line_paint.setColor(style.getLineColor());
            line_paint.setStrokeCap(Paint.Cap.ROUND);
            line_paint.setStrokeJoin(Paint.Join.ROUND);

            lineStyle.put(style, line_paint);
        }
        return line_paint;

    }


}
