/*
 * Data node with id, pid, name and level fields; isOpen starts false.
 */
package com.common.entity;

public class LeftEntity extends Data{

	public String id;
	public String name;
	public String pid;
	public String type;
	public String info;
	public String state;
	public int level;
	
	public boolean isOpen=false;
	
}
