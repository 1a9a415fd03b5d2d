package com.common.entity;

/**
 * A public opinion topic (list key "column_list").
 */
public class OpinionCategoryEntity extends Data {

	private static final long serialVersionUID = 1L;

	public String column_id;
	public String column_name;

	public String getColumn_id() {
		return column_id;
	}

	public void setColumn_id(String column_id) {
		this.column_id = column_id;
	}

	public String getColumn_name() {
		return column_name;
	}

	public void setColumn_name(String column_name) {
		this.column_name = column_name;
	}
}
