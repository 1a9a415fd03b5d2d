/*
 * Shows a book resource as a sequence of HTML pages in a WebView and reports reading progress to a
 * server. onCreate either loads a local URL directly or starts loadData on a background thread.
 * loadData fills the static pageList with page URLs keyed 0..n-1 and writes the menu page to local
 * storage, then posts message 8 so handleMessage calls loadUrl on the UI thread. Page changes
 * update curPage, and each finished page load calls submitReaded, which sends the position using
 * submitId (set by loadIdOfPlayHistory) and reschedules itself every two minutes through message
 * 1. Favourite state is queried and toggled with async GET requests.
 */
package com.norvenix.literary.activity.reader;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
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
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParserException;

public class S_BookHtmlActivity_f extends HandlerBaseActivity{
	/**
	 * Resource taken from the intent's "resource" extra; submitReaded writes position and percent
	 * back into it and publishes it to AppCache.readedResourceEntity.
	 */
	private ResourceEntity rcte;
	private WebSettings webSet;
	/**
	 * File name written under the download path by loadData when the chapter list contains a menu
	 * page.
	 */
	private static final String menuLocalName ="b_content.html";
	/**
	 * 菜单地址"/content.html"
	 */
	private String menuUrl = "";
	//当前页码
	private int curPage = 0;
	private CustomWebView content;
	private TextView function1;
	private TextView function2;
	private TextView font_cancle;
	public TextView left;
	public TextView center;
	public TextView right1;
	public TextView right2;
	/**
	 * Id used for the favourite and history requests: the courseware id, or the resource id when
	 * the courseware id is empty.
	 */
	private String spid;
	/**
	 * Favourite state, set by the isCollection() response and flipped by each successful
	 * changCollection request.
	 */
	private boolean isCollection=false;
	/**
	 * Written by the background thread in loadIdOfPlayHistory and read by submitReaded, so it can
	 * still be null if a page finishes before that request returns.
	 */
	private String submitId;
	/**
	 * Static, so every instance shares it; keys are page order starting at 0 and onDestroy clears
	 * it.
	 */
	private static Hashtable<Integer, String> pageList = new Hashtable<Integer, String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s_bookhtml_f);
		// The bottom function bar is hidden, so paging here goes through right2 and in-page links.
		LinearLayout ll = (LinearLayout) findViewById(R.id.book_bottom_function);
		ll.setVisibility(View.GONE);
		left = (TextView) findViewById(R.id.main_header_3_back);
		center = (TextView) findViewById(R.id.main_header_3_title);
		right1 = (TextView) findViewById(R.id.main_header_3_right);
		right2 = (TextView) findViewById(R.id.main_header_3_right_2);
		rcte = (ResourceEntity) getIntent().getSerializableExtra("resource");
		UtilsLog.e("阅读"+rcte.toString());
		if (rcte.title != null && !"".equals(rcte.title)) {
			center.setText(rcte.title);
		}
		left.setOnClickListener(new android.view.View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		
		right1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				changCollection();
			}
		});
		// right2 is reused as a "previous page" button and starts hidden.
		right2.setBackgroundResource(R.drawable.common_button_bg2);
		right2.setText("上一页");
		right2.setVisibility(View.GONE);
		right2.setOnClickListener(new android.view.View.OnClickListener() {
			
			public void onClick(View v) {
				previourPage();
			}
		});
		SharedPrefsUtils.getValue(this, "fontSize", "font3");
		init();
		// This dialog is closed by message 11 after a page finishes, or by message 0 or 10 on
		// error.
		showWaitDialog();
		// Three cases: only a local URL loads it directly with no page list; a remote URL fetches
		// the chapter list; anything else shows an error and finishes after 3000 ms through
		// message 10.
		if (rcte != null && rcte.getResourceUrl() == null
				&& rcte.getLocalResourceUrl() != null) {
			content.loadUrl(rcte.getLocalResourceUrl());
		} else if (rcte != null && rcte.getResourceUrl() != null
				&& !"".equals(rcte.getResourceUrl())) {
			// Saved positions look like "<page>_", so "3_" gives substring "3" and curPage 3,
			// while "null_" or "_" leave curPage at 0.
			if (rcte.getPosition() != null && !"".equals(rcte.getPosition())
					&& rcte.getPosition().contains("_")) {
				String s = rcte.getPosition().substring(0,
						rcte.getPosition().indexOf("_"));
				if (s != null && !"null".equals(s) && !"".equals(s)) {
					curPage = Integer.valueOf(s);
				}
			}

			// loadData returns at once; pages appear only after its thread posts message 8.
			loadData(rcte.getResourceUrl());
			spid = rcte.getCoursewareId();
			if (TextUtils.isEmpty(spid)) {
				spid = rcte.getId();
			}
			// Fixed source "0" and position "0_" are sent; the id in the response becomes
			// submitId.
			loadIdOfPlayHistory(spid, "0", "0_");
			isCollection();
		} else {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = "当前资源无法继续访问，请访问其他资源";
			sendMessage(msg);
			this.sendEmptyMessageDelayed(10, 3000);
		}
	}
		/**
		 * Fetches the chapter XML from path, parses rows keyed by "id" under "chapters", and
		 * splits their values into one menu page and the ordered pageList. Any error ends in
		 * message 0 and message 10; success ends in message 8.
		 */
		private void loadData(final String path){
			if (path != null && !"".equals(path)) {
				new Thread(new Runnable() {
					
					public void run() {
						String error="";
						try {
							String xmlContent = null;
							try {
								// Network errors are only printed, and the parser then receives a
								// null xmlContent.
								xmlContent = HttpService.instance().loadNetWorkData(path);
							} catch (HttpException e2) {
								e2.printStackTrace();
							} catch (HttpIOException e2) {
								e2.printStackTrace();
							}
							Vector<Hashtable<String, String>> list = XMLParser.newInstance().parserXML2MapList(xmlContent,"id" ,"chapters");
							// Row count decides the branch: none is an error, more than one splits
							// menu from pages, exactly one stores its values at key 0.
							if (list == null || list.size() == 0) {
								error = "数据获取失败，请阅读其他课件";
							}else if (list != null && list.size() > 1) {//数据正常的情况下
								int index = 0;
								// Pages are numbered in row order, and within a row in the
								// Hashtable's iteration order, not in the XML order.
								for (Hashtable<String, String> ht : list) {
									if (ht != null) {
										Iterator<Map.Entry<String, String>> ite = ht.entrySet().iterator();
										
										
										while (ite.hasNext()) {
											Map.Entry<String, String> iter = ite.next();
											// A value ending in content.html or content.xhtml is
											// the menu; it is downloaded from
											// AppCache.DOMAIN.getOther() plus its path and saved
											// locally rather than listed as a page.
											if (iter.getValue().endsWith("content" + ".html") || iter.getValue().endsWith("content" + ".xhtml")) {
												menuUrl = iter.getValue();
												String content = null;
												try {
													content = HttpService.instance().loadNetWorkData(AppCache.DOMAIN.getOther()+menuUrl);
												} catch (HttpException e) {
													e.printStackTrace();
												} catch (HttpIOException e) {
													e.printStackTrace();
												}
												// An empty menu download writes nothing and moves on
												// to the next entry.
												if(content==null||"".equals(content)){
													continue;
												}
												File f = null;
												try {
													// A DeviceException means no download path, so the
													// menu is skipped.
													f = new File(InfoUtils.getDownLoadPath(S_BookHtmlActivity_f.this) + File.separator + menuLocalName);
												} catch (DeviceException e) {
													e.printStackTrace();
													continue;
												}
												try {
													// The file is recreated so a previous book's menu is
													// fully replaced.
													if (f.exists()) {
														f.delete();
													}
													f.createNewFile();
												} catch (IOException e1) {
													Log.e("S_BookHtmlActivity", "写本地文件失败。" + e1.getMessage());
												}
												char[] xml = content.toCharArray();
												FileWriter fw;
												try {
													fw = new FileWriter(f);
													// FileWriter encodes with the platform default
													// charset.
													for (int i = 0; i < xml.length; i++) {
														fw.append(xml[i]);
													}
													fw.flush();
													fw.close();
												} catch (IOException e) {
													Log.e("S_BookHtmlActivity", "写本地文件失败。" + e.getMessage());
												}
												// The menu is kept out of pageList, so page keys
												// count only content pages.
												continue;
											}else{
												// index runs across all rows, so keys stay
												// contiguous, e.g. two rows of three pages give keys
												// 0 to 5.
												pageList.put(index, iter.getValue());
												index++;
											}
										}
									}
									
								}
							} else if (list != null && list.size() == 1) {//数据正常的情况下
								if (list.get(0) != null) {
									Iterator<Map.Entry<String, String>> itea = list.get(0).entrySet().iterator();
									while (itea.hasNext()) {
										Map.Entry<String, String> en = itea.next();
										if(en.getValue()!=null&&!"".equals(en.getValue())){
											// Every non-empty value goes to key 0, so the last one
											// iterated is the single page.
											pageList.put(0, en.getValue());
										}
										
									}
								}else {
									error = "数据获取失败，请阅读其他课件";
								}
							}
						} catch (UnsupportedEncodingException e){
							error = "数据不正确，无法访问";
						} catch (XmlPullParserException e) {
							error = "数据解析异常，无法访问";
						} catch (TokenFailureException e) {
							// A token failure ends the thread without posting any message.
							return;
						}catch (IOException e) {
							error = "数据不正确，无法访问";
						} catch (IllegalAccessException e) {
							error = "数据不正确，无法访问";
						} catch (InstantiationException e) {
							error = "数据不正确，无法访问";
						}catch (AppException e) {
							error = e.getMessage() != null ? e.getMessage() : "数据不正确，无法访问";
						}catch (Exception e) {
							error = e.getMessage() != null ? e.getMessage() : "数据不正确，无法访问";
						}
						// Errors show a toast through message 0 and close the activity 3000 ms
						// later through message 10; success posts message 8 so loadUrl runs on the
						// UI thread.
						if (!"".equals(error) || pageList == null) {
							Message msg = new Message();
							msg.what = 0;
							msg.obj = error;
							sendMessage(msg);
							
							sendEmptyMessageDelayed(10, 3000);
						}else {
							S_BookHtmlActivity_f.this.sendEmptyMessage(8);//显示内容
						}
					}
				}).start();
			}
		}

		/**
		 * A curPage past the end, such as a restored "12_" with 10 pages, falls back to the first
		 * page.
		 */
		private void loadUrl() {
			if (curPage >= pageList.size()) {
				curPage = 0;
			}
			content.loadUrl(AppCache.DOMAIN.getOther() + pageList.get(curPage));
		}
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			switch (resultCode) {
			case RESULT_OK:
				Bundle extras = data.getExtras();
				String selectUrl = extras.getString("selectUrl");
				if (selectUrl != null && !"".equals(selectUrl)) {
					String fileName;
					if (selectUrl.lastIndexOf("#") != -1) {
						fileName = selectUrl.substring(0, selectUrl.lastIndexOf("#"));
					} else {
						fileName = selectUrl;
					}
					// The leading slash is kept so "/ch2.html" matches ".../ch2.html" but not
					// ".../ch12.html".
					fileName = fileName.substring(fileName.lastIndexOf("/"));
					Iterator<Map.Entry<Integer, String>> ite = pageList.entrySet().iterator();
					while (ite.hasNext()) {
						Map.Entry<Integer, String> iter = ite.next();
						if (iter.getValue().contains(fileName)) {
							if (curPage != iter.getKey()) {
								curPage = iter.getKey();
							}
							// A reload happens only when the selected URL differs from the stored
							// one, for example by a fragment; otherwise curPage alone changes.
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
		 * Sets up the WebView with JavaScript, app cache, default cache mode and normal text size,
		 * and attaches webViewClient, which tracks the current page and triggers progress
		 * submission.
		 */
		public void init() {
			content = (CustomWebView) findViewById(R.id.book_content);
			content.setWebViewClient(new webViewClient());
			
			content.setWebChromeClient(new MyWebChromeClient());
			content.getSettings().setJavaScriptEnabled(true);
			content.getSettings().setAppCacheEnabled(true);
			content.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			content.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
			content.setOnCustomScroolChangeListener(new CustomWebView.ScrollInterface() {
				public void onSChanged(int l, int t, int oldl, int oldt) {
					// The scroll listener turns on an overlay scroll bar on each scroll change.
					content.setVerticalScrollBarEnabled(true);
					content.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
					float f = content.getContentHeight() * content.getScale();
					float g = content.getHeight() + content.getScrollY();
					if (content.getContentHeight() * content.getScale()
							- (content.getHeight() + content.getScrollY()) != 0
							&& content.getScrollY() != 0) {
					}
				}
			});
		}
		/**
		 * Past the last page nothing loads, so the dialog is closed here and an end notice is
		 * shown.
		 */
		private void nextPage() {
			showWaitDialog();
			if (curPage + 1 < pageList.size()) {
				curPage = curPage + 1;
				loadUrl();
			} else {
				closeWaitDialog();
				UIUtils.showMsg(this, getResources().getString(R.string.book_notice_end));
			}
		}
		/**
		 * Bound to right2; at page 0 it closes the dialog and shows the start notice instead.
		 */
		private void previourPage() {
			showWaitDialog();
			if (curPage - 1 >= 0) {
				curPage = curPage - 1;
				loadUrl();
			} else {
				closeWaitDialog();
				UIUtils.showMsg(this, getResources().getString(R.string.book_notice_start));
			}
		}
		/**
		 * Handles the bottom bar ids: book_function_1 steps back as previourPage does,
		 * book_function_2 calls nextPage.
		 */
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.book_function_1:
					showWaitDialog();
					if (curPage - 1 >= 0) {
						curPage = curPage - 1;
						loadUrl();
					} else {
						closeWaitDialog();
						UIUtils.showMsg(S_BookHtmlActivity_f.this, getResources().getString(R.string.book_notice_start));
					}

					break;
				case R.id.book_function_2:
					nextPage();
					break;

				default:
					break;
				}
			}
		};
	
		class webViewClient extends WebViewClient {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Link clicks load in this view and are matched to a page by the same last-segment
				// rule as onActivityResult, so curPage follows in-book navigation.
				view.loadUrl(url);
				if (url.lastIndexOf("#") != -1) {
					url = url.substring(0, url.lastIndexOf("#"));
				}
				url = url.substring(url.lastIndexOf("/"));
				Iterator<Map.Entry<Integer, String>> iter = pageList.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<Integer, String> iteme = iter.next();
					if (iteme.getValue().contains(url)) {
						curPage = iteme.getKey();
						break;
					}
				}
				return false;
			}
	
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The wait dialog is closed 200 ms after the page finishes through message 11.
				sendEmptyMessageDelayed(HANDLER_WHAT_CLEAR_WAIT_DIALOG, 200);
				// Each finished page, including a fragment change that fires this callback,
				// reports progress.
				submitReaded();
			}
		}

		/**
		 * Message codes used by handleMessage; 0 (error toast) and 10 (finish) are written as
		 * literals.
		 */
		private static final int HANDLER_WHAT_SUBMIT_READED = 1;
		private static final int HANDLER_WHAT_NUM = 8;
		private static final int HANDLER_WHAT_CLEAR_WAIT_DIALOG = 11;
		private void submitReaded() {
			if (pageList.isEmpty()) {
				return;
			}
			// Percent counts the current page as read: page 2 of 8 gives 3/8 = 0.375, floored to
			// 37; the last page gives 100.
			double per =  (double) (curPage+1) / (double) pageList.size();
			int percent = (int) Math.floor(100 * per);
			// Position uses the "<page>_" format that onCreate parses back.
			submitRecod(submitId, curPage+ "_", percent + "");
			rcte.setPosition(curPage + "_");
			rcte.setPercent(percent+"");
			AppCache.readedResourceEntity = rcte;
			// Removing message 1 before reposting keeps at most one periodic submit pending,
			// resending progress every 120000 ms while the activity lives.
			this.removeMessages(1);
			this.sendEmptyMessageDelayed(1, 120000);
		}
	
		/**
		 * Sends id, "postion" and percent on a new thread to the submitRecod URL with the user's
		 * token appended; failures are only printed.
		 */
		public void submitRecod(final String id,final String position,final String percent) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Map<String, String> para = new HashMap<String, String>();
					para.put("id", id);
					para.put("postion", position);
					para.put("percent", percent);
					
					String submitRecodUrl = UIUtils.getUrl(S_BookHtmlActivity_f.this, R.string.submitRecod);
					submitRecodUrl += "&token=" + UserCache.userEntity.getToken();
					Parameters parameters = new Parameters(submitRecodUrl,para);
					HttpService httpService = HttpService.instance();
					
					try {
						httpService.loadNetWorkData(parameters);
					} catch (HttpException e) {
						e.printStackTrace();
					} catch (HttpIOException e) {
						e.printStackTrace();
					}
				}
			}).start();
			
		}
	
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			return super.onKeyDown(keyCode, event);
		}
	
		public void onDestroy() {
			super.onDestroy();
			// Pending periodic submits are dropped around the final submit on close.
			this.removeMessages(1);
			if (rcte != null) {
				submitReaded();
			}
			// submitReaded just posted a new two-minute message 1, which has to be removed again
			// so it cannot fire after destruction.
			this.removeMessages(1);
			if(pageList!=null){
				// pageList is static, so without clearing, pages of this book would remain for the
				// next instance.
				pageList.clear();
			}
			finish();
		}
	
		private WebSettings.ZoomDensity zoomDensity;
		@Override
		public void handleMessage(HandlerBaseActivity activity, Message msg) {
			switch (msg.what) {
			case 10:
				activity.closeWaitDialog();
				this.finish();
				break;
			case 0:
				activity.closeWaitDialog();
				UIUtils.showMsg(activity,msg.obj.toString() );
				break;
			case HANDLER_WHAT_SUBMIT_READED:
				((S_BookHtmlActivity_f)activity).submitReaded();
				break;
			case HANDLER_WHAT_NUM:
				((S_BookHtmlActivity_f)activity).loadUrl();
				break;
			case HANDLER_WHAT_CLEAR_WAIT_DIALOG:
				activity.closeWaitDialog();
				break;
			default:
				break;
			}
		}

		@Override
		public UIService newUIServiceInstance() {
			ZenvaDorEPelteRiaService ekmService = new ZenvaDorEPelteRiaService();
			return ekmService;
		}

		@Override
		public MessageService getMessageService() {
			return null;
		}
		@Override
		public void onPause() {
			super.onPause();
	        try {  
	            content.getClass()  
	                    .getMethod("onPause", (Class[]) null)  
	                    .invoke(content, (Object[]) null);  
	        } catch (IllegalAccessException iae) {  
	            iae.printStackTrace();  
	        } catch (IllegalArgumentException iare) {  
	            iare.printStackTrace();  
	        } catch(InvocationTargetException ite) {  
	            ite.printStackTrace();  
	        } catch(NoSuchMethodException nsme) {  
	            nsme.printStackTrace();  
	        }
		}
		@Override 
	    public void onResume() { 
	        super.onResume(); 
	        try {  
	            content.getClass()  
	                    .getMethod("onResume", (Class[]) null)  
	                    .invoke(content, (Object[]) null);  
	        } catch (IllegalAccessException iae) {  
	            iae.printStackTrace();  
	        } catch (IllegalArgumentException iare) {  
	            iare.printStackTrace();  
	        } catch(InvocationTargetException ite) {  
	            ite.printStackTrace();  
	        } catch(NoSuchMethodException nsme) {  
	            nsme.printStackTrace();  
	        }  
	    }
		/**
		 * Asks whether spid is a favourite (libType "1"); an "isfavt" value of "1" sets the state
		 * and the filled star, any other value or a failure leaves the default.
		 */
		private void isCollection() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("id", spid);
			params.put("libType", "1");
			String url = URLUtils.create(R.string.isCollection, params);
			
			AsyncHttpRequest.get(this, url, new NetCallBack(){

				@Override
				public void onMySuccess(String result) {
					JSONObject parseObject = (JSONObject) JSON.parse(result);
					String isco = parseObject.getString("isfavt");
					if("1".equals(isco)){
						isCollection = true;
						right1.setBackgroundResource(R.drawable.ic_menu_star_holo_light);
					}
				}
				@Override
				public void onMyFailure(Throwable arg0) {
				}
				@Override
				public void onMyStart() {
					
				}
			});
		}
	/**
	 * Chooses the cancel or add endpoint from the current state; any success response flips state,
	 * icon and toast, while failure only shows a toast and keeps the state.
	 */
	protected void changCollection() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", spid);
		params.put("libType", "1");
		String url ="";
		if (isCollection) {
			url = URLUtils.create(R.string.cancleCollection, params);
		}else {
			url = URLUtils.create(R.string.addCollection, params);
		}
		
		AsyncHttpRequest.get(this, url, new NetCallBack(){

			@Override
			public void onMySuccess(String result) {
				if (isCollection) {
					isCollection = false;
					Toast.makeText(S_BookHtmlActivity_f.this, "取消收藏", Toast.LENGTH_SHORT).show();
					right1.setBackgroundResource(R.drawable.ic_menu_star);
				}else{
					isCollection = true;
					Toast.makeText(S_BookHtmlActivity_f.this, "收藏成功", Toast.LENGTH_SHORT).show();
					right1.setBackgroundResource(R.drawable.ic_menu_star_holo_light);
				}
			}
			@Override
			public void onMyFailure(Throwable arg0) {
				Toast.makeText(S_BookHtmlActivity_f.this, "收藏失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onMyStart() {
				
			}
		});
	}
	/**
	 * 向服务器请求该资源上次阅读的位置
	 */
	public void loadIdOfPlayHistory(final String cid,final String source,final String position) {
		// Posts cid, source and "postion" to the history URL with the token and parses the reply
		// into a ResourcesChildTypeEntity.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String, String> para = new HashMap<String, String>();
				para.put("cid", cid);
				para.put("source", source);
				para.put("postion", position);
				
				String loadIdOfPlayHistoryUrl = UIUtils.getUrl(S_BookHtmlActivity_f.this, R.string.loadIdOfPlayHistory);
				loadIdOfPlayHistoryUrl += "&token=" + UserCache.userEntity.getToken();
				
				Parameters parameters = new Parameters(loadIdOfPlayHistoryUrl,para);
				ResourcesChildTypeEntity resourcesChildType = new ResourcesChildTypeEntity();
				try {
					HttpService.instance().loadNetWorkData(parameters, resourcesChildType, null);
				} catch (HttpException e) {
					e.printStackTrace();
				} catch (DataParseException e) {
					e.printStackTrace();
				} catch (HttpIOException e) {
					e.printStackTrace();
				}
				// Runs even when the request failed, so submitId then takes whatever id the new
				// entity holds.
				submitId = resourcesChildType.id;
			}
		}).start();
	}
}
