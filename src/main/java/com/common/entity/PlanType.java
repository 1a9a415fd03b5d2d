/*
 * Two plan categories with int codes 22 and 11, matching PlanEntity's string codes.
 */
package com.common.entity;

public enum PlanType
{
	Company(22),

	Persion(11);

	private int value;

	PlanType(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}

}
