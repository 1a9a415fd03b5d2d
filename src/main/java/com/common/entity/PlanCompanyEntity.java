package com.common.entity;

/**
 * A course of a company plan (list keys "course" / "courses").
 */
public class PlanCompanyEntity extends ResourceEntity {

	/**
	 * Adds no fields to ResourceEntity.
	 */
	private static final long serialVersionUID = 1L;
}
