package com.common.entity;

/**
 * A public opinion topic (list key "column_list"): the column of OpinionColumnEntity as the list shows it.
 */
public class OpinionCategoryEntity extends OpinionColumnEntity {

	/**
	 * Adds no fields to OpinionColumnEntity.
	 */
	private static final long serialVersionUID = 1L;
}
