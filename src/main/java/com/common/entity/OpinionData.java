/*
 * Data holder for a list of OpinionEntity items that starts empty.
 */
package com.common.entity;

import java.util.ArrayList;
import java.util.List;

public class OpinionData extends Data{
	public List<OpinionEntity> opinions = new ArrayList<OpinionEntity>();
}
