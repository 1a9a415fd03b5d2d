/*
 * Shows a book in full-screen WebView pages, with handwritten notes kept per page and progress
 * reported to the server. onCreate reads the resource from the intent, and loadData then fetches
 * its chapter list on a worker thread into pageList. It then posts message 8, which makes loadUrl
 * open the page at curPage. Every page change goes through checkNoteThenGoOn, which may ask
 * whether to save modified ink before goOn moves curPage. A stroke that stays within a few pixels
 * is replayed as a tap on the WebView. Message 1 re-submits reading progress every two minutes
 * until onDestroy cancels it.
 */
package com.norvenix.literary.activity.reader;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 有看书菜单， 但只有看书
 */
public class BookReaderActivity_f extends HandlerBaseActivity
{
	
	/**
	 * Header bar views: left is the back button, center shows the title, right1 is the favourite
	 * star, and right2 is a "previous page" button that starts hidden.
	 */
	public TextView left;
	public TextView center;
	public TextView right1;
	public TextView right2;
	
	/**
	 * Taken from the "resource" intent extra. Its coursewareId is later replaced by the
	 * play-history id from loadIdOfPlayHistory.
	 */
	private ResourceEntity resourceEntity;
	/**
	 * Id used for the favourite calls: the coursewareId, or the resource id when that is empty.
	 */
	private String spid;
	
	/**
	 * Flags passed to checkNoteThenGoOn and goOn, saying what to do once the note question is
	 * settled.
	 */
	private final static int EXIT = 201;
	private final static int TOMENU = 202;
	private final static int PREVIOUS = 203;
	private final static int NEXT = 204;
	
	/**
	 * Relative path of the table-of-contents page. loadData sets it when a chapter path ends in
	 * content.html or content.xhtml.
	 */
	private String menuUrl = "";
	/**
	 * File name under which the downloaded table of contents is written.
	 */
	private static final String menuLocalName = "b_content.html";
	
	/**
	 * Storage key prefix for saved ink, built in onCreate as user id + "_small_Epub_" +
	 * coursewareId. For example, user 42 and courseware 7 give "42_small_Epub_7". Because it is
	 * built before loadIdOfPlayHistory swaps the id, it keeps the coursewareId.
	 */
	private static String SAVETAG = "";
	
	/**
	 * Key into fontMap for the current text size. It is static, so a size chosen in one reader
	 * carries over to the next reader in the same process.
	 */
	private static String CUR_FONTSIZE = "font2";
	/**
	 * Maps the keys "font1".."font5" to WebView text sizes, from largest to smallest. init fills
	 * it.
	 */
	private static Map<String,WebSettings.TextSize> fontMap = new HashMap<String, WebSettings.TextSize>();
	/**
	 * Maps the radio button ids of the font dialog to fontMap keys, so a checked button resolves
	 * to a text size.
	 */
	private static Map<Integer,String> fontIDMap = new HashMap<Integer, String>();
	
	/**
	 * Page index to relative page path, filled by loadData. It is static and shared across
	 * instances, and onDestroy clears it.
	 */
	private static Hashtable<Integer, String> pageList = new Hashtable<Integer, String>();
	
	/**
	 * Zero-based index into pageList of the page being shown. It is moved by goOn, by link clicks
	 * and by a table-of-contents selection.
	 */
	private int curPage = 0;
	
	private ErenEbWebView content;
	/**
	 * Last serialized ink of the page, refreshed by checkNoteThenGoOn and by the save button
	 * before it is written.
	 */
	private byte[] mData;
	
	private WebSettings webSet;
	
	private TextView function1;
	private TextView function2;
	
	private TextView font_cancle;
	private AlertDialog fontDialog;
	
	/**
	 * Bar with save, cancel and clear buttons for ink. It appears when a drawing stroke ends and
	 * is hidden after any of its actions or a page load.
	 */
	View view_control;
	InkEditor mInkEditor;
	/**
	 * Whether the server reports the book as a favourite. isCollection sets it, and
	 * changCollection flips it on success.
	 */
	private boolean isCollection = false;
	
