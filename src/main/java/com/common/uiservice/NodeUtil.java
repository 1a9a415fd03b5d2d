/*
 * Static layout and drawing helpers for a tree of text nodes around a root, with all layout state
 * held in public static fields shared by every caller. changNodeShowOrder reads the root's child
 * ids from s_node_national and calls exchange. exchange splits them into a left and a right column
 * whose summed heights are as close as a greedy swap search finds. It then fills the side lists,
 * the _L and _R child maps, the column sizes and heightMarginTop. getLineEntityByNode places a
 * connector between a parent and a child using getContrlPoint2, and the draw methods render text,
 * lines and rounded boxes on a Canvas.
 */
package com.common.uiservice;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.common.entity.DataEntity;
import com.common.entity.LineEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * @Description: 文学树展示Util
 */
public class NodeUtil {

	/*-----------------Common----------------*/
	public static final int PAINTSIZE = 2;// 画笔大小
	public static final int FONTSIZE = 18;// 字体大小
	public static final int ROWMINCHARSIZE = 5;// 最小换行字数
	public static final int DEFAULTCOLORTEXT = 0xffffffff;// 默认字体颜色
	public static final int DEFAULTBGCOLOR = Color.parseColor("#DCDCDC");// 默认背景颜色
	public static final int DEFAULTCOLORLINE = Color.parseColor("#ffedc2");// 默认线条的颜色
	/**
	 * Ten colour strings in #RRGGBB form, in the format Color.parseColor accepts.
	 */
	public static final String[] defaultLineValue ={"#FF0000","#FFC550","#008472","#FF6000","#3AB721","#00A8FF","#099741","#FFA800","#0042FF","#9C00FF"};
	public static final float NODE_BG_RADIUS = 6.0F;// 画圆框时半径的大小
	public static final int NODE_PADDING = 5;// 画的线距离文字的距离
	public static final int NODE_MARGIN_UPANDDOWN = 18;// 文学树中文字渲染中的上下间距
	public static final int NODE_MARGIN_LEFTANDRIGHT = 100;// 文学树中文字渲染中的左右的间距
	public static final int MARGIN_TOP = 120;// 距离顶部的距离
	public static final int NODE_ROOT_ROWSIZE = 6;// 根节点每行字数
	public static final int NODE_ROWSIZE = 30;// 每行字数(左 右)
	
	/**
	 * 默认背景字体颜色 
	 */
	public static final int DEFAULTBGCOLORTEXT = Color.parseColor("#694700");
	/**
	 * 文学树点击时字体颜色
	 */
	public static final int DEFAULTFOCUSTEXTCOLOR = Color.parseColor("#FFFFFF");
	/**
	 * 文学树点击时框框颜色
	 */
	public static final int DEFAULTFOCUSRECTCOLOR = Color.parseColor("#FFFFFF");
	/**
	 * 文学树点击时背景颜色
	 */
	public static final int DEFAULTFOCUSBGCOLOR = Color.parseColor("#8BA0B5");
	/**
	 * 文学树根节点文字颜色
	 */
	public static final int DEFAULTROOTTEXTCOLOR = Color.parseColor("#FFFFFF");
	/**
	 * 文学树根节点框框颜色（与背景色相同）
	 */
	public static final int DEFAULTROOTRECTCOLOR = Color.parseColor("#1190E1");
	/**
	 * 文学树根节点背景颜色
	 */
	public static final int DEFAULTROOTBGCOLOR = Color.parseColor("#1190E1");
	/**
	 * 是否显示全部
	 */
	public static final boolean ISSHOWALL = true;
	/**
	 * 显示根节点在哪里 左还是右边还是中间
	 */
	public static final Direction ISSHOWDIRECTION = Direction.CENTER;
	/*------------支持缩放-------------------*/
	public static final float defaultMaxScale = (float)3;// 放大比例
	public static final float defaultMinScale = (float)0.6;// 缩小比例
	public static final float defaultScale = (float)1;// 默认是1 标示没有缩放
	public static final float defaultScaleStep = (float)0.2;//放大时每次放大的比例
	public static int defaultMaxW = 20000;// 绘图最大宽度
	public static int defaultMaxH = 20000;// 绘图最大高度
	public static int defaultMinW = 1000;//绘制时画布的最小宽度
	public static int defaultMinH = 1500;//绘制时画布的最小高度
	
	/**
	 * heightL and heightR are the summed needHeight of each column, and widthL and widthR the
	 * widest needWidth. exchange adds to these without resetting them, so they must be zero before
	 * a fresh layout.
	 */
	public static int heightL,heightR;// 计算左边需要的高 右边需要的高
	public static int widthL,widthR;//左边和右边中文字最长的长度。
	
