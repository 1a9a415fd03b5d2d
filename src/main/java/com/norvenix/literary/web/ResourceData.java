package com.norvenix.literary.web;

import com.common.entity.LeftEntity;
import com.common.entity.ResourceEntity;

import java.util.List;

/**
 * A column page as the server sends it (read with fastjson): its resources, its sub-columns
 * (txml, the first one being the column itself) and nextpage ("0" on the last page).
 */
public class ResourceData {

	/**
	 * Kept as a string; "0" marks the last page.
	 */
	public String nextpage;

	public List<ResourceEntity> resource;

	public List<LeftEntity> txml;
}
