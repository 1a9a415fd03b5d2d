/*
 * Static helpers that convert between TypedValue wrappers and Java or Android values for the
 * bridges. Each read method first checks the value's type code (0 boolean, 4 int, 6 float, 9
 * bytes, 10 chars, 12 ints, 14 floats). It returns the caller's default, or null, when the value
 * is null or of another type. Each from method wraps its argument in the matching value class, and
 * those with an object parameter return null for null input. readRect and readMatrix return one
 * shared instance per kind, created on first use.
 */
package com.elnovex.widget.inkBrowser.codec;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.elnovex.widget.inkBrowser.dom.BooleanValue;
import com.elnovex.widget.inkBrowser.dom.ByteArrayValue;
import com.elnovex.widget.inkBrowser.dom.CharArrayValue;
import com.elnovex.widget.inkBrowser.dom.FloatArrayValue;
import com.elnovex.widget.inkBrowser.dom.FloatValue;
import com.elnovex.widget.inkBrowser.dom.IntArrayValue;
import com.elnovex.widget.inkBrowser.dom.IntValue;
import com.elnovex.widget.inkBrowser.dom.TypedValue;

import java.io.ByteArrayOutputStream;

public class ValueConverter {
    /**
     * Created on first use and reused by readMatrix.
     */
    private static Matrix matrixCache;
    /**
     * Created on first use and reused by readRect.
     */
    private static RectF rectCache;
    public static boolean readBoolean(TypedValue value, boolean defaultVal) {
        if (value == null) {
            return defaultVal;
        }
        if (value.getType() != 0) {
            return defaultVal;
        }
        return value.getBoolean();
    }

    public static TypedValue fromBoolean(Boolean v) {
        TypedValue csv = new BooleanValue();
        csv.setBoolean(v);
        return csv;
    }

    public static int readInt(TypedValue value, int defaultVal) {
        if (value == null) {
            return defaultVal;
        }
        if (value.getType() != 4) {
            return defaultVal;
        }
        int ret = value.getInt();
        return ret;
    }

    public static TypedValue fromInt(int v) {
        TypedValue csv = new IntValue();
        csv.setInt(v);
        return csv;
    }

    public static float readFloat(TypedValue value, float defaultVal) {
        if (value == null) {
            return defaultVal;
        }
        if (value.getType() != 6) {
            return defaultVal;
        }
        return value.getFloat();
    }

    public static TypedValue fromFloat(float v) {
        TypedValue csv = new FloatValue();
        csv.setFloat(v);
        return csv;
    }

    public static Matrix readMatrix(TypedValue value) {
        Matrix matrix = null;
        if (value == null) {
            return matrix;
        }
        if (value.getType() != 14) {
            return matrix;
        }
        // Every call that finds a float array returns this same Matrix, so its values change on
        // the next such call. A float-array value holding no array yields a new identity Matrix
        // instead.
        matrix = getSharedMatrix();
        float[] floatArray = value.getFloatArray();
        if (floatArray != null) {
            matrix.setValues(floatArray);
        } else {
            matrix = new Matrix();
        }
        return matrix;
    }

    public static TypedValue fromMatrix(Matrix matrix) {
        TypedValue csv = null;
        if (matrix == null) {
            csv = null;
        } else {
            // getValues fills the value's own nine-element array in place, in the order
            // Matrix.getValues uses.
            csv = new FloatArrayValue(9);// 矩阵有9个元素。
            float[] values = csv.getFloatArray();
            matrix.getValues(values);
        }
        return csv;
    }

    public static RectF readRect(TypedValue value) {
        RectF rect = null;
        if (value == null) {
            return rect;
        } else if (value.getType() != 14) {
            return rect;
        }

        // Every matching call reuses the same RectF, so the next readRect call overwrites a
        // rectangle returned earlier.
        rect = getSharedRect();
        float[] val = value.getFloatArray();
        if (val != null && val.length == 4) {
            rect.set(val[0], val[1], val[2], val[3]);
        } else {
            // An array that is not exactly four floats long, including an empty one, falls back to
            // left 0, top 0, right 800, bottom 1024.
            rect.set(0, 0, 800, 1024);
        }
        return rect;
    }