	/**
	 * 根对象
	 */
	public static DataEntity root = new DataEntity();
	/**
	 * 左边的容器
	 */
	public static List<String> s_node_national_left = new ArrayList<String>();
	/**
	 * 右边的容器
	 */
	public static List<String> s_node_national_right = new ArrayList<String>();
	/**
	 * 根节点与第一层只有一个关系（是不是为根节点）
	 */
	public static List<String> s_node_center = new ArrayList<String>();
	/**
	 * 左边的容器第一层的数据
	 */
	public static List<String> s_node_left = new ArrayList<String>();
	/**
	 * 右边的容器第一层的数据
	 */
	public static List<String> s_node_right = new ArrayList<String>();
	/**
	 * 支持多写关系，仍然展示一次。
	 */
	public static HashMap<String,List<String>> s_node_national = new HashMap<String, List<String>>();

	/**
	 * 全部的文字渲染数据
	 */
	public static HashMap<String,DataEntity> s_textMap = new HashMap<String, DataEntity>();

	/**
	 * 全部的线的描述数据
	 */
	public static HashMap<String,LineEntity> s_lineMap = new HashMap<String,LineEntity >();
	/**
	 * 全部的框框大小
	 */
	public static HashMap<String,Rect> s_rect = new HashMap<String,Rect>();
	
	/**
	 * 获取贝塞尔曲线 控制点
	 * 
	 * @param startx
	 * @param starty
	 * @param endx
	 * @param endy
	 * @return
	 */
	public static Point getContrlPoint(int startx, int starty, int endx,
			int endy) {
		// Every branch keeps ctrlx at startx and puts ctrly halfway between the two y values, or
		// at endy when they differ by less than 5. Together the branches cover every input, so the
		// point is always set. Example: start (100,200) and end (300,100) have a gap of 100, so
		// ctrly = 200 - 50 = 150 and the point is (100,150).
		int ctrlx = 0, ctrly = 0;
		if (endx <= startx && endy <= starty) {
			// 左上 endx<startx endy<starty
			ctrlx = startx;
			if(starty-endy <5){
				ctrly = endy;
			}else{
				ctrly = starty - (starty-endy)/2;
			}
		} else if (endx > startx && endy <= starty) {
			// 右上 endx>startx endy<starty
			ctrlx = startx;
			if(starty-endy <5){
				ctrly = endy;
			}else{
				ctrly = starty - (starty-endy)/2;
			}
		} else if (endx <= startx && endy > starty) {
			ctrlx = startx;
			if(endy-starty <5){
				ctrly = endy;
			}else{
				ctrly = endy - (endy-starty)/2;
			}
		} else if (endx > startx && endy > starty) {
			ctrlx = startx;
			if(endy-starty <5){
				ctrly = endy;
			}else{
				ctrly = endy - (endy-starty)/2;
			}
		}

		return new Point(ctrlx, ctrly);

	}

	/**
	 * 获取贝塞尔曲线 控制点
	 * 
	 * @param startx
	 * @param starty
	 * @param endx
	 * @param endy
	 * @return
	 */
	public static Point[] getContrlPoint2(int base, int startx, int starty,
			int endx, int endy) {
		// point1 sits 40 from the start toward the end's side, and point2 sits base from the end
		// back toward the start, each keeping its own y, so a cubic curve through them leaves and
		// arrives horizontally. Only the x comparison changes the result, because the y tests
		// choose between identical bodies. Example: base 100, start (500,300) and end (200,400)
		// give point1 (460,300) and point2 (300,400).
		Point point1 = new Point();
		Point point2 = new Point();
		if (endx <= startx && endy <= starty) {
			// 左上 endx<startx endy<starty
			point1.x = startx - 40;
			point1.y = starty;

			point2.x = endx + base;

			point2.y = endy;

		} else if (endx > startx && endy <= starty) {
			// 右上 endx>startx endy<starty
			point1.x = startx + 40;
			point1.y = starty;
			point2.x = endx - base;
			point2.y = endy;

		} else if (endx <= startx && endy > starty) {
			point1.x = startx - 40;
			point1.y = starty;
			point2.x = endx + base;
			point2.y = endy;
		} else if (endx > startx && endy > starty) {
			point1.x = startx + 40;
			point1.y = starty;
			point2.x = endx - base;
			point2.y = endy;
		}
		return new Point[] { point1, point2 };

	}


