/*
 * Generic Data holder whose public dataList starts as an empty list rather than null.
 */
package com.common.entity;

import java.util.ArrayList;
import java.util.List;

public class EntityDataList<T> extends Data {

	private static final long serialVersionUID = 1L;

	public List<T> dataList = new ArrayList<T>();
}
