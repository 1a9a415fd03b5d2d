/*
 * Shows an e-book as a series of chapter web pages in a WebView, with a handwriting layer on top
 * that keeps notes for each page. On creation it reads the resource from the intent and parses the
 * chapter XML on a worker thread into the static pageList, which maps a page index to a chapter
 * path. The same thread writes the table-of-contents page to a local file, then posts message 8 so
 * that handleMessage calls loadUrl on the UI thread. Page moves from the buttons, from scrolling
 * to the bottom or from the contents screen all pass through checkNoteThenGoOn, which offers to
 * save modified ink before goOn changes curPage. Reading progress is sent through message 1, which
 * resubmits every 120000 ms and once more in onDestroy, and favourite state is queried and toggled
 * through async requests.
 */
package com.norvenix.literary.activity.reader;

import android.app.Activity;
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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.base.exception.DeviceException;
import com.android.base.utils.InfoUtils;
import com.android.base.utils.SharedPrefsUtils;
import com.android.base.utils.UIUtils;
import com.android.base.utils.UtilsLog;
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
import com.elnovex.pennable.widget.AbstractHandwritingEventListener;
import com.elnovex.pennable.widget.HandwritingEventListener;
import com.elnovex.pennable.widget.InkEditor;
import com.norvenix.literary.activity.R;
import com.norvenix.literary.activity.service.MyWebChromeClient;
import com.norvenix.literary.widget.AsyncHttpRequest;
import com.norvenix.literary.widget.NetCallBack;
import com.norvenix.literary.widget.URLUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 电子书阅读器
 */
public class BookReaderActivity extends HandlerBaseActivity {
	/**阅读内容 WebView*/
	private ErenEbWebView content;
	/**上一页、下一页按钮*/
	private TextView function1,function2;
	/**字体选择对话框*/
	private AlertDialog fontDialog;
	/**资源ID*/
	private String spid;
	/**
	 * Serialized ink of the current page, refreshed by save() in checkNoteThenGoOn and by the save
	 * button; the save dialog writes this array, and a zero length counts as no notes.
	 */
	private byte[] mData;
	/**目录页Url路径*/
	private String menuUrl = "";
	/**模拟笔记view*/
	View view_control;
	/**手写笔记*/
	InkEditor mInkEditor;
	/**字体类型选择项*/
	private static final String		CUR_FONTSIZE_LARGEST	= "font1",
	                                CUR_FONTSIZE_LARGER		= "font2",
	                                CUR_FONTSIZE_NORMAL		= "font3",
	                                CUR_FONTSIZE_SMALLER	= "font4",
	                                CUR_FONTSIZE_SMALLEST	= "font5";

	/**本地保存标识*/
	private static String SAVETAG = "";

	/** 字体 ID Map 模型 */
	private static Map<Integer, String> fontIDMap;

	/**用于存储图书目录信息*/
	private static Hashtable<Integer, String> pageList = new Hashtable<Integer, String>();
	/**WebView 设置*/
	private WebSettings webSet;
	/**本地目录页文件名*/
	private static final String menuLocalName = "b_content.html";
	/**顶部返回按钮、标题及右侧按钮*/
	public TextView left,center,right1,right2;
	/**退出(终止本实例)*/
	private static final int EXIT = 201;
	/**返回主菜单*/
	private static final int TOMENU = 202;
	/**上一页*/
	private static final int PREVIOUS = 203;
	/**下一页*/
	private static final int NEXT = 204;
	/**当前页码*/
	private int curPage =0;
	/**资源信息*/
	private ResourceEntity resourceEntity;
	
	/**
	 * Cancel view of the font dialog; pupFontDialog binds it to the shared click listener, whose
	 * font_clear case cancels fontDialog.
	 */
	private TextView font_cancle; //取消
	
	/***
	 * 收藏精品课资源标识
	 */
	private boolean isCollection = false;
	
