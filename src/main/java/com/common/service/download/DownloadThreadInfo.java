/*
 * Public mutable fields for one download part: ids, name, start position, length and a finished
 * flag.
 */
package com.common.service.download;

public class DownloadThreadInfo {
	public long downloadId;
	public String name;
	public long startPos;
	public long downLength;
	public boolean finish = false;
	public long id;
}
