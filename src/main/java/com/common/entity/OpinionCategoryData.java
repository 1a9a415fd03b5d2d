/*
 * Data holder for a list of OpinionCategoryEntity items that starts empty, with a fixed serial
 * version.
 */
package com.common.entity;

import java.util.ArrayList;
import java.util.List;

public class OpinionCategoryData extends Data{
	private static final long serialVersionUID = 1L;
	public List<OpinionCategoryEntity> opinionCategorys = new ArrayList<OpinionCategoryEntity>();
}
