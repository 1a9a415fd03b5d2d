/*
 * Activity service that also accepts pushed data of type T through updateData.
 */
package com.common.activity.service;

public interface DataUpdate<T> extends ActivityService {

	void updateData(T data);

}
