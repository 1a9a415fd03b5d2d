package com.common.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of resources (list key "resource"); pageNo, totalPage and totalCount are numbers as
 * text, keyword the searched word. The list starts empty and is handed to adapters before loading.
 */
public class ResourceData extends Data {

	private static final long serialVersionUID = 1L;

	/**
	 * Fill this list in place. A new list assigned here is not the one an adapter was handed.
	 */
	public List<ResourceEntity> resources = new ArrayList<ResourceEntity>();
	public String pageNo;
	public String totalPage;
	public String totalCount;
	public String keyword;
}
