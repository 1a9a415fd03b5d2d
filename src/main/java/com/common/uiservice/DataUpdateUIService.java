package com.common.uiservice;

/**
 * service type used for notitfying data updated
 */
public interface DataUpdateUIService<T> {
	
	/**
	 * Called with the new data once it has been updated.
	 */
	void updateData(T data);

}