	/**
	 * Reads the resource, builds the note key, wires the header and starts loading; every later
	 * step depends on resourceEntity carrying a non-empty resource URL.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android rejects the request,
		// so this call has to stay first.
		setWindowProps();
		setContentView(R.layout.erenb_reader);
		resourceEntity = (ResourceEntity)getIntent().getSerializableExtra("resource");
		// SAVETAG is static, so it is reset before it is rebuilt; otherwise the key left by an
		// earlier reader instance would be appended to.
		if(SAVETAG != null || !"".equals(SAVETAG)){
			SAVETAG = "";			
		}
		// Example: user id 42 and courseware 7 give the key "42_small_Epub_7", which is passed to
		// IOUtils with each page URL when notes are saved, loaded or deleted.
		if(UserCache.userEntity!=null){
			SAVETAG += UserCache.userEntity.getUser_id()+"_small_Epub_";			
		}
		if(resourceEntity!=null){
			SAVETAG += resourceEntity.coursewareId;
		}
		left = (TextView) findViewById(R.id.main_header_3_back);
		center = (TextView) findViewById(R.id.main_header_3_title);
		right1 = (TextView) findViewById(R.id.main_header_3_right);
		right2 = (TextView) findViewById(R.id.main_header_3_right_2);
		left.setText("");
		left.setBackgroundResource(R.drawable.main_top_left_back);
		// The back button leaves through checkNoteThenGoOn, so modified ink is offered for saving
		// before finish().
		left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkNoteThenGoOn(EXIT);
			}
		});
		if(resourceEntity!=null&&resourceEntity.title!=null&&!"".equals(resourceEntity.title)){
			center.setText(resourceEntity.title);
		}
		// right1 stays hidden; isCollection and changCollection only swap its background drawable
		// to reflect the favourite state.
		right1.setVisibility(View.GONE);
		right1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		right2.setBackgroundResource(R.drawable.common_button_bg2);
		right2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// menuUrl is set by loadData's worker only when a chapter path ends in
				// content.html or content.xhtml; while it is empty, a notice that the courseware
				// has no contents page is shown instead.
				if(menuUrl!= null && !"".equals(menuUrl)){
					checkNoteThenGoOn(TOMENU);
				}else{
					UIUtils.showMsg(BookReaderActivity.this, "该课件没有目录");
				}		
			}
		});
		// init must run before loading starts, because loadUrl and the WebView callbacks use
		// content, mInkEditor and view_control, which are set there.
		init();
		// The wait dialog is closed by handleMessage codes 0, 10 or 11; onPageFinished sends code
		// 11.
		showWaitDialog();
		if(resourceEntity!=null&&resourceEntity.getResourceUrl()!=null&&!"".equals(resourceEntity.getResourceUrl())){
			// Position has the form "page_", so "3_" resumes at curPage 3; a "null_" prefix or a
			// value without an underscore leaves curPage at 0.
			if(resourceEntity.getPosition()!=null&&!"".equals(resourceEntity.getPosition())){
				if(resourceEntity.getPosition().contains("_")){
					String curP = resourceEntity.getPosition().substring(0, resourceEntity.getPosition().indexOf("_"));
					if(curP!= null && !"null".equals(curP) && !"".equals(curP)){
						curPage = Integer.valueOf(curP);	
					}
				}
			}
			loadData(resourceEntity.getResourceUrl());
			spid = resourceEntity.getCoursewareId();
			/**查询是否收藏过该精品课资源*/
			isCollection();
			// Requests a history id for this courseware; its thread also schedules the first
			// progress submission, message 1, after 120000 ms.
			loadIdOfPlayHistory(spid, resourceEntity.getSource(), resourceEntity.getPosition() + "_");
		}else{
			// Without a URL, code 0 shows the text and closes the wait dialog, and code 10 closes
			// the activity three seconds later.
			Message msg = new Message();
			msg.what = 0;
			msg.obj = "当前资源无法继续访问，请访问其他资源";
			sendMessage(msg);
			sendEmptyMessageDelayed(10, 3000);
		}
	}
	/**
	 * 设置页面窗体属性：全屏、是否显示状态栏
	 */
	private void setWindowProps(){
		//设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//保持屏幕唤醒
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	/**
	 * Fetches the book XML off the UI thread and fills pageList. With several parsed maps, each
	 * value ending in content.html or content.xhtml becomes the contents page and is downloaded to
	 * a local file, and every other value becomes the next page index. With exactly one map, its
	 * non-empty values go to index 0. An empty result or any caught exception ends with message 0
	 * and then 10.
	 */
	private void loadData(final String path){
		if(path!=null&&!"".equals(path)){
		new Thread(new Runnable(){
			@Override
			public void run() {
				String error = "";
				String xmlContent = null;
				try {
					// Network failures are only printed here, so xmlContent stays null and the
					// parser receives null.
					try {
						xmlContent = HttpService.instance().loadNetWorkData(path);
					} catch (HttpException e) {
						e.printStackTrace();
					} catch (HttpIOException e) {
						e.printStackTrace();
					}
					Vector<Hashtable<String,String>> list = XMLParser.newInstance().parserXML2MapList(xmlContent, "id", "chapters");
					if(list == null || list.size() == 0){
						error = "数据获取失败，请阅读其他课件";
					}else if ( list != null && list.size() > 1) {
						// i counts only chapter pages, so pageList keys run 0..n-1 without gaps;
						// within one Hashtable the order is its iteration order, which is not the
						// order of insertion.
						int i = 0;
						for (Hashtable<String, String> ht : list) {
							if (ht == null) {
								continue;
							}
							for (Entry<String, String> iter : ht.entrySet()) {
								// A contents entry is saved to disk and is not added to pageList,
								// so it never counts as a readable page.
								if (iter.getValue().endsWith("content.html") || iter.getValue().endsWith("content.xhtml")) {
									menuUrl = iter.getValue();
									String content = null;
									try{
										// Chapter paths are relative, so the shared domain prefix
										// is added both here and in loadUrl.
										content = HttpService.instance().loadNetWorkData(AppCache.DOMAIN.getOther()+ menuUrl);
									}catch(HttpException e){
										e.printStackTrace();
									} catch (HttpIOException e) {
										e.printStackTrace();
									}
									if(content != null && !"".equals(content)){
										//如果目录存在则删除文件进行更新
										File f = null;
										try {
											 // If the download directory cannot be resolved,
											 // continue moves on to the next entry of the same
											 // map, and i is left unchanged.
											 f = new File(InfoUtils.getDownLoadPath(BookReaderActivity.this) + File.separator + menuLocalName);											
										} catch (DeviceException e) {
											e.printStackTrace();
											continue;
										}
										try {
											// The old file is deleted and recreated so that it
											// holds only the latest contents page.
											if (f.exists()) {
												f.delete();
											}
											f.createNewFile();
										} catch (IOException e) {
											Log.e("S_BookHtmlActivity","写本地文件失败。" + e.getMessage());
										}
										// Characters are written one at a time, then flushed and
										// closed; a write failure is only logged, and the pages
										// still load.
										char[] xml = content.toCharArray();
										FileWriter fw;
										try {
											fw = new FileWriter(f);
											for (int j = 0; j < xml.length; j++) {
												fw.append(xml[j]);
											}
											fw.flush();
											fw.close();
										}catch(IOException e){
											Log.e("S_BookHtmlActivity","写本地文件失败。" + e.getMessage());									
										}
									}
								}else{
									pageList.put(i, iter.getValue());
									i++;
								}	
							}
						}
					}else if(list!=null&&list.size()==1){
						if(list.get(0)!=null){
							for (Entry<String, String> en : list.get(0).entrySet()) {
								if(en.getValue()!=null&&!"".equals(en.getValue())){
									// Every non-empty value is written to key 0, so a single-map
									// book ends with just one page, the last value visited.
									pageList.put(0, en.getValue());
								}
							}
						}else{
							error = "数据获取失败，请阅读其他课件";
						}
					}
				}catch (TokenFailureException e) {
					// A token failure ends the thread without posting any message, unlike every
					// other exception.
					return;					
				} catch (UnsupportedEncodingException e) {
					error = "数据不正确，无法访问";
				} catch (IOException e) {
					error = "数据不正确，无法访问";
				} catch (XmlPullParserException e) {
					error = "数据解析异常，无法访问";
				} catch (IllegalAccessException e) {
					error = "数据不正确，无法访问";
				} catch (InstantiationException e) {
					error = "数据不正确，无法访问";
				} catch (AppException e) { 
					error = e.getMessage();
				}catch (Exception e) {
					error = e.getMessage() != null ? e.getMessage() : "数据不正确，无法访问";
				}
				// pageList is a static field that is never null here, so success depends only on
				// error being empty; code 8 makes handleMessage call loadUrl.
				if("".equals(error)&&pageList!=null){
					BookReaderActivity.this.sendEmptyMessage(8);					
				}else{
					// Code 0 shows the error and closes the wait dialog, and code 10, three
					// seconds later, closes the activity.
					Message msg = new Message();
					msg.what = 0;
					msg.obj = error;
					sendMessage(msg);
					sendEmptyMessageDelayed(10, 3000);
				}
			}}).start();	
		}
	}
	
	/**
	 * Loads pageList[curPage] with the domain prefix; an index past the end wraps to 0, so a saved
	 * position 12 in a 10-page book opens page 0.
	 */
	private void loadUrl(){
		if(curPage>=pageList.size()){
			curPage =0;
		}
		UtilsLog.e(AppCache.DOMAIN.getOther()+pageList.get(curPage));
		content.loadUrl(AppCache.DOMAIN.getOther()+pageList.get(curPage));
	}

	/** 获取图书目录的返回值 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			String selectUrl = data.getExtras().getString("selectUrl");
			if (selectUrl != null && !"".equals(selectUrl)) {
				String fileName;
				if( selectUrl.lastIndexOf("#") != -1){
					fileName = selectUrl.substring(0, selectUrl.lastIndexOf("#"));
				}else{
					fileName = selectUrl;
				}
				fileName = fileName.substring(fileName.lastIndexOf("/"));
				Iterator<Map.Entry<Integer, String>> iterator = pageList.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<Integer, String> iter = iterator.next();
					if (iter.getValue().contains(fileName)) {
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
		// Any other result code, such as a cancelled contents screen, only closes the wait dialog.
		default:
			closeWaitDialog();
			break;
		}
	}

	/**
	 * 初始化对象
	 */
	public void init() {
		// Both font maps are static, so these puts replace the same keys on each creation instead
		// of adding more.
		fontMap.put(CUR_FONTSIZE_LARGEST, WebSettings.TextSize.LARGEST);
		fontMap.put(CUR_FONTSIZE_LARGER, WebSettings.TextSize.LARGER);
		fontMap.put(CUR_FONTSIZE_NORMAL, WebSettings.TextSize.NORMAL);
		fontMap.put(CUR_FONTSIZE_SMALLER, WebSettings.TextSize.SMALLER);
		fontMap.put(CUR_FONTSIZE_SMALLEST, WebSettings.TextSize.SMALLEST);

		// Radio button ids map to font keys, so a checked id reaches a TextSize in two lookups:
		// fontIDMap, then fontMap.
		fontIDMap.put(R.id.font_largest, CUR_FONTSIZE_LARGEST);
		fontIDMap.put(R.id.font_larger, CUR_FONTSIZE_LARGER);
		fontIDMap.put(R.id.font_normal, CUR_FONTSIZE_NORMAL);
		fontIDMap.put(R.id.font_smaller, CUR_FONTSIZE_SMALLER);
		fontIDMap.put(R.id.font_smallest, CUR_FONTSIZE_SMALLEST);
		/**页面初始化 webView组件*/
		content = (ErenEbWebView) findViewById(R.id.book_content);
		// The custom client keeps curPage in step with links that are followed inside the book.
		content.setWebViewClient(new webViewClient());
		content.setWebChromeClient(new MyWebChromeClient());// 弹框
		// A scale of 100 opens pages at 100 percent.
		content.setInitialScale(100);
		webSet = content.getSettings();
		// CUR_FONTSIZE is static and starts at LARGER; it keeps the last choice made in the font
		// dialog for as long as the process lives.
		webSet.setTextSize(fontMap.get(CUR_FONTSIZE));
		webSet.setJavaScriptEnabled(true);
		// Low density maps to CLOSE, medium to MEDIUM and high to FAR; any other density keeps
		// MEDIUM.
		int screenDensity = getResources().getDisplayMetrics().densityDpi;
		WebSettings.ZoomDensity zoomDensity = ZoomDensity.MEDIUM;
		switch (screenDensity) {
		case DisplayMetrics.DENSITY_LOW:
			zoomDensity = ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			zoomDensity = ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			zoomDensity = ZoomDensity.FAR;
			break;
		}
		// Registration at maximum priority must be matched by unregisterReceiver in onDestroy, or
		// the activity leaks the receiver.
		IntentFilter filter = new IntentFilter("com.elnovex.SWITCHPENFINISH");
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(switchPenReceiver, filter);
		// Turns the page when a downward scroll reaches the bottom: with a content height of 2000
		// at scale 1.5, giving 3000, a view height of 800 and scrollY of 2200 also give 3000, the
		// gap of 0 is under 1, and since t > oldt, nextPage runs; an upward scroll never triggers
		// it.
		content.setOnCustomScroolChangeListener(new CustomWebView.ScrollInterface() {
			@Override
			public void onSChanged(int l, int t, int oldl, int oldt) {
				float webConent = content.getContentHeight() * content.getScale();// 内容高度
				float webNow = (content.getHeight() + content.getScrollY());// 当前高度

				/** 监控滚动条滚动事件，自动跳转下一页 */
				float webContent = content.getContentHeight() * content.getScale();// 内容高度
				float webNowContent = content.getHeight() + content.getScrollY();
				if (webContent - webNowContent < 1 && t > oldt) {
					nextPage();
				}
			}
		});

		// function1 goes back and function2 goes forward through the shared click listener.
		function1 = (TextView) findViewById(R.id.book_function_1);
		function1.setOnClickListener(click);
		function2 = (TextView) findViewById(R.id.book_function_2);
		function2.setOnClickListener(click);
		
		// content is given the ink editor, and the handwriting listener below decides which pen
		// gestures are replayed as taps on the page.
		mInkEditor = (InkEditor) findViewById(R.id.inkeditor);
		content.setmInkEditor(mInkEditor);
		mInkEditor.setHandwritingEventListener(mHandwritingEventListener);
		view_control = findViewById(R.id.view_control);
		// Save serializes the strokes, passes them with the note key, URL and title, and clears
		// the modified flag so that leaving the page does not prompt again.
		View txt_save = findViewById(R.id.txt_save);
		txt_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				view_control.setVisibility(View.GONE);
				mData = mInkEditor.getInk().save();
				IOUtils.saveWebdocData(BookReaderActivity.this, mData, SAVETAG, content.getUrl(), content.getTitle());
				mInkEditor.getInk().setModified(false);
			}
		});
		// Cancel asks IOUtils to load the stored notes for this URL into the editor, then marks
		// the ink unmodified.
		View txt_cancel = view_control.findViewById(R.id.txt_cancel);
		txt_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				IOUtils.loadWebdocData(BookReaderActivity.this, mInkEditor, SAVETAG, content.getUrl());
				mInkEditor.getInk().setModified(false);
				view_control.setVisibility(View.GONE);
			}
		});
		// Clear removes the strokes on screen and the stored notes for this URL.
		View txt_clear = view_control.findViewById(R.id.txt_clear);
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
	 * Page turns go through the note check, so unsaved ink is offered for saving before the page
	 * changes.
	 */
	private void nextPage(){
		this.checkNoteThenGoOn(NEXT);
	}
	
	private void prePage(){
		this.checkNoteThenGoOn(PREVIOUS);
	}

	/** 笔记有改动时先问是否保存 */
	private void checkNoteThenGoOn(int flag) {
		// save() runs before the check so that mData is ready if the save dialog writes it; the
		// move goes ahead directly when the ink is unmodified or serializes to nothing.
		mData = mInkEditor.getInk().save();
		if (!mInkEditor.getInk().isModified() || mData.length <= 0) {
			goOn(flag);
		} else {
			showSaveDialog(flag);
		}
	}
	
	/**
	 * Loads every clicked link in this WebView and matches the link's last path segment against
	 * pageList: ".../OEBPS/ch5.xhtml#p3" becomes "/ch5.xhtml", and curPage takes the key of the
	 * entry "OEBPS/ch5.xhtml"; with no match, curPage is unchanged.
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
					curPage =iter.getKey();
					break;
				}
			}
			return false;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Message 11, sent 200 ms later, closes the wait dialog shown by the page turn.
			BookReaderActivity.this.sendEmptyMessageDelayed(11, 200);
			// 载入本页保存过的笔记
			IOUtils.loadWebdocData(BookReaderActivity.this, mInkEditor, SAVETAG, url);
			// Notes loaded for the new page are not edits, so the flag is cleared and the next
			// move does not prompt; the note controls are hidden as well.
			mInkEditor.getInk().setModified(false);
				/** 每次加载页面时模拟笔记view 重置为不可见状态 */
				view_control.setVisibility(View.GONE);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}	
	}

	/**顶部状态栏控制类*/
	private StatusBarManager getStatusBarManager() {
		// The status bar manager is fetched by the string service name "statusbar".
		return (StatusBarManager) getSystemService("statusbar");
	}
	
	/**
	 * Shared by the page buttons and the font dialog's cancel view, which is the font_clear case.
	 */
	OnClickListener click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.book_function_1:
				prePage();
				break;
			case R.id.book_function_2:
				nextPage();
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
	 * 提交阅读进度
	 */
	private void submitReaded() {
		// Sends reading progress and schedules the next submission. Example: curPage 4 in a
		// 10-page book gives 5/10, which is 50 percent; the last page gives 100. An empty pageList
		// returns before anything is sent or scheduled.
		if (pageList.size() == 0) {
			return;
		}
		double per = (double) (curPage+1) / pageList.size();
		int percent = (int)Math.floor(per *100);
		if (percent > 100) {
			percent = 100;
		}
		// The id sent as historyId is whatever loadIdOfPlayHistory left in coursewareId.
		submitRecod(resourceEntity.getCoursewareId(), curPage + "_", String.valueOf(percent));
		resourceEntity.setPosition(curPage + "_");
		resourceEntity.setPercent("" + percent);
		// The updated entity is placed in AppCache, where other screens can read the latest
		// position and percent.
		AppCache.readedResourceEntity = resourceEntity;
		// Removing pending code 1 first keeps a single submission queued at a time.
		removeMessages(1);
		sendEmptyMessageDelayed(1, 120000);
	}

	/**
	 * Posts the progress on its own thread; the response is ignored, and network errors are only
	 * printed.
	 */
	public void submitRecod(final String id, final String position,final String percent) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> para = new HashMap<String, String>();
				para.put("historyId", id);
				para.put("position", position);
				para.put("percent", percent);
				String url = UIUtils.getUrl(BookReaderActivity.this, R.string.submitRecod);
				// A logged-in user is required; a null UserCache.userEntity would throw a
				// NullPointerException on this worker thread.
				url = url + "&token=" + UserCache.userEntity.getToken();
				Parameters parameters = new Parameters(url, para);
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

	/**
	 * Asks the server for a play-history id for the courseware, sending the source and position.
	 */
	public void loadIdOfPlayHistory(final String cid, final String source, final String position) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> para = new HashMap<String, String>();
				para.put("cid", cid);
				para.put("source", source);
				para.put("postion", position);
				String url = UIUtils.getUrl(BookReaderActivity.this, R.string.loadIdOfPlayHistory);
				url = url + "&token=" + UserCache.userEntity.getToken();
				Parameters parameters = new Parameters(url, para);
				ResourcesChildTypeEntity resourcesChildType = new ResourcesChildTypeEntity();
				try {
					HttpService.instance().loadNetWorkData(parameters, resourcesChildType, null);
					// The courseware id is replaced by the returned history id; if the request
					// threw, the courseware id is kept.
					resourceEntity.setCoursewareId(resourcesChildType.id);
				} catch (HttpException e) {
					e.printStackTrace();
				} catch (DataParseException e) {
					e.printStackTrace();
				} catch (HttpIOException e) {
					e.printStackTrace();
				}
				// The first progress submission is scheduled whether or not the request succeeded,
				// which starts the 120000 ms cycle.
				sendEmptyMessageDelayed(1, 120000);
			}
		}).start();
	}
	
	/**
	 * Static, so it is shared by every reader instance and filled again by each init.
	 */
	private static Map<String, WebSettings.TextSize> fontMap = new HashMap<String, WebSettings.TextSize>();

	/** 当前字体尺寸（为1时为 largest，为5时为smallest） */
	private static String		CUR_FONTSIZE		= CUR_FONTSIZE_LARGER;

	/**
	 * Receives the pen-switch broadcast registered in init; its registration and the
	 * unregistration in onDestroy have to stay paired.
	 */
	private BroadcastReceiver	switchPenReceiver	= new BroadcastReceiver() {
														@Override
														public void onReceive(Context context, Intent intent) {
														}
													};
	
	/**
	 * 是否保存
	 */
	private void showSaveDialog(final int flag) {
		// Button roles differ from their labels: the negative button "是" saves and continues, the
		// neutral "否" continues without saving, and the positive "取消" only closes the dialog, so
		// the reader stays on the page.
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("提示").setMessage("笔记内容已修改，是否保存笔记？")
				.setNegativeButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						IOUtils.saveWebdocData(BookReaderActivity.this, mData, SAVETAG, content.getUrl(), content.getTitle());
						mInkEditor.getInk().setModified(false);
						view_control.setVisibility(View.GONE);
						goOn(flag);
					}
				})
				.setNeutralButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						view_control.setVisibility(View.GONE);
						goOn(flag);
					}
				})
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		ab.create().show();
	}

	/**
	 * Carries out the move once notes are settled: EXIT finishes, TOMENU opens the contents screen
	 * with request code 1, and PREVIOUS and NEXT change curPage within its range.
	 */
	private void goOn(int flag) {
		switch (flag) {
		case EXIT:
			finish();
			break;
		case TOMENU:
			// The contents screen receives the note key, the remote contents URL and a local file
			// path under getFilesDir.
			startActivityForResult(new Intent()
					.setClass(this, S_E_BookDirectoryActivity.class)
					.putExtra("tag", SAVETAG).
					putExtra("html", AppCache.DOMAIN.getOther()+menuUrl).
					putExtra("localhtml", getApplicationContext().getFilesDir().getAbsolutePath()+File.separator+menuLocalName), 1);
			break;
		case PREVIOUS:
			showWaitDialog();
			// On page 0, 0 - 1 < 0, so the start notice is shown and the dialog opened just above
			// is closed at once.
			if(curPage-1<0){
				closeWaitDialog();
				UIUtils.showMsg(this, getResources().getString(R.string.book_notice_start));
			}else{
                curPage--;
				loadUrl();
			}
			break;
		case NEXT:
			showWaitDialog();
			// With 10 pages on page 9, 9 + 1 >= 10, so the end notice is shown instead of loading.
			if(curPage+1>=pageList.size()){
				closeWaitDialog();
				UIUtils.showMsg(this, getResources().getString(R.string.book_notice_end));
			}else{
				curPage++;
				loadUrl();
			}
			break;
		}

	}
	
	/**
	 * Builds the font picker: the dialog is shown first, and its window content is set afterwards
	 * to the inflated radio group.
	 */
	private void pupFontDialog() {
		View dialogView = this.getLayoutInflater().inflate(R.layout.book_font_select_radio_group, null);
		fontDialog = new AlertDialog.Builder(this).create();
		try {
			// A failure to show the dialog is only printed, and setup continues.
			fontDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		RadioGroup mRadioGroup = (RadioGroup) dialogView.findViewById(R.id.font_menu);

		// Reverse lookup: the radio button whose key equals CUR_FONTSIZE is checked.
		for (Entry<Integer, String> it : fontIDMap.entrySet()) {
			if (it.getValue().equals(CUR_FONTSIZE)) {
				mRadioGroup.check(it.getKey());
			}
		}

		// The listener is attached after the preselection, so checking the current size does not
		// fire onCheckedChanged and close the dialog.
		mRadioGroup.setOnCheckedChangeListener(fontRadiaChange);

		font_cancle = (TextView) dialogView.findViewById(R.id.font_clear);
		font_cancle.setOnClickListener(click);

		fontDialog.getWindow().setContentView(dialogView);
	}

	/**字体设置*/
	RadioGroup.OnCheckedChangeListener fontRadiaChange = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Applies the chosen size at once, closes the dialog and stores the key in shared
			// preferences under "fontSize".
			CUR_FONTSIZE = fontIDMap.get(checkedId);
			webSet.setTextSize(fontMap.get(CUR_FONTSIZE));
			fontDialog.cancel();
			SharedPrefsUtils.putValue(BookReaderActivity.this,"fontSize", CUR_FONTSIZE);
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 菜单键选择字体
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key opens the font picker and is consumed by returning true.
			pupFontDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Tells pen taps from strokes. Points whose bounding box stays under 5 px in both directions
	 * count as a tap, which is replayed on the page as a down and up at the box centre. A real
	 * stroke instead shows view_control so the note can be saved, cancelled or cleared. The int
	 * results are passed back to the editor as they stand.
	 */
	private HandwritingEventListener mHandwritingEventListener = new AbstractHandwritingEventListener() {
		private MotionEvent	mEvent;
		private float				IS_PEN_CLICK_WIDTH	= 5;
		private RectF				mStrokeRegion		= new RectF();

		@Override
		public int onPenMove(MotionEvent event) {
			int result = 0;
			// Historical points are included because one move event can carry several batched
			// samples.
			int count = event.getHistorySize();
			for (int i = 0; i < count; i++) {
				mStrokeRegion.union(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			mStrokeRegion.union(event.getX(), event.getY());
			// Example: a start at (100,100) moving to (103,102) gives a 3x2 box, still a tap; a
			// move to (110,100) makes the width 10, and the stored copy is dropped. The box only
			// grows, so a stroke never becomes a tap again.
			if (mStrokeRegion.width() < IS_PEN_CLICK_WIDTH
					&& mStrokeRegion.height() < IS_PEN_CLICK_WIDTH) {
				result |= 0x30;
				// obtainNoHistory copies the event because the framework may reuse the one passed
				// in after the callback returns.
				if (mEvent == null)
					mEvent = MotionEvent.obtainNoHistory(event);
			}
			else {
				if (mEvent != null) {
					// Recycling returns the copy to the MotionEvent pool, and null marks the
					// gesture as a stroke.
					mEvent.recycle();
					mEvent = null;
				}
			}
			result |= 2;
			return result;
		}

		@Override
		public int onStrokeEnd(PendingStrokes pendingStrokes) {
			// Result 1 is returned for a replayed tap; 0 is returned for a finished stroke.
			int result = 1;
			if (mEvent != null) {
				if (content != null) {
					// The same copy is dispatched twice, first as ACTION_DOWN and then as
					// ACTION_UP, so the WebView receives a full click at the centre of the box.
					mEvent.setAction(MotionEvent.ACTION_DOWN);
					mEvent.setLocation(mStrokeRegion.centerX(), mStrokeRegion.centerY());
					content.dispatchTouchEvent(mEvent);
					mEvent.setAction(MotionEvent.ACTION_UP);
					content.dispatchTouchEvent(mEvent);
				}
				mEvent.recycle();
				mEvent = null;
			}else{
				result = 0;
				view_control.setVisibility(View.VISIBLE);//模拟笔记view
			}
			return result;
		}

		@Override
		public int onStrokeStart(PendingStrokes pendingStrokes, PointF newStroke) {
			int result = 18;
			if (content != null) {
				// The box is reset to the start point so each gesture is measured from its own
				// start.
				mStrokeRegion.set(newStroke.x, newStroke.y, newStroke.x, newStroke.y);
				Iterator<View> viewIter = content.getTouchables().iterator();
				while (viewIter.hasNext()) {
					View v = viewIter.next();
					if (v == null || v.getClass().getName().indexOf("WebTextView") == -1) {
						continue;
					}
					Rect inkRect = new Rect();
					Rect r = new Rect();
					v.getGlobalVisibleRect(r);
					if (r.contains(Math.round(newStroke.x),
							Math.round(newStroke.y + inkRect.top))) {
					}
					break;
				}
				// A copy left from an earlier gesture is released so that it cannot be replayed
				// for this one.
				if (mEvent != null) {
					mEvent.recycle();
					mEvent = null;
				}
			}
			return result;
		}
	};

	@Override
	public void onDestroy() {
		// Pending code 1 is removed before teardown so no timed submission runs during it.
		removeMessages(1);
		unregisterReceiver(switchPenReceiver);
		super.onDestroy();
		// The final submission reschedules code 1, which is why it is removed again just after.
		if(resourceEntity != null)
			submitReaded();//  保存阅读记录
		removeMessages(1);
		// pageList is static, so it is cleared here; otherwise the next book would start with this
		// book's pages.
		if(pageList != null){
			pageList.clear();  //清空本页
		}
			this.finish();
	}
	static
	{
		// Created once when the class loads; init fills it.
		fontIDMap = new HashMap<Integer, String>();
	}

	@Override
	public void handleMessage(HandlerBaseActivity activity, Message msg) {
		// Codes: 0 closes the dialog and shows text, 1 submits progress, 8 loads the current page,
		// 10 closes the dialog and finishes, and 11 only closes the dialog.
		switch (msg.what) {
		case 0:
			activity.closeWaitDialog();
			UIUtils.showMsg(activity, msg.obj.toString());
			break;
		case 1:
			((BookReaderActivity) activity).submitReaded();
			break;
		case 8:
			((BookReaderActivity) activity).loadUrl();
			break;
		case 10:
			activity.closeWaitDialog();
			activity.finish();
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
		// This activity supplies no message service.
		return null;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		try {
			
			   // The WebView's onPause is called through reflection, so any lookup or call failure
			   // is only printed.
			   Method m = content.getClass().getMethod("onPause");
			   m.invoke(content, (Object[]) null);
			   
			  } catch (IllegalAccessException e) {
			   e.printStackTrace();
			  } catch (IllegalArgumentException e) {
			   e.printStackTrace();
			  } catch (InvocationTargetException e) {
			   e.printStackTrace();
			  } catch (NoSuchMethodException e) {
			   e.printStackTrace();
			  }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		 try {
		   // Mirrors onPause, resuming the WebView through reflection.
		   Method m = content.getClass().getMethod("onResume");
		   m.invoke(content, (Object[]) null);
		   } catch (IllegalAccessException e) {
		   e.printStackTrace();
		  } catch (IllegalArgumentException e) {
		   e.printStackTrace();
		  } catch (InvocationTargetException e) {
		   e.printStackTrace();
		  } catch (NoSuchMethodException e) {
		   e.printStackTrace();
		  }
	}
	
	/**
	 * 查询是否收藏
	 */
	private void isCollection(){
		// Asks whether this resource, by spid and libType "1", is a favourite; only "isfavt" equal
		// to "1" sets the flag and the filled star, and any other value or a failure leaves the
		// flag false.
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", spid);
		params.put("libType", "1");
		String url = URLUtils.create(R.string.isCollection, params);
		AsyncHttpRequest.get(this, url, new NetCallBack() {
			
			@Override
			public void onMyStart() {
				
			}
			
			@Override
			public void onMySuccess(String result) {
				JSONObject jsonObj = (JSONObject) JSON.parse(result);
				String isco = jsonObj.getString("isfavt");
				if("1".equals(isco)){
					isCollection = true;
					right1.setBackgroundResource(R.drawable.ic_menu_star_holo_light);
				}
			}
			
			@Override
			public void onMyFailure(Throwable throwable) {
				
			}
		});
	}
	
	/**
	 * 改变收藏状态
	 */
	protected void changCollection() {
		Map<String,String> params = new HashMap<String, String>();
		params.put("id", spid);
		params.put("libType", "1");
		String url;
		// The current flag selects the request: a favourite is removed, otherwise it is added.
		if(isCollection){
			url = URLUtils.create(R.string.cancleCollection, params);
		}else{
			url = URLUtils.create(R.string.addCollection, params);
		}
		
		AsyncHttpRequest.get(this, url, new NetCallBack() {
			
			@Override
			public void onMyStart() {
			}
			
			@Override
			public void onMySuccess(String result) {
				// On success the flag flips, a toast confirms the change and the star drawable is
				// swapped to match.
				if(isCollection){
					isCollection = false;
					Toast.makeText(BookReaderActivity.this, "取消收藏", Toast.LENGTH_SHORT).show();
					right1.setBackgroundResource(R.drawable.ic_menu_star);
				}else{
					isCollection = true;
					Toast.makeText(BookReaderActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
					right1.setBackgroundResource(R.drawable.ic_menu_star_holo_light);
				}
			}
			
			@Override
			public void onMyFailure(Throwable throwable) {
				// On failure a toast is shown, and the flag and icon stay as they were.
				Toast.makeText(BookReaderActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
