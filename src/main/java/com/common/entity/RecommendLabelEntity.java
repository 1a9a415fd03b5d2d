package com.common.entity;

/**
 * A recommendation label (list key "label").
 */
public class RecommendLabelEntity extends Data {

	/**
	 * Adds no fields to Data.
	 */
	private static final long serialVersionUID = 1L;
}
