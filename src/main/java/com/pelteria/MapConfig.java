/*
 * Mutable layout and colour settings that are passed as one instance to the parser and
 * TitleService. These cover font sizes, row heights, line widths and colours.
 */
package com.pelteria;

import android.graphics.Color;

public final class MapConfig {
	public int FONT_SIZE = 25;  // 默认字体大小
	public int ROOT_FONT_SIZE = 30;
	public float textRowHeight = 28; // 文字行高
	public int maxWordCountPerRow = 14; // 每行最大字数
	public int maxCountPerParentNodePerRow = 14;
	public int defaultShowMaxRowCount = 5; // 默认最大显示5行并出现省略号(...)
	public float rootRowHeight = 180 ;
	public float minRowHeight = 100 ; 
	public float rowLineWidth = 200; // 渲染到画布的字符串的默认间隔
	
	public float lineWidth = 5 ; //节点默认线宽
	
	public float extraSubNodeHeight = 100; // 二级节点 主字段 和子字段行间距

	public int DEFAULT_BACKGROUND_COLOR = Color.parseColor("#DCDCDC");  // 默认背景颜色
    public int DEFAULT_LINE_COLOR = Color.parseColor("#ffedc2");     // 默认线的颜色 #ffedc2
	/**
	 * Line colours for level-1 nodes, picked by child index modulo the array length. Each entry
	 * must be a format Color.parseColor accepts, or parsing throws.
	 */
	public String[] defaultLineValue = new String[]{"#FF0000","#FFC550","#008472","#FF6000","#3AB721","#00A8FF","#099741","#FFA800","#0042FF","#9C00FF"};
    public int DEFAULT_TEXT_COLOR = Color.RED; // 默认文本颜色
    
    public int root_text_color = Color.WHITE;
    public int root_background_color = Color.BLUE;
    
    public int DEFAULTBGCOLORTEXT = Color.parseColor("#694700"); // 节点背景文字颜色
    /**
     * Shared Style for a selected node, built once when the config is created.
     */
    public Style selectedNodeStyle = new Style(Color.BLUE, 4, Color.BLUE, DEFAULTBGCOLORTEXT);
    
}
