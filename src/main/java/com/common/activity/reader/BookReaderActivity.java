/*
 * Shows a chapter-based HTML book in a web view with a handwriting layer over it for annotations.
 * onCreate builds the annotation key and wires the header buttons, then calls init to set up the
 * web view, fonts and ink editor. loadData then fetches the chapter list on a worker thread, fills
 * the shared static pageList and posts message 8, so handleMessage calls loadUrl on the UI thread.
 * The previous, next, menu and exit actions first serialize the ink and, if it was modified, ask
 * through showSaveDialog before goOn acts. Reading progress is posted every two minutes through
 * message 1 and submitReaded, and once more in onDestroy.
 */
package com.common.activity.reader;

import android.app.AlertDialog;
import android.app.StatusBarManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.base.exception.DeviceException;
import com.android.base.utils.InfoUtils;
import com.android.base.utils.SharedPrefsUtils;
import com.android.base.utils.UIUtils;
import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.android.common.communication.http.Parameters;
import com.android.common.exception.DataParseException;
import com.android.common.exception.HttpException;
import com.android.common.exception.HttpIOException;
import com.android.common.service.HttpService;
import com.common.cache.AppCache;
import com.common.cache.UserCache;
import com.common.entity.ResourceEntity;
import com.common.entity.ResourcesChildTypeEntity;
import com.common.exception.AppException;
import com.common.exception.TokenFailureException;
import com.common.parser.XMLParser;
import com.common.uiservice.zenvador.ZenvaDorEPelteRiaService;
import com.elnovex.pennable.content.ink.DrawingAttributes;
import com.elnovex.pennable.widget.AbstractHandwritingEventListener;
import com.elnovex.pennable.widget.HandwritingEventListener;
import com.elnovex.pennable.widget.InkEditor;
import com.elnovex.pennable.widget.PennableLayout;
import com.norvenix.literary.activity.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParserException;

/*** 
 * 
 * 描述: 电子书页面
 *
 */
public class BookReaderActivity extends HandlerBaseActivity {
	
	/**
	 * Action codes carried through showSaveDialog to goOn, so the chosen action runs only after
	 * the ink question is answered.
	 */
	private static final int EXIT = 201;
	private static final int TOMENU = 202;
	private static final int PREVIOUS = 203;
	private static final int NEXT = 204;
	/**
	 * File name under the download directory that loadData writes the downloaded contents page to.
	 */
	private static final String menuLocalName = "b_content.html";
	/**
	 * Key for saving and loading ink annotations, built in onCreate from the user id, a fixed
	 * infix and the courseware id; being static, it is shared by all instances and rebuilt on each
	 * onCreate.
	 */
	private static String SAVETAG = "";
	// 显示内容的WebView
	private ErenEbWebView content;
	// 退出按钮
	public TextView left;
	/** 标题 */
	public TextView center;
	/** 右侧按钮，不显示 */
	public TextView right1;
	/** 目录按钮 */
	public TextView right2;
	
	/**
	 * Read from the intent extra "resource"; may be null, and several paths check for that.
	 */
	private ResourceEntity resourceEntity;
	/**
	 * Relative path of the contents page found by loadData; while it is empty, the menu button
	 * only shows a message.
	 */
	private String menuUrl = "";
	// 当前展示的页码
	private int curPage = 0;
	
	// 字体设置
	private WebSettings webSet;
	/**
	 * Key into fontMap for the current text size; being static, the choice outlives one activity
	 * instance within the process.
	 */
	private static String CUR_FONTSIZE = "font2";
	/**
	 * Size key to web text size, filled in init.
	 */
	private static Map<String, WebSettings.TextSize> fontMap = new HashMap<String, WebSettings.TextSize>();
	/**
	 * Radio button id to size key, used to check the current size in the font dialog and to map a
	 * selection back to a key.
	 */
	private static Map<Integer, String> fontIDMap = new HashMap<Integer, String>();
	
	// 当前页面索引，url
	private static Hashtable<Integer, String> pageList = new Hashtable<Integer, String>();
	