	/**
	 * Toggles the favourite state. The current flag picks the cancel or add endpoint, and only a
	 * successful reply flips the flag and the star icon. A failure shows a toast and leaves both
	 * unchanged.
	 */
	protected void changCollection() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", spid);
		String url;
		if(isCollection)
		{
			url = URLUtils.create(R.string.cancleCollection, params);
		}
		else
		{
			url = URLUtils.create(R.string.addCollection, params);
		}
		AsyncHttpRequest.get(this, url, new NetCallBack() {
			@Override
			public void onMySuccess(String result) {
				if(isCollection)
				{
					isCollection = false;
					Toast.makeText(BookReaderActivity_f.this, "取消收藏", Toast.LENGTH_SHORT).show();
					right1.setBackgroundResource(R.drawable.ic_menu_star);
				}
				else
				{
					isCollection = true;
					Toast.makeText(BookReaderActivity_f.this, "收藏成功", Toast.LENGTH_SHORT).show();
					right1.setBackgroundResource(R.drawable.ic_menu_star_holo_light);
				}
			}
			
			@Override
			public void onMyStart() {
				
			}
			
			@Override
			public void onMyFailure(Throwable e) {
				Toast.makeText(BookReaderActivity_f.this, "收藏失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Sets the window flags first, because the no-title feature must be requested before
	 * setContentView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setWindowProps();
		setContentView(R.layout.erenb_reader);
		LinearLayout ll=(LinearLayout)findViewById(R.id.book_bottom_function);
		ll.setVisibility(View.GONE);
		// May be null. Every later use is guarded, and a null resource falls to the error branch
		// below.
		resourceEntity = (ResourceEntity) getIntent().getSerializableExtra("resource");
		
		if(SAVETAG == null || "".equals(SAVETAG))
			SAVETAG="";
		else
			SAVETAG = "";
		
		// Without a logged-in user the key is just the coursewareId, so notes are not separated
		// per user.
		if(UserCache.userEntity!=null)
			SAVETAG = SAVETAG + UserCache.userEntity.getUser_id()+"_small_Epub_";
		
		if(resourceEntity!=null)
			SAVETAG = SAVETAG + resourceEntity.coursewareId;
		
		left=(TextView)findViewById(R.id.main_header_3_back);
		center=(TextView)findViewById(R.id.main_header_3_title);
		right1=(TextView)findViewById(R.id.main_header_3_right);
		right2=(TextView)findViewById(R.id.main_header_3_right_2);
		
		left.setText("");
		left.setBackgroundResource(R.drawable.main_top_left_back);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				checkNoteThenGoOn(EXIT);
			}
		});
		
		if (resourceEntity != null && null!=resourceEntity.title && !"".equals(resourceEntity.title))
		{
			center.setText(resourceEntity.title);
		}
		
		
		right1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				changCollection();
			}
		});
		
		right2.setBackgroundResource(R.drawable.common_button_bg2);
		right2.setText("上一页");
		right2.setVisibility(View.GONE);
		right2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				prePage();
			}
		});
		
		// init must run before loading, because loadData ends by posting message 8 and loadUrl
		// uses the WebView that init looks up.
		init();
		// The wait dialog is closed by message 11 after a page finishes, or by message 0 on error.
		showWaitDialog();
		if(resourceEntity != null && resourceEntity.getResourceUrl()!=null && !"".equals(resourceEntity.getResourceUrl()))
		{
			// A saved position like "5_" resumes at page 5, using the text before the first
			// underscore. A position with no underscore, or a value of "null", leaves curPage at
			// 0.
			if(resourceEntity.getPosition()!=null && !"".equals(resourceEntity.getPosition())
					&& resourceEntity.getPosition().contains("_"))
			{
				String tempStr = resourceEntity.getPosition().substring(0, resourceEntity.getPosition().indexOf("_"));
				if(tempStr!=null && !"null".equals(tempStr) && !"".equals(tempStr))
				curPage =  Integer.valueOf(tempStr);
			}
			// Runs asynchronously, so spid and the favourite query below proceed while chapters
			// load.
			loadData(resourceEntity.getResourceUrl());
			spid = resourceEntity.getCoursewareId();
			if(TextUtils.isEmpty(spid)){
				spid = resourceEntity.getId();
			}
			isCollection();
			// The position is sent with one more underscore appended, so "5_" becomes "5__".
			loadIdOfPlayHistory(resourceEntity.getCoursewareId(), resourceEntity.getSource(), resourceEntity.getPosition()+"_");
		}
		else
		{
			// No usable resource URL: message 0 shows the text, and message 10 closes the screen
			// three seconds later.
			Message msg = new Message();
			msg.what = 0;
			msg.obj = "当前资源无法继续访问，请访问其他资源";
			sendMessage(msg);
			sendEmptyMessageDelayed(10, 3000L);
		}
		
	}
	
	private void setWindowProps() {
		// 是否隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 是否隐藏工具栏及状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 設置螢幕保持喚醒
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	/**
	 * Downloads the chapter list, parsed from XML as a list of maps, and fills pageList. It ends
	 * by posting message 8 to load the page, or message 0 then message 10 to report an error and
	 * close. A null or empty path starts nothing and posts nothing, so the wait dialog stays up.
	 */
	private void loadData(final String path){
		if(path!=null && !"".equals(path))
		{
			// Network and file I/O run off the UI thread, and the results reach the UI only
			// through posted messages.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String error = "";
					try {
						String resultStr = null;
						try {
							resultStr = HttpService.instance().loadNetWorkData(path);
						} catch (HttpException e) {
							e.printStackTrace();
						} catch (HttpIOException e) {
							e.printStackTrace();
						}
						
						// A failed download leaves resultStr null, and the parser receives it
						// unchanged.
						Vector<Hashtable<String, String>> content = XMLParser.newInstance().parserXML2MapList(resultStr,"id","chapters");
						
						if(content==null || content.size()==0)
						{
							error = "数据获取失败，请阅读其他课件";
						}
						else
						{
							// With several chapter maps, each non-contents path takes the next
							// index from 0 in list order. Any contents page is downloaded into
							// menuLocalName instead of becoming a page.
							if(content!=null && content.size()>1)
							{
								int index = 0;
								for(Hashtable<String, String> chapters : content)
								{
									if(chapters!=null)
									{
										for(Entry<String, String> chapter : chapters.entrySet())
										{
											// Only the value's ending is checked, so a path such
											// as "b_content.html" also counts as the contents
											// page.
											if(!chapter.getValue().endsWith("content.html") && !chapter.getValue().endsWith("content.xhtml"))
											{
												pageList.put(index ++, chapter.getValue());
											}
											else
											{
												menuUrl = chapter.getValue();
												
												String tempString =null;
												try {
													tempString = HttpService.instance().loadNetWorkData(AppCache.DOMAIN.getOther()+menuUrl);
												} catch (HttpException e) {
													e.printStackTrace();
												} catch (HttpIOException e) {
													e.printStackTrace();
												}
												if(tempString!=null && !"".equals(tempString))
												{
													File f = null;
													try {
														// If the download directory cannot be resolved, this
														// contents entry is skipped and the loop goes on
														// with the next one.
														f = new File(InfoUtils.getDownLoadPath(BookReaderActivity_f.this)+File.separator+menuLocalName);
													} catch (DeviceException e) {
														e.printStackTrace();
														continue;
													}
													try {
														// The file is replaced rather than appended to, so
														// it always holds only the latest table of contents.
														if (f.exists()) {
															f.delete();
														}
														f.createNewFile();
													} catch (IOException e) {
														Log.e("S_BookHtmlActivity", "写本地文件失败。" + e.getMessage());
													}
													// Writes the contents page with FileWriter, which
													// uses the platform default encoding.
													char[] charArray = tempString.toCharArray();
													FileWriter fw;
													try {
														fw = new FileWriter(f);
														for(int i=0;i<charArray.length;i++){
															fw.append(charArray[i]);
														}
														fw.flush();
														fw.close();
													} catch (IOException e) {
														Log.e("S_BookHtmlActivity", "写本地文件失败。" + e.getMessage());
													}
												}
											}
										}
									}
								}
							}
							else if(content!=null && content.size()==1)
							{
								if(content.get(0)!=null)
								{
									// With a single map, every non-empty value goes to key 0, so
									// the last one iterated is the only page kept.
									for(Entry<String, String> chapter : content.get(0).entrySet())
									{
										if(chapter.getValue()!=null && !"".equals(chapter.getValue()))
										{
											pageList.put(0, chapter.getValue());
										}
									}
								}
								else
								{
									error = "数据获取失败，请阅读其他课件";
								}
							}
						}
					}catch(TokenFailureException e){
						// A token failure ends the thread without posting any message, so the wait
						// dialog is not closed here.
						return;
					} catch (UnsupportedEncodingException e) {
						error = "数据不正确，无法访问";
					} catch (XmlPullParserException e) {
						error = "数据解析异常，无法访问";
					} catch (IOException e) {
						error = "数据不正确，无法访问";
					} catch (AppException e) {
						error = e.getMessage();
					} catch (IllegalAccessException e) {
						error = "数据不正确，无法访问";
					} catch (InstantiationException e) {
						error = "数据不正确，无法访问";
					} catch (Exception e) {
						error = e.getMessage() != null ? e.getMessage() : "数据不正确，无法访问";
					}
					
					// An empty error string means success. Any message set above routes to the
					// error path, even if some pages were added.
					if(!"".equals(error) || pageList == null)
					{
						Message msg = new Message();
						msg.what = 0;
						msg.obj = error;
						sendMessage(msg);
						sendEmptyMessageDelayed(10, 3000L);
					}
					else
					{
						// Message 8 makes handleMessage call loadUrl on the UI thread.
						sendEmptyMessage(8);
					}
					
				}
			}).start();
			
		}
	}
	
	/**
	 * Loads the page at curPage against the domain prefix. An index past the end wraps to 0, so 12
	 * with 10 pages loads page 0.
	 */
	private void loadUrl()
	{
		if(curPage>=pageList.size())
			curPage=0;
		UtilsLog.e(AppCache.DOMAIN.getOther()+pageList.get(curPage));
		content.loadUrl(AppCache.DOMAIN.getOther()+pageList.get(curPage));
	}
	
	/**
	 * Handles the return from the table-of-contents screen. Result code -1 is Activity.RESULT_OK,
	 * and any other result only closes the wait dialog.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (resultCode)
		{
			case -1:
					String selectUrl = data.getExtras().getString("selectUrl");
					if(selectUrl!=null && !"".equals(selectUrl))
					{
						if(selectUrl.lastIndexOf("#")!=-1)
							selectUrl = selectUrl.substring(0,selectUrl.lastIndexOf("#"));
						selectUrl = selectUrl.substring(selectUrl.lastIndexOf("/"));
						// The first entry, in table order, whose path contains that segment
						// becomes the current page.
						for(Entry<Integer, String> entry:pageList.entrySet()){
							if(entry.getValue().contains(selectUrl)){
								if(curPage!=entry.getKey())
									curPage = entry.getKey();
								// Stored paths are relative, so a full URL usually differs and is
								// loaded as given, keeping any anchor.
								if(!entry.getValue().equals(data.getExtras().getString("selectUrl"))){
									showWaitDialog();
									content.loadUrl(data.getExtras().getString("selectUrl"));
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
	 * Fills the font tables, sets up the WebView and its scroll paging, and wires the page buttons
	 * and the ink bar. onCreate calls it once, and onDestroy later unregisters the receiver it
	 * registers.
	 */
	public void init() {
		fontMap.put("font1", WebSettings.TextSize.LARGEST);
		fontMap.put("font2", WebSettings.TextSize.LARGER);
		fontMap.put("font3", WebSettings.TextSize.NORMAL);
		fontMap.put("font4", WebSettings.TextSize.SMALLER);
		fontMap.put("font5", WebSettings.TextSize.SMALLEST);
		
		fontIDMap.put(R.id.font_largest, "font1");
		fontIDMap.put(R.id.font_larger, "font2");
		fontIDMap.put(R.id.font_normal, "font3");
		fontIDMap.put(R.id.font_smaller, "font4");
		fontIDMap.put(R.id.font_smallest, "font5");
		
		content = (ErenEbWebView) this.findViewById(R.id.book_content);
		content.setWebViewClient(new webViewClient());
		content.setWebChromeClient(new MyWebChromeClient());
		content.setInitialScale(100);
		
		webSet = content.getSettings();
		// Applies the size for CUR_FONTSIZE, which is "font2" (LARGER) unless a dialog choice
		// changed it earlier.
		webSet.setTextSize(fontMap.get(CUR_FONTSIZE));
		// 設置 WebView 支持 JavaScript
		webSet.setJavaScriptEnabled(true);
		int densityDpi = getResources().getDisplayMetrics().densityDpi;
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;

		switch (densityDpi)
		{
			case DisplayMetrics.DENSITY_LOW:
				zoomDensity = WebSettings.ZoomDensity.CLOSE;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				zoomDensity = WebSettings.ZoomDensity.MEDIUM;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				zoomDensity = WebSettings.ZoomDensity.FAR;
				break;
		}
		/*
		 * 注册切换笔完成的广播接收器
		 */
		IntentFilter filter = new IntentFilter("com.elnovex.SWITCHPENFINISH");
		// The receiver is registered here and unregistered in onDestroy, so the two must stay
		// paired.
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(switchPenReceiver, filter);
		
		// Turns scrolling to the bottom into a page turn. For example, content height 2000 at
		// scale 1.5 gives 3000, and view height 800 plus scrollY 2199.5 gives 2999.5. The
		// difference of 0.5 turns the page if t grew.
		content.setOnCustomScroolChangeListener(new CustomWebView.ScrollInterface() {
			@Override
			public void onSChanged(int l, int t, int oldl, int oldt) {
				// WebView的总高度
				float webViewContentHeight = content.getContentHeight() * content.getScale();
				// WebView的现高度
				float webViewCurrentHeight = (content.getHeight() + content.getScrollY());
				
				// nextPage fires when a downward scroll brings the bottom within one pixel, and not
				// again while the user stays at the bottom.
				float sub =  webViewContentHeight - webViewCurrentHeight;
				if(sub<1 && t>oldt)
				{
					nextPage();
				}
			}
		});
		
		function1 = (TextView) findViewById(R.id.book_function_1);
		function1.setOnClickListener(click);
		function2 = (TextView) findViewById(R.id.book_function_2);
		function2.setOnClickListener(click);
		
		// The WebView is given the ink editor, and the editor's listener below routes pen input
		// back to the WebView.
		mInkEditor = (InkEditor) findViewById(R.id.inkeditor);
		content.setmInkEditor(mInkEditor);
		mInkEditor.setHandwritingEventListener(mHandwritingEventListener);
		view_control = findViewById(R.id.view_control);
		View txt_save = this.findViewById(R.id.txt_save);
		// Save writes the current ink under SAVETAG and this page's URL, together with the page
		// title, then clears the modified flag.
		txt_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				view_control.setVisibility(View.GONE);
				mData = mInkEditor.getInk().save();
				IOUtils.saveWebdocData(BookReaderActivity_f.this, mData, SAVETAG, content.getUrl(), content.getTitle());
				mInkEditor.getInk().setModified(false);
			}
		});
		View txt_cancel = view_control.findViewById(R.id.txt_cancel);
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Cancel discards unsaved strokes by reloading what was stored for this page.
				IOUtils.loadWebdocData(BookReaderActivity_f.this, mInkEditor, SAVETAG, content.getUrl());
				mInkEditor.getInk().setModified(false);
				view_control.setVisibility(View.GONE);
			}
		});
		View txt_clear = view_control.findViewById(R.id.txt_clear);
		txt_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Clear removes the strokes on screen and the stored copy for this page.
				mInkEditor.getInk().deleteStrokes();
				IOUtils.delWebdocData(BookReaderActivity_f.this, SAVETAG, content.getUrl());
				mInkEditor.getInk().setModified(false);
				view_control.setVisibility(View.GONE);
			}
		});
	}
	
	private StatusBarManager getStatusBarManager() {
		return (StatusBarManager) getSystemService("statusbar");
	}
	
	private void nextPage(){
		checkNoteThenGoOn(NEXT);
	}
	
	private void prePage() {
		checkNoteThenGoOn(PREVIOUS);
	}

	/** 笔记有改动时先问是否保存 */
	private void checkNoteThenGoOn(int flag) {
		// The ink is serialized before the check, so mData is ready for the save dialog.
		// Unmodified or empty ink skips the question and acts at once.
		mData = mInkEditor.getInk().save();
		if (!mInkEditor.getInk().isModified() || mData.length <= 0) {
			goOn(flag);
		} else {
			showSaveDialog(flag);
		}
	}
	
	/**
	 * Reports progress as page index plus "_" and a whole percent, then records them on the entity
	 * and in AppCache. It then schedules message 1 again so the report repeats every two minutes.
	 * An empty pageList returns before anything is sent or scheduled.
	 */
	private void submitReaded() {
		if (pageList.size() == 0) {
			return;
		}
		//计算完成度
		double percentSub = ((double)(curPage+1)/(double)pageList.size()); 
		// Rounded down, and the page counts as read. For example, curPage 2 of 10 pages gives
		// 3/10, which is 30.
		int percent = (int)Math.floor(100*percentSub);
		
		// Sends coursewareId, which by then may hold the play-history id set in
		// loadIdOfPlayHistory.
		submitRecod(resourceEntity.getCoursewareId(),curPage+"_",String.valueOf(percent));	
		
		resourceEntity.setPosition(curPage+"_");
		resourceEntity.setPercent(""+percent);
		AppCache.readedResourceEntity = resourceEntity;
		
		//重设两分钟后提交
		removeMessages(1);
		// removeMessages first keeps only one pending report, so repeated calls do not stack
		// timers.
		sendEmptyMessageDelayed(1, 120000L);
	}

	//学习记录
	public void submitRecod(final String id,final String position,final String percent) {
		
		// Posts the progress on a worker thread. UserCache.userEntity must be non-null for the
		// token, and network failures are only printed.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String,String> para = new HashMap<String,String>();
				para.put("historyId", id);
				para.put("position", position);
				para.put("percent", percent);
				String submitRecodUrl = UIUtils.getUrl(BookReaderActivity_f.this, R.string.submitRecod);
				submitRecodUrl = submitRecodUrl+"&token="+UserCache.userEntity.getToken();
				Parameters parameters = new Parameters(submitRecodUrl,para);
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
	 * Asks the server for the play-history id of this courseware, then starts the two-minute
	 * progress cycle.
	 */
	public void loadIdOfPlayHistory(final String cid,final String source,final String position){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String,String> para = new HashMap<String,String>();
				para.put("cid", cid);
				para.put("source", source);
				// The key is sent as "postion", exactly as written.
				para.put("postion", position);
				String loadIdOfPlayHistoryUrl = UIUtils.getUrl(BookReaderActivity_f.this, R.string.loadIdOfPlayHistory);
				loadIdOfPlayHistoryUrl = loadIdOfPlayHistoryUrl+"&token="+UserCache.userEntity.getToken();
				Parameters parameters = new Parameters(loadIdOfPlayHistoryUrl,para);
				ResourcesChildTypeEntity resourcesChildType = new ResourcesChildTypeEntity();
				try {
					HttpService.instance().loadNetWorkData(parameters, resourcesChildType, null);
					// Replaces the coursewareId with the play-history id returned by the server. Later
					// progress posts send it as "historyId". If the request failed, the coursewareId
					// is kept.
					resourceEntity.setCoursewareId(resourcesChildType.id);
				} catch (HttpException e) {
					e.printStackTrace();
				} catch (DataParseException e) {
					e.printStackTrace();
				} catch (HttpIOException e) {
					e.printStackTrace();
				}
				// Posted whether or not the request succeeded, so progress reporting starts in
				// both cases.
				sendEmptyMessageDelayed(1, 120000L);
			}
		}).start();
	}

	/**
	 * Asks whether to save modified notes. "是" saves and continues, "否" continues without saving,
	 * and "取消" closes the dialog and stays on the page.
	 */
	private void showSaveDialog(final int flag) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示")
				.setMessage("笔记内容已修改，是否保存笔记？")
				.setNegativeButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						IOUtils.saveWebdocData(BookReaderActivity_f.this, mData, SAVETAG, content.getUrl(), content.getTitle());
						mInkEditor.getInk().setModified(false);
						view_control.setVisibility(View.GONE);
						goOn(flag);
					}
				}).setNeutralButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						view_control.setVisibility(View.GONE);
						goOn(flag);
					}
				}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Carries out the action after the note question is settled. Both page moves show the wait
	 * dialog, which the loaded page's message 11 closes. At either end, they close it and show a
	 * notice instead.
	 */
	private void goOn(int flag) {
		switch (flag) {
			case EXIT:
				finish();
				break;
			case TOMENU:
				startActivityForResult(new Intent().setClass(this, S_E_BookDirectoryActivity.class)
								.putExtra("tag",SAVETAG)
								.putExtra("html", (AppCache.DOMAIN.getOther()+menuUrl))
								.putExtra("localhtml", getApplicationContext().getFilesDir().getAbsolutePath()
										+ File.separator + menuLocalName),
						1);
				break;
			case PREVIOUS:
				showWaitDialog();
				// At page 0 there is no previous page, so curPage stays 0.
				if (curPage - 1 >= 0)
				{
					curPage--;
					loadUrl();
				}
				else
				{
					closeWaitDialog();
					UIUtils.showMsg(this, getResources().getString(R.string.book_notice_start));
				}
				break;
			case NEXT:
				showWaitDialog();
				// With 10 pages, index 9 is the last, so moving from 9 shows the end notice.
				if (curPage + 1 < pageList.size())
				{
					curPage++;
					loadUrl();
				}
				else
				{
					closeWaitDialog();
					UIUtils.showMsg(this, getResources().getString(R.string.book_notice_end));

				}
				break;
		}
	}

	/**
	 * Shared listener for the previous and next function buttons and the font dialog's close
	 * button.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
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
	 * Builds the font size dialog with the current size pre-checked. The dialog is shown before
	 * its content is set, because AlertDialog installs its own content when first shown and
	 * setContentView afterwards replaces it.
	 */
	private void pupFontDialog() {
		LayoutInflater li = getLayoutInflater();
        View view = li.inflate(R.layout.book_font_select_radio_group, null);
        fontDialog = new AlertDialog.Builder(this).create();
        try {
            fontDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        RadioGroup mRadioGroup;
        mRadioGroup = (RadioGroup)view.findViewById(R.id.font_menu);
        for(Entry<Integer, String> entry: fontIDMap.entrySet())
        {
        	if(entry.getValue().equals(CUR_FONTSIZE))
        		mRadioGroup.check(entry.getKey());
        }
        mRadioGroup.setOnCheckedChangeListener(fontRadiaChange);
        
        font_cancle = (TextView)view.findViewById(R.id.font_clear);
        font_cancle.setOnClickListener(click);
        fontDialog.getWindow().setContentView(view);
	}

	
	/**
	 * Applies the chosen size at once, closes the dialog and stores the key under "fontSize" in
	 * shared preferences.
	 */
	RadioGroup.OnCheckedChangeListener fontRadiaChange = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			CUR_FONTSIZE = fontIDMap.get(checkedId);
			webSet.setTextSize(fontMap.get(CUR_FONTSIZE));
			fontDialog.cancel();
			SharedPrefsUtils.putValue(BookReaderActivity_f.this, "fontSize", CUR_FONTSIZE);
		}
	};
	
	/**
	 * The menu key opens the font dialog and consumes the event. Other keys keep their default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// 菜单键选择字体
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			pupFontDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		// The autosave is cancelled around the final submit, because submitReaded re-posts
		// message 1.
		removeMessages(1);
		unregisterReceiver(switchPenReceiver);
		super.onDestroy();
		if(resourceEntity!=null)
			submitReaded();
		removeMessages(1);
		// pageList is static, so it is cleared here to stop the next reader starting with this
		// book's pages.
		if(pageList!=null)
			pageList.clear();
		finish();
	}

	private BroadcastReceiver switchPenReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
		}
	};

	
	/*
	 * 手写笔的轻点被转换为 WebView 上的点击事件
	 */
	private HandwritingEventListener mHandwritingEventListener = new AbstractHandwritingEventListener() {
		// Maximum width and height, in pixels, of a stroke that still counts as a tap.
		private float IS_PEN_CLICK_WIDTH = 5f;
		// Bounding box of the current stroke, grown with every pen point.
		private RectF mStrokeRegion = new RectF();
		// Copy of the first move event while the stroke is still tap-sized. It is recycled once
		// the stroke grows, or after it is replayed.
		private MotionEvent mEvent;
		@Override
		public int onStrokeStart(PendingStrokes pendingStrokes, PointF newStroke) {
			// Starts the box as the single start point and drops any event left from the previous
			// stroke. The method returns 18 whether or not the WebView exists.
			if (content != null) {
				mStrokeRegion.set(newStroke.x, newStroke.y, newStroke.x,
						newStroke.y);
				ArrayList<View> touchables = content.getTouchables();
				for (View view : touchables) {
					if (view == null)
						continue;
					if (view.getClass().getName().indexOf("WebTextView")!=-1) {
						Rect rect = new Rect();
						Rect globalVisibleRect = new Rect();
						view.getGlobalVisibleRect(globalVisibleRect);
						if (globalVisibleRect.contains(Math.round(newStroke.x),
								Math.round(newStroke.y + rect.top))) {
						}
						break;
					}
				}
				
				if(mEvent != null){
					mEvent.recycle();
					mEvent = null;
				}
				return 18;
			} else {
				return 18;
			}
		}

		@Override
		public int onPenMove(MotionEvent event) {
			// Historical points are added too, so fast strokes whose samples are batched into one
			// event still grow the box.
			final int nH = event.getHistorySize();
            for (int nInd = 0; nInd < nH; ++nInd)
                mStrokeRegion.union(event.getHistoricalX(nInd), event.getHistoricalY(nInd));
            mStrokeRegion.union(event.getX(), event.getY());
            // The value starts at 2, and 0x30 is OR'd in while the stroke stays tap-sized.
            int nRet = 2;
            if (mStrokeRegion.width() < IS_PEN_CLICK_WIDTH && mStrokeRegion.height() < IS_PEN_CLICK_WIDTH) {
                nRet |= 0x30;
                // Only the first tap-sized event is copied, so later moves do not replace it.
                if(mEvent == null)
                {
                	mEvent = MotionEvent.obtainNoHistory(event);
                }
            }
            else if(mEvent != null)
            {
            	// Once the box reaches the limit in either dimension, the stroke stops being a tap
            	// and the copy is released.
            	mEvent.recycle();
            	mEvent = null;
            }
            return nRet;
		}

		// A stroke still holding its copy is replayed as DOWN then UP at the box centre and
		// returns 1. For example, (100,100) to (103,102) gives a 3×2 box and a tap at (101.5,101).
		// Any other stroke shows the ink bar and returns 0.
		@Override
		public int onStrokeEnd(PendingStrokes pendingStrokes) {
			int nRet = 1;
            if(mEvent != null)
            {
            	if(content != null){
            		mEvent.setAction(MotionEvent.ACTION_DOWN);
            		mEvent.setLocation(mStrokeRegion.centerX(), mStrokeRegion.centerY());
            		content.dispatchTouchEvent(mEvent);
            		mEvent.setAction(MotionEvent.ACTION_UP);
            		content.dispatchTouchEvent(mEvent);
            	}
            	mEvent.recycle();
            	mEvent = null;
            }
            else{
            	view_control.setVisibility(View.VISIBLE);
            	nRet = 0;
            }
			return nRet;
		}
	};

	/**
	 * Runs posted messages on the UI thread: 0 shows msg.obj and closes the wait dialog, 10 closes
	 * the screen, 1 submits progress, 8 loads the current page, and 11 only closes the wait
	 * dialog.
	 */
	@Override
	public void handleMessage(HandlerBaseActivity activity, Message msg) {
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
				((BookReaderActivity_f)activity).submitReaded();
				break;
			case 8:
				((BookReaderActivity_f)activity).loadUrl();
				break;
			case 11:
				activity.closeWaitDialog();
				break;
			default:
				break;
		}
		
	}
	/**
	 * Keeps link navigation inside the WebView and updates curPage to match. Once a page has
	 * loaded, it restores the notes saved for it.
	 */
	class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			// Reduces the URL to its last path segment without the anchor, as onActivityResult
			// does. The first matching entry in table order sets curPage.
			if(url.lastIndexOf("#")!=-1) {
				url = url.substring(0, url.lastIndexOf("#"));
			}
			url = url.substring(url.lastIndexOf("/"));
			for(Entry<Integer, String> entry:pageList.entrySet()){
				if(entry.getValue().contains(url)){
					curPage = entry.getKey();
					break;
				}
			}
			return false;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The wait dialog is closed 200 ms after the page finishes, through message 11.
			BookReaderActivity_f.this.sendEmptyMessageDelayed(11, 200);
			// 载入本页保存过的笔记
			IOUtils.loadWebdocData(BookReaderActivity_f.this, mInkEditor, SAVETAG, url);
			// The freshly loaded notes are not treated as edits, so turning the page without
			// drawing asks nothing.
			mInkEditor.getInk().setModified(false);
			view_control.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView arg0, String arg1, Bitmap arg2) {
			super.onPageStarted(arg0, arg1, arg2);
		}
	}