    public static TypedValue fromRect(RectF rect) {
        TypedValue csv = null;
        if (rect == null) {
            csv = null;
        } else {
            csv = new FloatArrayValue(4);// RectF 有4个元素。
            float[] values = csv.getFloatArray();
            // The order left, top, right, bottom matches readRect, so fromRect followed by
            // readRect gives back the same edges.
            values[0] = rect.left;
            values[1] = rect.top;
            values[2] = rect.right;
            values[3] = rect.bottom;
        }
        return csv;
    }

    public static Paint.Style readPaintStyle(TypedValue value, Paint.Style defDisplay) {
        Paint.Style style = defDisplay;
        if (value == null) {
            return style;
        }
        Paint.Style[] val = Paint.Style.values();
        // The default here is values().length, so a non-int value lands out of range. For example,
        // with three styles a float value reads as 3 and the default style is returned, just as
        // for a negative or too large index.
        int index = readInt(value, val.length);
        if (index >= val.length || index < 0) {
            return style;
        }
        style = val[index];
        return style;
    }
    
    private static RectF getSharedRect() {
        if (rectCache == null) {
            rectCache = new RectF();
        }
        return rectCache;
    }
    private static Matrix getSharedMatrix() {
        if (matrixCache == null) {
            matrixCache = new Matrix();
        }
        return matrixCache;
    }
    
    public static Bitmap  readBitmap(TypedValue value){
    	Bitmap bitmap=null;
    	if (value == null) { 
            return bitmap; 
        } else if (value.getType() != 9) { 
            return bitmap; 
        } 
    	byte[] buffer = value.getByteArray();
    	if(buffer != null) {
	        // decodeByteArray returns null when the bytes cannot be decoded, and ImageBridge
	        // reports that as an error.
	        bitmap=BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
    	} else {
    		return (bitmap = null);
    	}
    	
        return bitmap;   
    }
    public static TypedValue fromBitmap(Bitmap bitmap){
    	TypedValue csv=null;
    	if(bitmap==null){
    		csv=null;
    	} else {
    		ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            // Bitmaps with alpha use PNG so transparency survives, since JPEG has none. Others use
            // JPEG at quality 80, a setting PNG ignores because it is lossless.
            if (bitmap.hasAlpha()) {
                format = Bitmap.CompressFormat.PNG;
            }
            bitmap.compress(format, 80, baos);
    		csv = new ByteArrayValue();
    		csv.setByteArray(baos.toByteArray());
    	}
    	return csv;
    }

    public static String readString(TypedValue value) {
        String string = null;
        if (value == null) {
            string = null;
        } else if (value.getType() != 10) {
            string=null;
        } else {
            char[] chars = value.getCharArray();
            // A char-array value with no array reads as an empty string, so only a missing or
            // mistyped value gives null.
            string = chars == null ? "" : new String(chars);
        }
        return string;
    }

    public static TypedValue fromString(String string) {
        TypedValue csv = null;
        if (string == null) {
            csv = null;
        } else {
            csv = new CharArrayValue();
            csv.setCharArray(string.toCharArray());
        }
        return csv;
    }

    public static int[] readIntArray(TypedValue value) {
        int[] intArray = null;
        if (value == null) {
            intArray = null;
        } else if (value.getType() != 12) {
            intArray = null;
        } else {
            intArray = value.getIntArray();
        }
        return intArray;
    }

    public static TypedValue fromIntArray(int[] intArray) {
        TypedValue csv = null;
        if (intArray == null) {
            csv = null;
        } else {
            csv = new IntArrayValue();
            csv.setIntArray(intArray);
        }
        return csv;
    }
    public static TypedValue fromByteArray(byte[] byteArray){
    	TypedValue csv = null;
        if (byteArray == null) {
            csv = null;
        } else {
            csv = new ByteArrayValue();
            csv.setByteArray(byteArray);
        }
         return csv;
    }
    /**
     * Returns the held array for type code 9 and null otherwise. readBitmap applies the same type
     * test before decoding.
     */
    public static byte[] readByteArray(TypedValue value){
    	byte[] byteArray=null;
        if (value == null) {
            byteArray = null;
        } else if (value.getType() != 9) {
            byteArray = null;
        } else {
            byteArray = value.getByteArray();
        }
        return byteArray;
    }
    public static TypedValue fromFloatArray(float[] floatArray){
        TypedValue csv = null;
        if (floatArray == null) {
            csv = null;
        } else {
            // Unlike fromRect and fromMatrix, the array is handed over through setFloatArray
            // rather than filled in place.
            csv = new FloatArrayValue();
            csv.setFloatArray(floatArray);
        }
        return csv;
    }
}