	/**
	 * Previous and next page buttons, both handled by the shared click listener.
	 */
	private TextView function1, function2;
	private AlertDialog fontDialog;
	// 字体对话框取消按钮
	private TextView font_cancle;
	/**
	 * Transparent ink layer over the web view; its ink is serialized, compared and reloaded per
	 * page URL.
	 */
	InkEditor mInkEditor;
	/**
	 * Save, cancel and clear bar, visible only while the ink has unsaved changes.
	 */
	View view_control;
	/**
	 * Ink serialized just before each save check, so the dialog's save button writes exactly the
	 * data that was checked.
	 */
	private byte[] mData;
	
	
	// 切换笔的广播接收器
	private BroadcastReceiver switchPenReceiver = new BroadcastReceiver() {
		// Fired by the pen-switch broadcast registered in init; copies the current pen colour and
		// width from the status bar manager into the ink editor's drawing attributes.
		@Override
		public void onReceive(Context context, Intent intent) {
			DrawingAttributes drawingAttributes = mInkEditor
					.getDrawingAttributes();
			drawingAttributes.setColor(getStatusBarManager()
					.getCurrentPenColor("com.norvenix.literary.activity"));
			drawingAttributes.setWidth(getStatusBarManager()
					.getCurrentPenWidth("com.norvenix.literary.activity"));
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this call stays ahead of it.
		setWindowProps();
		setContentView(R.layout.erenb_reader);
		
		resourceEntity = (ResourceEntity) getIntent().getSerializableExtra("resource");
		// 构建手写批注标识
		if (SAVETAG != null || !"".equals(SAVETAG)) {
			// Resets the static key before rebuilding it, so a previous instance's value is not
			// carried over.
			SAVETAG = "";
		}
		// For example, user id 42 and courseware 7 give "42_small_Epub_7"; a missing user or
		// resource leaves its part out.
		if (UserCache.userEntity != null) {
			SAVETAG += UserCache.userEntity.getUser_id() + "_small_Epub_";
		}
		if (resourceEntity != null) {
			SAVETAG += resourceEntity.coursewareId;
		}
		// 初始化顶部工具栏
		left = (TextView) findViewById(R.id.main_header_3_back);
		center = (TextView) findViewById(R.id.main_header_3_title);
		right1 = (TextView) findViewById(R.id.main_header_3_right);
		right2 = (TextView) findViewById(R.id.main_header_3_right_2);
		
		// 退出按钮
		left.setText("");
		left.setBackgroundResource(R.drawable.common_read_header_exit);
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Serializes the ink first; leaves at once when nothing changed or the data is
				// empty, otherwise asks whether to save.
				mData = mInkEditor.getInk().save();
				if (!mInkEditor.getInk().isModified() || mData.length <= 0) {
					goOn(EXIT);
				}else {
					showSaveDialog(EXIT);
				}
			}
		});
		if (resourceEntity != null && resourceEntity.title != null && !"".equals(resourceEntity.title)) {
			center.setText(resourceEntity.title);
		}

		right1.setVisibility(View.GONE);
		right2.setBackgroundResource(R.drawable.main_top_book_menu);
		right2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu is offered only after loadData has found a contents page.
				if (menuUrl != null && !"".equals(menuUrl)) {
					mData = mInkEditor.getInk().save();
					if (!mInkEditor.getInk().isModified() || mData.length <= 0) {
						goOn(TOMENU);
					}else {
						showSaveDialog(TOMENU);
					}
				} else {
					UIUtils.showMsg(BookReaderActivity.this, "该课件没有目录");
				}
			}
		});
		
		init();
		
		// Closed by message 11 after a page finishes loading, or by messages 0 and 10 on error.
		showWaitDialog();
		// 请求地址
		if (resourceEntity != null && resourceEntity.getResourceUrl() != null &&
				!"".equals(resourceEntity.getResourceUrl())) {
			// 解析播放历史，并加载数据
			if (resourceEntity.getPosition() != null && !"".equals(resourceEntity.getPosition()) &&
					resourceEntity.getPosition().contains("_")) {
				// The position is the page index followed by an underscore, so "3_" resumes at
				// index 3; a "null" prefix or a position with no underscore leaves curPage at 0.
				String currPage = resourceEntity.getPosition().substring(0, resourceEntity.getPosition().indexOf("_"));
				if (currPage != null && !"null".equals(currPage) && !"".equals(currPage)) {
					curPage = Integer.valueOf(currPage);
				}
			}
			// 加载数据
			loadData(resourceEntity.getResourceUrl());
			// 加载播放历史
			loadIdOfPlayHistory(resourceEntity.getCoursewareId(), resourceEntity.getSource(), resourceEntity.getPosition() + "_");
		} else {
			// With no resource URL, message 0 shows the error and message 10 closes the activity 3
			// seconds later.
			Message msg = new Message();
			msg.what = 0;
			msg.obj = "当前资源无法继续访问，请访问其他资源";
			sendMessage(msg);
			sendEmptyMessageDelayed(10, 3000);
		}
	
	}
	
	/**
	 * 
	 * 描述: 加载小epub电子书数据
	 *
	 * @param path
	 */
	private void loadData(final String path) {
		// Nothing is fetched for an empty path, and the wait dialog stays open.
		if (path == null || "".equals(path)) {
			return;
		}
		// Network and file work run on a new thread; results reach the views only through handler
		// messages processed on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String error = "";
				try {
					// A failed download is only logged, and xmlContent stays null when it reaches
					// the parser.
					String xmlContent = null;
					try {
						// 第一步：加载xml数据
						xmlContent = HttpService.instance().loadNetWorkData(path);
					}catch (HttpException e) {
						e.printStackTrace();
					} catch (HttpIOException e) {
						e.printStackTrace();
					}
					
					// 第二步：解析xml，格式：id，章节，章节
					Vector<Hashtable<String, String>> list = XMLParser.newInstance().parserXML2MapList(xmlContent, "id", "chapters");
					// A missing or empty list means no chapters and is reported as an error.
					if (list == null || list.size() == 0) {
						error = "数据获取失败，请阅读其他课件";
					} else {
						// 第三步：有多章的时候，封存数据，生成目录文件，并将每章的url存储到pageList中
						if (list != null && list.size() > 1) {
							// With several rows, a value ending in content.html or content.xhtml
							// becomes the menu and each other value takes the next index in
							// pageList. For example, "content.html", "c1.html" and "c2.html" give
							// the menu plus pages 0 and 1, in the order the rows and their map
							// entries are iterated.
							int index = 0;
							for (Hashtable<String, String> ht : list) {
								if (ht == null) {
									continue;
								}
								for (Map.Entry<String, String> iter : ht
										.entrySet()) {
									// 目录
									if (iter.getValue().endsWith(
											"content.html")
											|| iter.getValue().endsWith(
													"content.xhtml")) {
										// Set on the worker thread and read later by the menu
										// button and goOn.
										menuUrl = iter.getValue();

										String content = null;
										try {
											// Downloads the contents page from the shared domain
											// so it can be kept as a local copy.
											content = HttpService
													.instance()
													.loadNetWorkData(
															AppCache.DOMAIN
																	.getOther()
																	+ menuUrl);
										} catch (HttpException e) {
											e.printStackTrace();
										} catch (HttpIOException e) {
											e.printStackTrace();
										}
										// An empty or failed download writes nothing, but menuUrl
										// stays set.
										if (content == null
												|| "".equals(content)) {
										} else {
											File f = null;
											try {
												f = new File(InfoUtils
														.getDownLoadPath(BookReaderActivity.this)
														+ File.separator
														+ menuLocalName);

											} catch (DeviceException e) {
												e.printStackTrace();
												// Without a download path this entry is skipped and
												// the remaining entries are still processed.
												continue;
											}
											try {
												// Replaces any previous copy; a failed create is
												// only logged, and writing is still attempted.
												if (f.exists()) {
													f.delete();
												}
												f.createNewFile();
											} catch (IOException e1) {
												Log.e("S_BookHtmlActivity",
														"写本地文件失败。"
																+ e1.getMessage());
											}
											// The page is written one character at a time through
											// a FileWriter, which uses the platform's default
											// encoding.
											char[] xml = content.toCharArray();
											FileWriter fw;
											try {
												fw = new FileWriter(f);
												for (int i = 0; i < xml.length; i++) {
													fw.append(xml[i]);
												}
												fw.flush();
												fw.close();
											} catch (IOException e) {
												Log.e("S_BookHtmlActivity",
														"写本地文件失败。"
																+ e.getMessage());
											}
										}
									} else {
										// 其他章节
										pageList.put(index, iter.getValue());
										index++;
									}
								}
							}
						} else {
							// With one row, each non-empty value is stored at index 0, so the last
							// one iterated wins and the book has a single page.
							if (list != null && list.size() == 1) {
								if (list.get(0) != null) {
									for (Map.Entry<String, String> en : list
											.get(0).entrySet()) {
										if (en.getValue() != null
												&& !"".equals(en.getValue())) {
											pageList.put(0, en.getValue());
										}
									}
								} else {
									error = "数据获取失败，请阅读其他课件";
								}
							}
						}
					}
				} catch (TokenFailureException e) {

					// A token failure ends the thread without posting a message, so nothing here
					// closes the wait dialog.
					return;
				} catch (UnsupportedEncodingException e) {
					error = "数据不正确，无法访问";
				} catch (XmlPullParserException e) {
					error = "数据解析异常，无法访问";
				} catch (IOException e) {
					error = "数据不正确，无法访问";
				} catch (IllegalAccessException e) {
					error = "数据不正确，无法访问";
				} catch (InstantiationException e) {
					error = "数据不正确，无法访问";
				} catch (AppException e) {
					// The exception's own message is shown to the user.
					error = e.getMessage();
				} catch (Exception e) {
					error = e.getMessage() != null ? e.getMessage() : "数据不正确，无法访问";
				}
				// Any error shows its message and closes the activity after 3 seconds; otherwise
				// message 8 loads the page at curPage.
				if (!"".equals(error) || pageList == null) {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = error;
					sendMessage(msg);
					sendEmptyMessageDelayed(10, 3000);
				} else {
					// 加载url
					sendEmptyMessage(8);
				}

			}
		}).start();
	}
	
	/**
	 * 
	 * 描述: 加载url
	 */
	private void loadUrl() {
		// Falls back to the first page when the saved index lies beyond the chapters; for example,
		// position "9_" with 5 chapters loads page 0.
		if (curPage >= pageList.size()) {
			curPage = 0;
		}
		content.loadUrl(AppCache.DOMAIN.getOther() + pageList.get(curPage));
	}
	
	// 是从目录返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the directory screen's result. The chosen URL is matched to a chapter by its
		// last path segment with any #fragment removed, so ".../c2.html#s1" matches on "/c2.html".
		// curPage takes that chapter's index, and the selected URL is loaded only when it differs
		// from the stored entry. Any other result just closes the wait dialog.
		switch (resultCode) {
		case RESULT_OK:
			String selectUrl = data.getExtras().getString("selectUrl");
			if (selectUrl != null && !"".equals(selectUrl)) {
				String s = selectUrl;
				if (s.lastIndexOf("#") != -1) {
					s = s.substring(0, s.lastIndexOf("#"));
				}
				s = s.substring(s.lastIndexOf("/"));
				for (Map.Entry<Integer, String> iter : pageList.entrySet()) {
					if (iter.getValue().contains(s)) {
						// 判断是否需要重新加载当前页
						if (curPage != iter.getKey()) {
							curPage = iter.getKey();
						}
						if (!iter.getValue().equals(selectUrl)) {
							showWaitDialog();
							content.loadUrl(selectUrl);
						}
						break;
					}
				}
			}
			break;
		default:
			closeWaitDialog();
			break;
		}
	}

	/**
	 * Needs the views from setContentView. It also registers the pen receiver that onDestroy
	 * unregisters.
	 */
	public void init() {
	// 初始化字体大小
		fontMap.put("font1", WebSettings.TextSize.LARGEST);
		fontMap.put("font2", WebSettings.TextSize.LARGER);
		fontMap.put("font3", WebSettings.TextSize.NORMAL);
		fontMap.put("font4", WebSettings.TextSize.SMALLER);
		fontMap.put("font5", WebSettings.TextSize.SMALLEST);
		// map id
		fontIDMap.put(R.id.font_largest, "font1");
		fontIDMap.put(R.id.font_larger, "font2");
		fontIDMap.put(R.id.font_normal, "font3");
		fontIDMap.put(R.id.font_smaller, "font4");
		fontIDMap.put(R.id.font_smallest, "font5");
		
		content = (ErenEbWebView) findViewById(R.id.book_content);
		content.setWebViewClient(new webViewClient());
		// Starts at 100 percent scale.
		content.setInitialScale(100);
		webSet = content.getSettings();
		webSet.setDefaultZoom(ZoomDensity.CLOSE);
		webSet.setSupportZoom(true);
		// Applies the size remembered in the static CUR_FONTSIZE.
		webSet.setTextSize(fontMap.get(CUR_FONTSIZE));
		webSet.setJavaScriptEnabled(true);
		
		DisplayMetrics mDisplayMetrics = getResources().getDisplayMetrics();
		int screenDensity = mDisplayMetrics.densityDpi;
		ZoomDensity mZoomDensity = ZoomDensity.MEDIUM;

		// Low density gives CLOSE and high gives FAR; medium or any other density keeps MEDIUM.
		// The result replaces the CLOSE set above.
		switch (screenDensity) {
		case DisplayMetrics.DENSITY_LOW:
			mZoomDensity = ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			mZoomDensity = ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			mZoomDensity = ZoomDensity.FAR;
			break;
		}

		webSet.setDefaultZoom(mZoomDensity);
		
		mInkEditor = (InkEditor) findViewById(R.id.inkeditor);
		// The web view gets the ink editor, and the handwriting listener decides which pen input
		// is passed to the page as a tap.
		content.setmInkEditor(mInkEditor);
		mInkEditor.setHandwritingEventListener(mHandwritingEventListener);
		// Keeps the save bar's visibility in step with the ink's modified flag.
		mInkEditor.setOnModifiedListener(new PennableLayout.OnModifiedListener() {
			@Override
			public void onModifeidChanged() {
				if (mInkEditor.getInk().isModified()) {
					view_control.setVisibility(View.VISIBLE);
				}else {
					view_control.setVisibility(View.GONE);
				}
			}
		});
		/* 初始化默认画笔属性 */
		DrawingAttributes drawingAttributes = mInkEditor
				.getDrawingAttributes();
		drawingAttributes.setColor(getStatusBarManager().getCurrentPenColor("com.norvenix.literary.activity"));
		drawingAttributes.setWidth(getStatusBarManager().getCurrentPenWidth("com.norvenix.literary.activity"));
		// Requests pen input for this package; onDestroy releases it by passing false.
		getStatusBarManager().requestPen("com.norvenix.literary.activity", true);

		/* 注册切换笔广播 */
		IntentFilter filter = new IntentFilter(
				"com.elnovex.SWITCHPENFINISH");
		// Highest priority, so this receiver gets the pen-switch broadcast before lower-priority
		// receivers.
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(switchPenReceiver, filter);
		
		content.setOnCustomScroolChangeListener(new CustomWebView.ScrollInterface() {
			
			/**
			 * 滑动到网页的页面底部，计算方式:
			 * content.getContentHeight()原始网页内容高度*content.getScale()网页远始缩放比例=当前网页内容高度
			 * ，content.getHeight()+content.getScrollY()当前屏幕网页内容高度 当两个相同时，则证明滑动到底部
			 */
			@Override
			public void onSChanged(int l, int t, int oldl, int oldt) {
				// For example, content height 2000 at scale 1.5 gives 3000; a view 1000 high
				// scrolled to 2000 also gives 3000, so the difference is 0 and nextPage runs.
				float webcontent = content.getContentHeight()
						* content.getScale(); // webview的高度
				float webnow = content.getHeight() + content.getScrollY(); // 当前webview的高度

				// 判读滚动条到底
				boolean isWebBootom = (webcontent - webnow == 0);
				if (isWebBootom) {
					nextPage();
				}
			}
		});
		
		
		// Previous and next buttons; both lead through the ink check in prePage and nextPage.
		function1 = (TextView) findViewById(R.id.book_function_1);
		function1.setOnClickListener(click);
		function2 = (TextView) findViewById(R.id.book_function_2);
		function2.setOnClickListener(click);
		
		// 批注功能
		view_control = findViewById(R.id.view_control);
		View txt_save = findViewById(R.id.txt_save);
		// Writes the serialized ink under SAVETAG and the current URL, so each page of each user's
		// book keeps its own annotations. Then it clears the modified flag.
		txt_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				view_control.setVisibility(View.GONE);
				// 保存批注
				mData = mInkEditor.getInk().save();
				IOUtils.saveWebdocData(BookReaderActivity.this, mData, SAVETAG, content.getUrl(), content.getTitle());
				mInkEditor.getInk().setModified(false);
			}
		});
		View txt_cancel = view_control.findViewById(R.id.txt_cancel);
		// Discards unsaved strokes by clearing the ink and reloading what is stored for the
		// current page.
		txt_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mInkEditor.getInk().deleteStrokes();
				IOUtils.loadWebdocData(BookReaderActivity.this, mInkEditor, SAVETAG, content.getUrl());
				mInkEditor.getInk().setModified(false);
				view_control.setVisibility(View.GONE);
			}
		});
		 View txt_clear = view_control.findViewById(R.id.txt_clear);
		 // Removes both the strokes on screen and the stored annotation for the current page.
		 txt_clear.setOnClickListener(new OnClickListener() {
		 @Override
		 public void onClick(View v) {
		 mInkEditor.getInk().deleteStrokes();
		 IOUtils.delWebdocData(BookReaderActivity.this, SAVETAG, content.getUrl());
		 mInkEditor.getInk().setModified(false);
		 view_control.setVisibility(View.GONE);
		 }
		 });
		
	}
	/**
	 * Looks up the "statusbar" service by name and casts it for the pen colour, width and request
	 * calls.
	 */
	private StatusBarManager getStatusBarManager() {
		return ((StatusBarManager) getSystemService("statusbar"));
	}
	
	/**
	 * Separates pen taps from strokes. A stroke whose bounding box stays under 5 by 5 pixels is
	 * replayed on the web view as a down and up pair at its centre. A larger stroke stays as ink
	 * and marks the page modified.
	 */
	private HandwritingEventListener mHandwritingEventListener = new AbstractHandwritingEventListener() {
		// Size limit in pixels below which a stroke still counts as a tap.
		private float IS_PEN_CLICK_WIDTH = 5;
		// Bounding box of the current stroke, reset at stroke start and grown on each move.
		private RectF mStrokeRegion = new RectF();
		// History-free copy of the first tap-sized move event; non-null means the stroke is still
		// a tap.
		private MotionEvent mEvent;
		@Override
		public int onPenMove(MotionEvent event) {
			// The returned flags go to the ink widget as is: 2 is the base, and 0x30 is added
			// while the stroke is still tap-sized.
			int flags = 2;
			// Grows the box with every historical point batched into this event, as well as the
			// current point.
			int historySize = event.getHistorySize();
			for (int index = 0; index < historySize; index++) {
				mStrokeRegion.union(event.getHistoricalX(index),
						event.getHistoricalY(index));
			}
			mStrokeRegion.union(event.getX(), event.getY());

			// 判断是否快速点击
			if (mStrokeRegion.width() < IS_PEN_CLICK_WIDTH
					&& mStrokeRegion.height() < IS_PEN_CLICK_WIDTH) {
				flags |= 0x30;
				// Keeps only the first tap-sized event; once the stroke outgrows the limit, the
				// copy is recycled and dropped, so the stroke ends as ink.
				if (mEvent == null) {
					mEvent = MotionEvent.obtainNoHistory(event);
				}
			} else if (mEvent != null) {
				mEvent.recycle();
				mEvent = null;
			}
			return flags;
		}

		@Override
		public int onStrokeStart(PendingStrokes pendingStrokes, PointF newStroke) {
			if (content != null) {
				// 重置笔画
				mStrokeRegion
						.set(newStroke.x, newStroke.y, newStroke.x, newStroke.y);
				// 判断点击处是否有可点击项
				View view = null;
				for (View v : content.getTouchables()) {
					if (v == null ||
	                        v.getClass().getName().indexOf("WebTextView") == -1) {
	                    continue;
	                }
					view = v;
					Rect inkRect = new Rect();
					mInkEditor.getGlobalVisibleRect(inkRect);
					Rect r = new Rect();
					view.getGlobalVisibleRect(r);
					if (r.contains(Math.round(newStroke.x),
							Math.round(newStroke.y + inkRect.top))) {
					}
					break;
				}
				// Recycles any copy left over from the previous stroke so it is not replayed.
				if (mEvent != null) {
					mEvent.recycle();
					mEvent = null;
				}
			}
			return 18;
		}

		@Override
		public int onStrokeEnd(PendingStrokes pendingStrokes) {
			// With a stored tap copy, returns 1 and sends a synthetic down and up at the box
			// centre to the web view so links respond. Otherwise it returns 0, shows the save bar
			// and marks the ink modified.
			int flags = 1;
			if (mEvent != null) {
				// 快速点击时，把点击转发给网页
				if (content != null) {
					mEvent.setAction(MotionEvent.ACTION_DOWN);
					mEvent.setLocation(mStrokeRegion.centerX(),
							mStrokeRegion.centerY());
					content.dispatchTouchEvent(mEvent);

					mEvent.setAction(MotionEvent.ACTION_UP);
					content.dispatchTouchEvent(mEvent);
				}
				// Recycled after use so the next stroke starts without a pending tap.
				mEvent.recycle();
				mEvent = null;
			} else {
				flags = 0;
				view_control.setVisibility(View.VISIBLE);
				mInkEditor.getInk().setModified(true);
			}
			return flags;
		}
	};
	
