/*
 * Three parse entry points taking a URL, a raw string or a file name, all returning void.
 */
package com.common.parser;

public interface DataParser
{
	public void parseFromUrl(String url);

	public void parseFromString(String string);

	public void parseFromFile(String fileName);

}
