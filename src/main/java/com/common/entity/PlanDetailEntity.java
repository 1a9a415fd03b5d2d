package com.common.entity;

/**
 * A course that can be chosen into a company plan (list key "course"), with its credit score.
 */
public class PlanDetailEntity extends ResourceEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * The credit score, kept as text.
	 */
	public String score;
}
