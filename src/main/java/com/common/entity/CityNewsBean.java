package com.common.entity;

import java.util.List;

/**
 * Answer of CityNews (read with fastjson): one page of a column's resources; nextpage "0" means
 * it is the last page.
 */
public class CityNewsBean {

	/**
	 * nextpage is text: compare it with "0", not as a number.
	 */
	public String nextpage;
	public List<ResourceEntity> resource;

	/**
	 * A resource of the column, the same entity as com.common.entity.ResourceEntity.
	 */
	public static class ResourceEntity extends com.common.entity.ResourceEntity {

		/**
		 * Adds no fields to com.common.entity.ResourceEntity.
		 */
		private static final long serialVersionUID = 1L;
	}
}