	public static LineEntity getLineEntityByNode(DataEntity baseRoot,
			DataEntity en, LineEntity le,int fontSize,int offset) {
		// Text width is characters per row times fontSize for a multi-row node, otherwise the full
		// name length times fontSize.
		int baseNameLength = 0;
		if (baseRoot.getRow() > 1) {
			baseNameLength = baseRoot.getRowCharSize() * fontSize;
		} else {
			baseNameLength = baseRoot.getName().length() * fontSize;
		}
		int sonNameLength = 0;
		if (en.getRow() > 1) {
			sonNameLength = en.getRowCharSize() * fontSize;
		} else {
			sonNameLength = en.getName().length() * fontSize;
		}
		le.setShow(true);
		// 左 调整线的定位
		if (en.isLeft()) {

			// A left child is joined from offset left of the parent's center_x to 10 past the
			// child's text width. Both ends use y = center_y - 5 - row*fontSize/2, so row 2,
			// fontSize 18 and center_y 400 give 377.
			le.setStart(new Point(baseRoot.getCenter_x()-offset, baseRoot
					.getCenter_y()-5-baseRoot.getRow()*fontSize/2));

			// -5 让线往下偏移5个像素，不影响测量结果
			le.setEnd(new Point(en.getCenter_x() + sonNameLength+10, en.getCenter_y()-5-en.getRow()*fontSize/2));
			// 右 调整线的定位
		} else {

			// A right child is joined from 10 past the parent's width plus offset to the child's
			// own center_x.
			le.setStart(new Point(baseRoot.getCenter_x() + baseNameLength+offset+10, baseRoot
					.getCenter_y()-5-baseRoot.getRow()*fontSize/2));
			le.setEnd(new Point(en.getCenter_x(), en.getCenter_y()-5-en.getRow()*fontSize/2));

		}

		// 贝塞尔曲线的定位点
		Point[] ctrlPoint = NodeUtil.getContrlPoint2(100, le.getStart().x,
				le.getStart().y, le.getEnd().x, le.getEnd().y);

		le.setContorl_start(ctrlPoint[0]);
		le.setContorl_end(ctrlPoint[1]);

		// le is changed in place and also returned, so the caller's object holds the new points.
		return le;
	}
	
	/**
	 * 画文字
	 * @param c
	 * @param de
	 * @param p
	 * @param x
	 * @param y
	 */
	public static void drawText(Canvas c,DataEntity de,Paint p,int x,int y){
		// x and y are added to the entity's stored center coordinates.
		c.drawText(de.getName(), de.getCenter_x() +x, de.getCenter_y() +y, p);
	}
	
	/**
	 * 画线
	 * @param c
	 * @param le
	 * @param p
	 * @param x
	 */
	public static void drawLine(Canvas c,LineEntity le,Paint p,int x){
		// Draws a horizontal segment that starts at the line's end point and runs x to the right,
		// or to the left when x is negative.
		c.drawLine(le.getEnd().x, le.getEnd().y,  le.getEnd().x +x, le.getEnd().y, p);
	}
	/**
	 * 画框框
	 * @param c
	 * @param rect
	 * @param p
	 */
	public static void drawRoundRect(Canvas c,RectF rect,Paint p){
		c.drawRoundRect(rect, NODE_BG_RADIUS, NODE_BG_RADIUS, p);
	}
	/**
	 * 用Path画圆角矩形
	 * @param c
	 * @param rect
	 * @param p
	 */
	public static void drawPathRect(Canvas c,RectF rect,Paint p){
		Path path = new Path();
		// The eight values are an x and y radius for each of the four corners, all NODE_BG_RADIUS,
		// so the shape matches drawRoundRect.
		float[] radii = new float[]{NODE_BG_RADIUS,NODE_BG_RADIUS,
				NODE_BG_RADIUS,NODE_BG_RADIUS,
				NODE_BG_RADIUS,NODE_BG_RADIUS,
				NODE_BG_RADIUS,NODE_BG_RADIUS};
		path.addRoundRect(rect, radii, Path.Direction.CW);
		c.drawPath(path, p);
	}
	
	/**
	 * Working arrays shared by changNodeShowOrder and exchange. arr1 holds ids that end on the
	 * right and arr2 those that end on the left, with null slots empty.
	 */
	static String[] arr1 = new String[]{};
	static String[] arr2 = new String[]{};
	/**
	 * Once set, left and right point at arr2 and arr1 themselves, not at copies.
	 */
	static String[] left = null;
	static String[] right = null;

	/**
	 * 计算应该怎么布右左右
	 */
	public static void changNodeShowOrder(){

		// These are cleared so exchange can tell whether any swap improved the balance.
		left = null;
		right = null;
		// 获取根节点的数据
		List<String> ids= s_node_national.get(root.getSid());
		
		// Precondition: root's sid must map to a list in s_node_national, and each id in it needs
		// a DataEntity in s_textMap. arr2 starts as all nulls, so every child begins on the right.
		int oneLevelSize = ids.size();
		arr1 = ids.toArray(new String[oneLevelSize]);
		arr2 = new String[oneLevelSize];
		
		exchange();
	}
	
