/*
 * Drawing modes; NodeService.action holds the current one, and init resets it to Paint_Root.
 */
package com.pelteria;

public enum PaintAction {

    /**
     * 主题画面
     */
    Paint_Root,

    /**
     * 选中一个节点画面
     */
    Paint_Selected_Nodes,

    /**
     * 节点移动
     */
    Move_Nodes,

    /**
     * 放大一番
     */
    doubleZoomIn,

    /**
     * 缩小一番
     */
    doubleZoomOut
}
