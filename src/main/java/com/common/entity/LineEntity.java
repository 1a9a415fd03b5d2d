/*
 * Describes one drawn line by its start point, two control points, end point, visibility and
 * color, through plain getters and setters.
 */
package com.common.entity;

import android.graphics.Point;

public class LineEntity {

	//线的开始点的坐标
	private Point start;
	//第一个控制点的坐标
	private Point contorl_start;
	//第二个控制点的坐标
	private Point contorl_end;
	//线的结束点的坐标
	private Point end;
	//线是否显示
	private boolean isShow;
	//线的颜色
	private int lineColor;
	
	public Point getStart() {
		// Returns the stored Point itself, so changing its x or y changes this line; the other
		// point getters behave the same way.
		return start;
	}
	public void setStart(Point start) {
		this.start = start;
	}
	public Point getContorl_start() {
		return contorl_start;
	}
	public void setContorl_start(Point contorl_start) {
		this.contorl_start = contorl_start;
	}
	public Point getContorl_end() {
		return contorl_end;
	}
	public void setContorl_end(Point contorl_end) {
		this.contorl_end = contorl_end;
	}
	public Point getEnd() {
		return end;
	}
	public void setEnd(Point end) {
		this.end = end;
	}
	public boolean isShow() {
		return isShow;
	}
	/**
	 * Stores the flag that isShow returns; it starts false.
	 */
	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}
	public int getLineColor() {
		return lineColor;
	}
	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	
	
}