	/**
	 * 安组合点计算数据
	 */
	private static void exchange(){

		int index = 0;
		int len1 = arr1.length;
		int len2 = arr2.length;
		// For each slot of arr1 in turn, every slot of arr2 is tried: the two entries are swapped,
		// kept if the difference drops strictly, and swapped back otherwise. Swapping with a null
		// moves an id across. Example: heights a=3, b=1, c=2 start with difference 6; moving a
		// left gives 0 and is kept, and nothing beats 0, so right is [null,b,c] and left is
		// [a,null,null].
		int currMinus = getMinus();
		while(true){

			for (int i = 0; i < len2; i++) {
				echangeMatrix(index,i);
				int newMinus = getMinus();
				if(currMinus >newMinus){
					currMinus = newMinus;
					right = arr1;
					left = arr2;
				}else{
					echangeMatrix(index,i);
				}
			}

			// With an empty child list len2 is 0, so the loop exits after one pass without any
			// swaps.
			index ++;
			if(index<len1){

			}else{
				break;
			}

		}
		// Reached when no swap improved the balance, so the columns stay as arr1 and arr2 already
		// are.
		if(right==null){
			right = arr1;
		}

		if(left == null){
			left = arr2;
		}

		List<String> temp = new ArrayList<String>();
		
		if(left !=null){
			
			List<String> tempL = new ArrayList<String>();
			
			for (int i = 0,len = left.length; i < len; i++) {
				// Null and empty slots are skipped, and each real id adds its height and may widen
				// the column.
				if(left[i] !=null  && !"".equals(left[i])){
					DataEntity de = s_textMap.get(left[i]);
					heightL += de.getNeedHeight();
					s_node_national_left.add(left[i]);
					tempL.add(left[i]);
					
					if(widthL <=de.getNeedWidth()){
						widthL = de.getNeedWidth();
					}
				}
			}
			//存一份根节点与下一级别种类的关系
			for(String s:s_node_national.get(root.getSid())){
				// Walking the root's original list keeps the children's original order in the _L
				// list rather than the swapped array order.
				if(tempL.contains(s)){
					temp.add(s);
				}
			}
			s_node_national.put(root.getSid()+"_L", temp);
		}
		if(right !=null){
			temp = new ArrayList<String>();
			List<String> tempR = new ArrayList<String>();
			for (int i = 0,len = right.length; i < len; i++) {
				if(right[i] !=null){
					if(!"".equals(right[i])){
						DataEntity de = s_textMap.get(right[i]);
						heightR += de.getNeedHeight();
						s_node_national_right.add(right[i]);
						tempR.add(right[i]);
						if(widthR <= de.getNeedWidth()){
							widthR = de.getNeedWidth();
						}
						
					}
				}
			}
			//存一份根节点与下一级别种类的关系
			for(String s:s_node_national.get(root.getSid())){
				if(tempR.contains(s)){
					temp.add(s);
				}
			}
			s_node_national.put(root.getSid()+"_R", temp);
		}
		
		// The root takes the taller column's height. With heightL 120 and heightR 90 it gets 120,
		// and heightMarginTop becomes 30.
		if(heightL>heightR){
			root.setNeedHeight(heightL);
		}else{
			root.setNeedHeight(heightR);
		}
		//把多的要减去
		heightMarginTop = heightL-heightR;

	}
	
	/** 根据index 和 des 交换两个对象 **/
	private static void echangeMatrix(int index, int des) {
		// Calling this twice with the same arguments restores both arrays, which is how exchange
		// undoes a trial swap.
		String temp = arr1[index];
		arr1[index] = arr2[des];
		arr2[des] = temp;
	}
	
	/** 获取两边之差的绝对值 **/
	private static int getMinus() {
		// Sums needHeight over the non-null, non-empty ids on each side and returns the absolute
		// difference, which is 0 when both sides are empty.
		int sum1 = 0;
		int sum2 = 0;
		int length = arr1.length;
		for (int i = 0; i < length; i++) {
			if(arr1[i] !=null){
				if(!"".equals(arr1[i])){
					sum1 += s_textMap.get(arr1[i]).getNeedHeight();
				}
			}
		}
		length = arr2.length;
		for (int i = 0; i < length; i++) {
			if(arr2[i] !=null){
				if(!"".equals(arr2[i])){
					sum2 += s_textMap.get(arr2[i]).getNeedHeight();
				}
			}
		}
		return Math.abs(sum1 - sum2);
	}

	
	
	/**
	 * 有父子关系根节点与两边分界的坐标
	 */
	public static int heightMarginTop = 0;
	
	
}
