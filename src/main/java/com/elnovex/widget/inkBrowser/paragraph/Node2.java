package com.elnovex.widget.inkBrowser.paragraph;

/**
 * 节点
 */
public interface Node2 {
	
	/**
	 * @return 样式的数据数组
	 */
	String[] getSpanData();
	
	/**
	 * @return 样式类型
	 */
	int getSpanType();
	
	/**
	 * @return 此样式的副本
	 */
	Node2 copy();
	
	/**
	 * @return 输入的样式是否与此样式相同
	 */
	boolean isSameSpan(Node2 node);	
	
	/**
	 * Marker subtypes with no extra members, used only to tell node kinds apart by type.
	 */
	public interface LeafNode extends Node2{
	}
	public interface BranchNode extends Node2{	
	}
}
