package com.common.utils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

/**
 * Small helpers for names, paths and download connections.
 */
public class Utils {

	/**
	 * Both in milliseconds: 15 s to connect, 30 s between reads.
	 */
	public static final int CONNECT_TIMEOUT = 15000;
	public static final int READ_TIMEOUT = 30000;

	/**
	 * @return whether the whole input matches the regular expression
	 */
	public static boolean RegexName(String input, String regex) {
		// Pattern.matches must match the whole input and compiles the regex on every call; a null
		// input gives false instead of throwing.
		return input != null && Pattern.matches(regex, input);
	}

	/**
	 * Opens a GET connection for a download (url is the address the URL was made from).
	 */
	public static HttpURLConnection downloadRequest(String url, URL u) throws IOException {
		// getURL returns null for a malformed address, so the text is kept only for this message.
		if (u == null) {
			throw new IOException("bad download address: " + url);
		}
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		// HttpURLConnection rejects request settings once connected, so all of them must come
		// before connect().
		conn.setRequestMethod("GET");
		conn.setRequestProperty("Accept", "*/*");
		conn.setRequestProperty("Accept-Charset", "UTF-8");
		conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2)");
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.connect();
		return conn;
	}

	/**
	 * @return the URL, or null if the address is not one
	 */
	public static URL getURL(String url) {
		try {
			return new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @return the part of the address after its last '/'
	 */
	public static String getFileNameFromAddress(String address) {
		// Without a '/', lastIndexOf gives -1 and the whole address is returned; an address ending
		// in '/' gives an empty name.
		return address.substring(address.lastIndexOf('/') + 1);
	}

	public static String pathAppendFileName(String dir, String fileName) {
		return dir + File.separator + fileName;
	}
}
