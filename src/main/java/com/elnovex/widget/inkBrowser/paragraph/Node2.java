package com.elnovex.widget.inkBrowser.paragraph;

/**
 * 节点
 */
public interface Node2 {
	
	/**
	 * @return 节点名字数组
	 */
	String[] getNames();
	
	/**
	 * @return 字节数
	 */
	int getSize2();
	
	/**
	 * @return 父节点
	 */
	Node2 getParent();
	
	/**
	 * @return 此节点是否包含输入的子节点
	 */
	boolean contains(Node2 node);	
	
	/**
	 * Marker subtypes with no extra members, used only to tell node kinds apart by type.
	 */
	public interface LeafNode extends Node2{
	}
	public interface BranchNode extends Node2{	
	}
}
