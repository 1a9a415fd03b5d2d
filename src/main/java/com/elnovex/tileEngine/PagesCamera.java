/*
 * Camera that also accepts the index of the current page.
 */
package com.elnovex.tileEngine;

public interface PagesCamera extends Camera {

	public void SetCurrentPage(int currentPage);
}
