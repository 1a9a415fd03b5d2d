/*
 * Supplies drawables for image spans from the images stored under "ink/image/" in a document
 * archive. setFilePath must come first: it records the archive path and lists the image entry
 * names with that prefix removed. loadImage then returns a cached drawable, wraps a bitmap from
 * the shared bitmap cache, or starts a background thread and returns a placeholder. The thread
 * reads and decodes the entry, caches the drawable, and posts to the main looper to swap the span
 * for a new one. bitmapCache is static and shared by every instance, drawableCache belongs to one
 * instance, and freeCache clears both.
 */
package com.elnovex.widget.inkBrowser.paragraph;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.util.Log;

import com.elnovex.util.zip.ArchiveEntry;
import com.elnovex.util.document.DocumentFactory;
import com.elnovex.util.document.ReadableDocument;
import com.elnovex.widget.inkBrowser.paragraph.SpanFactory.ImageSpanBase;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class ImageProvider {
	
	private static final String TAG = "ImageProvider";
	private static ImageProvider instance;
	private static final String IMAGE_File_Directory = "ink/image/";
	/**
	 * Holds bitmaps given through addBitmap, keyed by image name, by strong reference until
	 * freeCache.
	 */
	private static HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>(); // 图片缓存
	/**
	 * One static monitor for every load thread, so archive reads and decodes run one after
	 * another.
	 */
	private static final Integer lock = 1;
	private String filePath;
	private ArrayList<String> entryNames = new ArrayList<String>();
	/**
	 * Soft references let the system reclaim drawables under memory pressure, and a cleared
	 * reference counts as a miss; the map is synchronized because load threads write while the
	 * main thread reads.
	 */
	private Map<String, SoftReference<Drawable>> drawableCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

	/**
	 * 获取ImageProvider的对象
	 */
	public static ImageProvider getInstance() {
		if (instance == null) {
			instance = new ImageProvider();
		}
		return instance;
	}

	
	public ImageProvider() {
		Log.d(TAG, "initialing.");
		instance = this;
	}

	/**
	 * 设置文档路径
	 * @param filePath
	 */
	public void setFilePath(String filePath) {
		if (filePath == null) {
			Log.e(TAG, "[setFilePath] the file Path is null.");
			return;
		}
		this.filePath = filePath;
		// Clearing first drops the previous document's names; if opening or listing fails, the
		// path stays set and the list may be empty or partial.
		entryNames.clear();

		ReadableDocument document = null;
		try {
			document = DocumentFactory.open(this.filePath);
			Enumeration<? extends ArchiveEntry> em = document.entries();
			while (em.hasMoreElements()) {
				ArchiveEntry entry = em.nextElement();
				String name = entry.getName();
				if (name.startsWith(IMAGE_File_Directory)) {
					// For example "ink/image/a.png" is stored as "a.png", the form spans use as
					// picture names.
					entryNames.add(name.replaceFirst(IMAGE_File_Directory, ""));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (document != null) {
				try {
					document.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public ArrayList<String> getEntryNames() {
		if (entryNames == null) {
			entryNames = new ArrayList<String>();
		}
		// Returns the live list rather than a copy, so a caller's changes also affect addBitmap's
		// name check.
		return entryNames;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * 将bitmap添加到缓存
	 * @param name
	 * @param bitmap
	 */
	public void addBitmap(String name, Bitmap bitmap) {
		// A name found in the archive's image list is not cached here, so those images keep coming
		// from the document.
		if (!entryNames.contains(name)) {
			if (bitmap == null) {
				Log.e(TAG, "[addBitmap] bitmap name " + name + " is null!");
				return;
			}
			bitmapCache.put(name, bitmap);
		}
	}

	/**
	 * 返回图片名字对应的图片
	 * @param imgName
	 * @return	返回图片名字对应的图片
	 */
	public Bitmap getBitmap2(String imgName) {
		Bitmap bitmap = bitmapCache.get(imgName);
		if (bitmap == null) {
			// The do/while(false) is a breakable block: it falls back to a soft-cached
			// BitmapDrawable's bitmap and returns null when neither cache has one.
			do {
				SoftReference<Drawable> target = drawableCache.get(imgName);
				if (target == null) {
					break;
				}
				Drawable targetDrawable = target.get();
				if (targetDrawable == null || !(targetDrawable instanceof BitmapDrawable)) {
					break;
				}
				bitmap = ((BitmapDrawable) targetDrawable).getBitmap();

			} while (false);
		}

		return bitmap;
	}

	/**
	 * 读取ImageSpan对应的图片
	 * @param imgSpan
	 * @return	返回读取到的图片
	 */
	public Drawable loadImage(ImageSpanBase imgSpan) {
		do {
			// Missing input gives a placeholder at once, without starting a load.
			if (filePath == null || filePath.trim().equals("")) {
				Log.e(TAG, "[loadImage] mFilePath is null");
				return new PlaceholderDrawable();
			}

			if (imgSpan == null) {
				Log.e(TAG, "[loadImage] imgSpan is null");
				return new PlaceholderDrawable();
			}

			if (imgSpan.getPicName() == null) {
				Log.e(TAG, "[loadImage] imgSpan.getPicName() is null");
				return new PlaceholderDrawable();
			}

			Drawable cachedDrawable = null;
			SoftReference<Drawable> target = drawableCache.get(imgSpan.getPicName());
			if (target != null) {
				cachedDrawable = target.get();
			}

			if (cachedDrawable != null) {
				return cachedDrawable;
			}

			// A drawable made here is not put into drawableCache, so each call wraps the bitmap
			// again at the span's size.
			Bitmap cachedBitmap = bitmapCache.get(imgSpan.getPicName());

			if (cachedBitmap != null) {
				return createDrawable(cachedBitmap, imgSpan.getWidth(), imgSpan.getHeight());
			}

			// Each miss starts its own thread; the placeholder is shown until the thread replaces
			// the span.
			new ImageLoadThread(imgSpan).start();
			return new PlaceholderDrawable();
		} while (false);

	}

	/** 清空缓存 */
	public void freeCache() {
		Log.d(TAG, "[freeCache]");
		drawableCache.clear();
		bitmapCache.clear();
	}

	private Drawable createDrawable(Bitmap bitmap, int width, int height) {
		Drawable drawable = new BitmapDrawable(bitmap);
		// The bounds scale the bitmap to the span, e.g. a 100 by 50 span gives bounds (0, 0, 100,
		// 50).
		drawable.setBounds(0, 0, width, height);
		return drawable;
	}

	private class ImageLoadThread extends Thread {

		private ImageSpanBase span;

		/**
		 * 设置原始的imageSpan
		 */
		public ImageLoadThread(ImageSpanBase originSpan) {
			span = originSpan;
		}

		@Override
		public void run() {
			synchronized (lock) {
				Drawable drawable = null;
				Bitmap bitmap = null;
				ReadableDocument document = null;
				String imgName = span.getPicName();

				// Checked again under the lock, so a second thread for the same name reuses the
				// first one's drawable instead of decoding again.
				Reference<Drawable> target = drawableCache.get(imgName);
				if (target != null) {
					drawable = target.get();
				}

				if (drawable == null) {
					try {
						document = DocumentFactory.open(filePath);
						// The prefix removed in setFilePath is added back to form the full entry
						// name.
						byte[] data = document.read(IMAGE_File_Directory + imgName);
						if (data != null) {
							// Data that cannot be decoded yields a null bitmap, which leads to the
							// failure branch below.
							bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						}
						if (bitmap != null) {
							drawable = createDrawable(bitmap, span.getWidth(), span.getHeight());
						}
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (document != null) {
							try {
								document.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}

				if (drawable != null) {
					drawableCache.put(imgName, new SoftReference<Drawable>(drawable));
					// The span text is changed on the main thread, where it is laid out and read.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							// 拿到原来的ImageSpan的坐标
							int start = span.getEditable().getSpanStart(span); 
							int end = span.getEditable().getSpanEnd(span);
							// 判断原始的imageSpan是否还存在.
							if (start != -1 && end != -1) {
								try {
									// 重新设定imgSpan
									span.getEditable().removeSpan(span);
									// Putting a new span from createSpan over the same range
									// changes the text's spans, so it is laid out again.
									span.getEditable().setSpan(span.createSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

								} catch (IndexOutOfBoundsException e) {
									e.printStackTrace();
								}

							} else {
								Log.e(TAG, "[ImgGetThread] the originSpan is not here");
							}
						}
					});
				} else {
					// On failure only a stack trace is printed and the placeholder stays in place.
					new IllegalStateException("ImgGetThread getBitmap in [" + filePath + "] is null").printStackTrace();
				}
			}
		}
	}

	private class PlaceholderDrawable extends Drawable {
		
		private Paint textPaint = new Paint(); // 文字画笔
		private Paint borderPaint ; // 边框画笔

		public PlaceholderDrawable(){
			textPaint.setColor(0xffff0000);
			textPaint.setTextSize(28f);
			textPaint.setStrokeWidth(4);

			borderPaint = new Paint();
			borderPaint.setColor(0xffcccccc);
			borderPaint.setStrokeWidth(3);
			borderPaint.setStyle(Paint.Style.STROKE);

			setBounds(0, 0, 40, 40);
		}

		@Override
		public void draw(Canvas canvas) {
			canvas.drawRect(5, -5, 35, 25, borderPaint);
			canvas.drawText(" ? ", 6, 22, textPaint);
		}

		@Override
		public void setAlpha(int alpha) {

		}

		@Override
		public void setColorFilter(ColorFilter cf) {

		}

		@Override
		public int getOpacity() {
			return 0;
		}
	}

}
