/*
 * Holds recently read resource entries in a list that starts empty, not null.
 */
package com.common.entity;

import java.util.ArrayList;
import java.util.List;

public class RecentlyReaderData extends Data {

	public List<ResourcesChildTypeEntity> recentlyList = new ArrayList<ResourcesChildTypeEntity>();

}
