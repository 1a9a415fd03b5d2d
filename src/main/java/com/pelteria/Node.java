package com.pelteria;

import com.android.base.graphics.Coordinate;

/**
 * Per-node layout and drawing state for the knowledge map. Tree links are kept by id: parentId
 * here, child ids in NodeService.nodeToSubNode.
 */
public class Node {

    /**
     * 节点ID
     */
    private String id;

    /**
     * 父ID
     */
    private String parentId;

    /**
     * 子节点个数
     */
    private int subCount;

    /**
     * 是否被选中
     */
    public boolean isSelected = false;

    /**
     * 是否打开:右大括号
     */
    public boolean isOpen;

    /**
     * 在兄弟节点中所处的位置索引 :从0开始
     */
    public int indexInBrothers;

    /**
     * 节点所处的等级
     */
    private int level;

    /**
     * 节点所处的位置是左还右   true 为左方
     */
    private boolean isLeft = false;

    /**
     * 是否有子节点
     */
    private boolean isHaveChild = false;

    /**
     * 父节点和子节点之间连线的点的坐标
     */
    public Coordinate startCoordinate = new Coordinate();
    /**
     * Not a separate object for the root: NodeService.init makes it the same Coordinate as
     * startCoordinate, so moving one moves the other.
     */
    public Coordinate endCoordinate = new Coordinate();

    /**
     * 横线 线的起点和结束点
     */
    public Coordinate lineStartCoordinate = new Coordinate();
    /**
     * Shifted and scaled with the other coordinates by NodeService.changeNodeCoordinate, so any
     * new Coordinate field must be added there too.
     */
    public Coordinate lineEndCoordinate = new Coordinate();

    /**
     * 样式
     */
    public Style style;

    /**
     * 选中的样式
     */
    public Style selectedStyle;

    /**
     * 节点标题区
     */
    public Title title;

    /**
     * 获取子节点个数
     *
     * @return
     */
    public int getSubCount() {
        // Stored apart from isHaveChild; nothing here keeps the two in agreement.
        return subCount;
    }

    /**
     * 设置子节点个数
     *
     * @param subCount
     */
    public void setSubCount(int subCount) {
        this.subCount = subCount;
    }

    /**
     * 获取坐标值
     *
     * @return
     */
    public Coordinate getCoordinate() {
        // Returns startCoordinate itself, not a copy, so changes by the caller move the node.
        return this.startCoordinate;
    }

    /**
     * 设置坐标值
     *
     * @param coordinate
     */
    public void setCoordinate(Coordinate coordinate) {
        // Replaces only startCoordinate; endCoordinate keeps pointing at the old object if the two
        // were shared.
        this.startCoordinate = coordinate;
    }

    /**
     * 获取节点ID
     *
     * @return
     */
    public String getId() {
        return id;
    }

    /**
     * 设置节点ID
     *
     * @param id
     */
    public void setId(String id) {
        this.id = id;
    }


    /**
     * 获取层级
     *
     * @return
     */
    public int getLevel() {
        return level;
    }

    /**
     * 设置层级
     *
     * @param level
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * 是否在左侧
     *
     * @return
     */
    public boolean isLeft() {
        return isLeft;
    }

    /**
     * 设置位置是否左侧
     *
     * @param isLeft
     */
    public void setLeft(boolean isLeft) {
        this.isLeft = isLeft;
    }

    /**
     * 是否打开了
     *
     * @return
     */
    public boolean isOpen() {
        return isOpen;
    }

    /**
     * 设置打开状态
     *
     * @param isOpen
     */
    public void setOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    /**
     * 是否有子节点
     *
     * @return
     */
    public boolean isHaveChild() {
        return isHaveChild;
    }

    /**
     * 设置是否有子节点
     *
     * @param isHaveChild
     */
    public void setHaveChild(boolean isHaveChild) {
        // Read by TitleService to choose the per-row word limit, so set this before the title is
        // laid out.
        this.isHaveChild = isHaveChild;
    }

    /**
     * 获取节点标题
     *
     * @return
     */
    public Title getTitle() {
        return title;
    }

    /**
     * 设置节点标题
     *
     * @param title
     */
    public void setTitle(Title title) {
        this.title = title;
    }

    /**
     * 获取父ID
     *
     * @return
     */
    public String getParentId() {
        return parentId;
    }

    /**
     * 设置父ID
     *
     * @param parentId
     */
    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