/**
 * Shared by the previous and next buttons and the font dialog's cancel button.
 */
OnClickListener click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.book_function_2:
				nextPage();
				break;
			case R.id.book_function_1:
				prePage();
				break;
			case R.id.font_clear:
				fontDialog.cancel();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 
	 * 描述: 点击下一页按钮
	 *
	 */
	private void nextPage() {
		// Also reached when scrolling hits the bottom of the page, and goes through the same ink
		// check as the button.
		mData = mInkEditor.getInk().save();
		if (!mInkEditor.getInk().isModified() || mData.length <= 0) {
			goOn(NEXT);
		}else {
			showSaveDialog(NEXT);
		}
	}
	
	/**
	 * 
	 * 描述: 点击上一页按钮
	 *
	 */
	private void prePage() {
		mData = mInkEditor.getInk().save();
		if (!mInkEditor.getInk().isModified() || mData.length <= 0) {
			goOn(PREVIOUS);
		}else {
			showSaveDialog(PREVIOUS);
		}
	}
	
	// 无标题、全屏、保持屏幕常亮
	private void setWindowProps() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	/**
	 * Keeps link navigation inside this web view and sets curPage to the chapter matching the
	 * clicked URL. It matches on the last path segment without the fragment, as onActivityResult
	 * does.
	 */
	class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			if (url.lastIndexOf("#") != -1) {
				url = url.substring(0, url.lastIndexOf("#"));
			}
			url = url.substring(url.lastIndexOf("/"));
			for (Map.Entry<Integer, String> iter : pageList.entrySet()) {
				if (iter.getValue().contains(url)) {
					curPage = iter.getKey();
					break;
				}
			}
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Message 11 closes the wait dialog 200 ms later. The page's stored ink is then loaded
			// and marked unmodified, so an untouched page never asks to save.
			sendEmptyMessageDelayed(11, 200);
			IOUtils.loadWebdocData(BookReaderActivity.this, mInkEditor, SAVETAG, url);
			mInkEditor.getInk().setModified(false);
			view_control.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * 
	 * 描述: 加载播放历史
	 *
	 * @param cid
	 * @param source
	 * @param position
	 */
	public void loadIdOfPlayHistory(final String cid,final String source,final String position){
		// On a worker thread, posts the courseware id, source and position to the history URL with
		// the user token. On success, the response id replaces the resource's courseware id, which
		// submitReaded later sends. Either way, the first progress report is scheduled.
		new Thread(new Runnable() {
			@Override
			public void run() {
					// 请求参数
					Map<String, String> para = new HashMap<String, String>();
								
					para.put("subId", cid);
					para.put("source", source);
					para.put("postion", position);
					
					
					String loadIdOfPlayHistoryUrl=UIUtils.getUrl(BookReaderActivity.this, R.string.loadIdOfPlayHistory);
					
					loadIdOfPlayHistoryUrl += "&token=" + UserCache.userEntity.getToken();
					Parameters parameters = new Parameters(loadIdOfPlayHistoryUrl, para);
					ResourcesChildTypeEntity resourcesChildType = new ResourcesChildTypeEntity();
					
					// 加载数据
					try {
						HttpService.instance().loadNetWorkData(parameters, resourcesChildType, null);
						// The response is parsed into resourcesChildType by the loadNetWorkData
						// call above.
						resourceEntity.setCoursewareId(resourcesChildType.id);
					} catch (HttpException e) {
						e.printStackTrace();
					} catch (DataParseException e) {
						e.printStackTrace();
					} catch (HttpIOException e) {
						e.printStackTrace();
					}
					// 120000 ms is two minutes.
					sendEmptyMessageDelayed(1, 120000);
			}
		}).start();
	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Percent is floor((curPage + 1) / pages × 100); for example, index 2 of 7 pages gives 3/7 ≈
	 * 0.4286, so 42. With no pages, nothing is sent or rescheduled.
	 */
	private void submitReaded() {
		if (pageList.size() == 0) {
			return;
		}
		double per = (double) (curPage + 1) / pageList.size();
		int percent = (int) Math.floor(per * 100);
		
		// The position is sent as "index_", the same format onCreate parses on resume.
		this.submitRecod(resourceEntity.getCoursewareId(), (curPage + "_"), String.valueOf(percent));

		resourceEntity.setPosition(curPage + "_");
		resourceEntity.setPercent(percent + "");
		// Publishes the updated position and percent through the app cache.
		AppCache.readedResourceEntity = resourceEntity;
		//每2分钟，向服务器发送一次请求
		removeMessages(1);
		sendEmptyMessageDelayed(1, 120000);
	}
	
	/**
	 * 
	 * 描述: 提交阅读记录
	 *
	 * @param id
	 * @param position
	 * @param percent
	 */
	public void submitRecod(final String id, final String position, final String percent) {
		// Posts the record on a new thread; failures are only logged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 请求参数
				Map<String, String> para = new HashMap<String, String>();
				para.put("id", id);
				para.put("postion", position);
				para.put("percent", percent);
				
				String submitRecodUrl = UIUtils.getUrl(BookReaderActivity.this, R.string.submitRecod);
				submitRecodUrl += "&token=" + UserCache.userEntity.getToken();
				Parameters parameters = new Parameters(submitRecodUrl, para);
				try {
					HttpService.instance().loadNetWorkData(parameters);
				} catch (HttpException e) {
					e.printStackTrace();
				} catch (HttpIOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	@Override
	public void onDestroy() {
		// Cancels the periodic report, releases the pen and unregisters the receiver. submitReaded
		// then sends a final report and reschedules message 1, which the second removeMessages
		// cancels. Clearing the static pageList keeps its chapters from the next instance.
		removeMessages(1);
		getStatusBarManager().requestPen("com.norvenix.literary.activity", false);
		unregisterReceiver(switchPenReceiver);
		super.onDestroy();
		if (resourceEntity != null) {
			submitReaded();
		}
		removeMessages(1);
		if (pageList != null) {
			pageList.clear();
		}
		finish();
	}
	
	@Override
	public void handleMessage(HandlerBaseActivity activity, Message msg) {
		// Runs on the UI thread. 0 closes the wait dialog and shows msg.obj; 10 closes it and
		// finishes; 1 submits progress; 8 loads the current page; 11 only closes the wait dialog.
		switch (msg.what) {
		case 0:
			activity.closeWaitDialog();
			UIUtils.showMsg(activity, msg.obj.toString());
			break;
		case 10:
			activity.closeWaitDialog();
			activity.finish();
			break;
		case 1:
			((BookReaderActivity) activity).submitReaded();
			break;
		case 8:
			((BookReaderActivity) activity).loadUrl();
			break;
		case 11:
			activity.closeWaitDialog();
			break;
		}
	}
	
	@Override
	public UIService newUIServiceInstance() {
		return new ZenvaDorEPelteRiaService();
	}

	@Override
	public MessageService getMessageService() {
		return null;
	}
	
	/**
	 * 
	 * 描述: 弹出批注保存dialog
	 * 返回: void
	 */
	private void showSaveDialog(final int flag) {
		// The negative button saves and then runs the action, and the neutral button drops unsaved
		// strokes and runs it. The positive button closes the dialog without running the action.
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("提示").setMessage("笔记内容已修改，是否保存笔记？").
		setNegativeButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 保存批注
				IOUtils.saveWebdocData(BookReaderActivity.this, mData, SAVETAG, content.getUrl(), content.getTitle());
				view_control.setVisibility(View.GONE);
				mInkEditor.getInk().setModified(false);
				goOn(flag);
			}
		}).setNeutralButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mInkEditor.getInk().deleteStrokes();
				IOUtils.loadWebdocData(BookReaderActivity.this, mInkEditor, SAVETAG, content.getUrl());
				mInkEditor.getInk().setModified(false);
				view_control.setVisibility(View.GONE);
				goOn(flag);
			}
		}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 隐藏dialog
				dialog.cancel();
			}
		});
		ab.create().show();
	}
	
	/**
	 * 
	 * 描述: 跳转至相应的页面
	 * @param flag
	 */
	private void goOn(int flag) {
		// EXIT finishes. TOMENU opens the directory screen with the annotation key, the remote
		// contents URL and a local path, using request code 1. PREVIOUS and NEXT keep curPage
		// within 0 to size − 1 and load it, or show the start or end notice.
		switch (flag) {
		case EXIT:
			finish();
			break;
		case TOMENU:
			startActivityForResult(new Intent().setClass(BookReaderActivity.this, S_E_BookDirectoryActivity.class)
							.putExtra("tag", SAVETAG)
							.putExtra("html", AppCache.DOMAIN.getOther() + menuUrl)
							.putExtra("localhtml", getApplicationContext().getFilesDir().getAbsolutePath()+ File.separator + "b_content.html"), 1);
			break;
		case PREVIOUS:
			// Closed by onPageFinished's message 11 once the new page loads.
			showWaitDialog();
			if (curPage - 1 >= 0) {
				curPage--;
				loadUrl();
			} else {
				closeWaitDialog();
				UIUtils.showMsg(BookReaderActivity.this, getResources().getString(R.string.book_notice_start));
			}
			break;
		case NEXT:
			showWaitDialog();
			if (curPage + 1 < pageList.size()) {
				curPage++;
				loadUrl();
			} else {
				closeWaitDialog();
				UIUtils.showMsg(BookReaderActivity.this, getResources().getString(R.string.book_notice_end));
			}
			break;
		}
	}
	
	private void pupFontDialog() {
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.book_font_select_radio_group,
				null);
		fontDialog = new AlertDialog.Builder(BookReaderActivity.this).create();
		try {
			fontDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

		RadioGroup mRadioGroup = (RadioGroup) dialogView.findViewById(R.id.font_menu);

		for (Map.Entry<Integer, String> it : fontIDMap.entrySet()) {
			if (it.getValue().equals(CUR_FONTSIZE)) {
				mRadioGroup.check(it.getKey());
			}
		}
		mRadioGroup.setOnCheckedChangeListener(fontRadiaChange);
		font_cancle = (TextView) dialogView.findViewById(R.id.font_clear);
		font_cancle.setOnClickListener(click);
		fontDialog.getWindow().setContentView(dialogView);
	}
	
RadioGroup.OnCheckedChangeListener fontRadiaChange = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			BookReaderActivity.this.CUR_FONTSIZE = fontIDMap.get(checkedId);
			webSet.setTextSize(fontMap.get(CUR_FONTSIZE));
			fontDialog.cancel();
			SharedPrefsUtils.putValue(BookReaderActivity.this,
					"fontSize", CUR_FONTSIZE);
		}
	};
}