/**
 * Supplies the UI service instance for the base activity.
 */
@Override
public UIService newUIServiceInstance() {
	return new ZenvaDorEPelteRiaService();
}

/**
 * Returns null, so no message service is provided.
 */
@Override
public MessageService getMessageService() {
	return null;
}

/**
 * Calls the WebView's public no-argument onPause by reflection. If the class lacks it,
 * NoSuchMethodException is caught and only printed.
 */
@Override
public void onPause() {
	super.onPause(); 
	try {
		content.getClass().getMethod("onPause").invoke(content, (Object[])null);
	} catch (IllegalAccessException e1) {
		e1.printStackTrace();
	} catch (IllegalArgumentException e1) {
		e1.printStackTrace();
	} catch (InvocationTargetException e1) {
		e1.printStackTrace();
	} catch (NoSuchMethodException e1) {
		e1.printStackTrace();
	}
}

/**
 * Resumes the WebView in the same way, through a reflected onResume call.
 */
@Override
public void onResume() {
	super.onResume();
	try {
		content.getClass().getMethod("onResume").invoke(content, (Object[])null);
	} catch (IllegalAccessException e1) {
		e1.printStackTrace();
	} catch (IllegalArgumentException e1) {
		e1.printStackTrace();
	} catch (InvocationTargetException e1) {
		e1.printStackTrace();
	} catch (NoSuchMethodException e1) {
		e1.printStackTrace();
	}
}

/**
 * Asks the server whether spid is a favourite. Only an "isfavt" value of "1" sets the flag and the
 * filled star, and anything else or a failure leaves it false.
 */
private void isCollection() {
	Map<String, String> params = new HashMap<String, String>();
	params.put("id", spid);
	String url= URLUtils.create(R.string.isCollection, params);
	AsyncHttpRequest.get(this, url, new NetCallBack() {
		
		@Override
		public void onMySuccess(String result) {
			JSONObject json = (JSONObject) JSON.parse(result);
			String isfavorite = json.getString("isfavt");
			if("1".equals(isfavorite))			{
				isCollection = true;
				right1.setBackgroundResource(R.drawable.ic_menu_star_holo_light);
			}
		}
		
		@Override
		public void onMyStart() {
		}
		
		@Override
		public void onMyFailure(Throwable e) {
			
		}
	});
}
	
}
