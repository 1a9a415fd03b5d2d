/*
 * Loads typefaces from font files and caches each one by its path, with the default being a fixed
 * font file in the public Fonts folder. A null path returns the default typeface. A failed load
 * swallows its exception, returns null and is not cached, so it is tried again on the next call.
 */
package com.elnovex.util;

import android.graphics.Typeface;
import android.os.Environment;

import java.io.File;
import java.util.Hashtable;

public class TypefaceUtil {
	// The Eben ROM's Environment.DIRECTORY_FONTS is the public "Fonts" folder.
	public final static File FONT_FOLDER = Environment.getExternalStoragePublicDirectory("Fonts");
	
	private static final String FONT_PATH = TypefaceUtil.FONT_FOLDER.getPath() + "/FZKT_GB18030.TTF";
	
	/**
	 * Hashtable locks each operation, but the get-then-put in CreateFromFile is not atomic, so two
	 * threads may both load the same file.
	 */
	private static Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();
	
	public static Typeface getDefaultTypeface() {
		return CreateFromFile(FONT_PATH);
	}
	
    public static Typeface CreateFromFile(String path) {
        Typeface typeface = null;
        if(path != null) {
        	typeface = typefaceCache.get(path);
        	if (typeface == null) {
				try {
					typeface = Typeface.createFromFile(path);
					if (typeface != null) {
						typefaceCache.put(path, typeface);
					}
				} catch (Exception e) {
				
				}
			}
        }else {
        	// The default path is never null, so this call does not come back to this branch.
        	typeface = getDefaultTypeface();
        }
        return typeface;
    }
    
    /**
     * True only once the path has loaded successfully.
     */
    public static boolean isContainsInCache(String path) {
    	return typefaceCache.containsKey(path);
    }
}
