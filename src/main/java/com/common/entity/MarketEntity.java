/*
 * Entity with a column id, name, state, pic and parent id, all held as strings.
 */
package com.common.entity;

public class MarketEntity extends Entity {

	public String columnId;
	public String name;
	public String state;
	public String pic;
	public String parentId;

}
