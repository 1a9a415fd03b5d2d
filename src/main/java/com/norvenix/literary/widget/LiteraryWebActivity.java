/*
 * Shows a web page in a WebView under a title bar and keeps history and favourite state for the
 * item on a server. The Intent supplies url, title, id and from. When from is "2", the favourite
 * state is fetched one second after the page finishes, using the page title, URL and an image
 * taken from the page. Otherwise a history record is created at start, submitted on destroy, and
 * the favourite state is fetched at once by id. The title-bar star calls changCollection.
 * isCollection, literaryId, submitId and imageUrl are shared by UI callbacks, background threads
 * and the JavaScript bridge.
 */
package com.norvenix.literary.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.base.utils.UIUtils;
import com.android.common.communication.http.Parameters;
import com.android.common.exception.DataParseException;
import com.android.common.exception.HttpException;
import com.android.common.exception.HttpIOException;
import com.android.common.service.HttpService;
import com.common.cache.UserCache;
import com.common.entity.ResourcesChildTypeEntity;
import com.norvenix.literary.activity.R;

import java.util.HashMap;
import java.util.Map;

public class LiteraryWebActivity extends BaseActivity {
	private WebView webView;
	private String url;
	private String mTitle;
	private TitleView mTitleView;
	WebSettings ws;
	private String imageUrl;
	private ProgressBar bar;
	/**
	 * Item id from the "id" extra; used for history and favourite requests when from is not "2".
	 */
	private String spid;
	/** 播放记录的id **/
	private String submitId;
	/** 视听库的id */
	private String literaryId;
	/** 是否收藏 **/
	private boolean isCollection = false;
	/** 来源 */
	private String from;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_literary_webview);
		Intent intent = getIntent();
		// getExtras returns null when the Intent carries no extras, and the next line then throws,
		// so callers must supply extras.
		Bundle bundle = intent.getExtras();
		url = bundle.getString("url");
		mTitle = bundle.getString("title");
		spid = getIntent().getStringExtra("id");
		from = bundle.getString("from");
		mTitleView=(TitleView) findViewById(R.id.mTitleView);
		bar = (ProgressBar) findViewById(R.id.myProgressBar);
		webView = (WebView) findViewById(R.id.myWebView);
		// Settings and clients are installed before loadUrl so the first page already uses them.
		initWebSetting();
		webView.loadUrl(url);
		mTitleView.setTitle(mTitle);
		mTitleView.setLeftA(R.drawable.main_top_left_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// For from "2" both steps are skipped here; the favourite check then runs from
		// onPageFinished instead.
		if(!"2".equals(from)){
			loadIdOfPlayHistory(spid, "0", "0_");
			isCollection();
		}
	}
	/**
	 * Asks the server for the favourite state keyed by page title, cover image and URL, and stores
	 * the returned id in literaryId, which changCollection uses when from is "2". A fixed cover
	 * image is used when no image was captured from the page.
	 */
	private void literaryisC() {
		if(TextUtils.isEmpty(imageUrl)){
			imageUrl = "http://www.arts-portal.example/images/cover.jpg";
		}
		Map<String,String> params = new HashMap<String, String>();
		params.put("title", mTitle);
		params.put("imgUrl", imageUrl);
		params.put("url", url);
		// This local url shadows the field: the field, the page address, goes into params, and the
		// local holds the request address.
		String url = URLUtils.create(R.string.isliteraryc, params);
		AsyncHttpRequest.get(this, url, new NetCallBack() {
			@Override
			public void onMyFailure(Throwable arg0) {
				
			}
			@Override
			public void onMySuccess(final String result) {
				// Parsing and the star update run on the UI thread because they touch mTitleView.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						JSONObject object = (JSONObject) JSON.parse(result);
						String isco = object.getString("isfavt");
						literaryId = object.getString("id");
						if("1".equals(isco)){
							isCollection = true;
							mTitleView.setRightA(R.drawable.ic_menu_star_holo_light, listener);
						}else{
							mTitleView.setRightA(R.drawable.ic_menu_star, listener);
						}
					}
				});
			}
		});
	}
	
	private void initWebSetting() {
		ws = webView.getSettings();
		// 支持js
		ws.setJavaScriptEnabled(true);
		// 支持访问文件
		ws.setAllowFileAccess(true);
		// 设置编码格式
		ws.setDefaultTextEncodingName("utf-8");

		 ws.setAppCacheEnabled(true);
		 //设置缓存模式
		 ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		 ws.setTextSize(WebSettings.TextSize.NORMAL);
		 // For from "2" the page uses its wide viewport and is zoomed out to fit the screen width.
		 if("2".equals(from)){
			 ws.setUseWideViewPort(true);
			 ws.setLoadWithOverviewMode(true);
		 }

		//注册一个JS接口类
		webView.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
		webView.setWebViewClient(new WebViewClientCustom());
		webView.setWebChromeClient(new MyWebChromeClient());
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress runs 0 to 100: at 100 the bar is hidden, and below that it is shown again
			// if invisible and set to the new value.
			if (newProgress == 100) {
				// 加载完网页进度条消失
				bar.setVisibility(View.INVISIBLE);
			} else {
				// 开始加载网页时显示进度条
				if (View.INVISIBLE == bar.getVisibility()) {
					bar.setVisibility(View.VISIBLE);
				}
				// 更新进度
				bar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	}

	private class WebViewClientCustom extends WebViewClient {
		/**
		 * Loading every link in this WebView and returning true keeps navigation inside the
		 * activity rather than handing it to another app.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 使用当前WebView处理跳转
			view.loadUrl(url);
			return true; // true表示此事件在此处被处理，不需要再广播
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			bar.setVisibility(View.GONE);
			//设置为true是为了让js能使用
	        view.getSettings().setJavaScriptEnabled(true);
	        super.onPageFinished(view, url);
	        // Starts the script that hands a page image address to imageUrl before the delayed
	        // check below reads it.
	        addImageClickListner();
	        // The one-second delay gives the script bridge time to set imageUrl before literaryisC
	        // uses it; other from values do nothing here.
	        webView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if("2".equals(from)){
						literaryisC();
					}
				}
			}, 1000);
		}
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			super.onReceivedSslError(view, handler, error);
		}
	}
	/**
	 * Runs script in the page that reads the src of the third img element (index 2) and passes it
	 * to imageUrls through the imagelistner bridge.
	 */
	private void addImageClickListner() {
		//取页面中第三张图片的地址，通过本地接口传回
		webView.loadUrl("javascript:(function(){" +
				"var objs = document.getElementsByTagName(\"img\"); " +
				"var urls = objs[2].src;" +
				"window.imagelistner.imageUrls(urls);" +
				"})()");
	}
	
	
	//注入JS函数的方法  
    public class JavascriptInterface {  
  
        private Context context;  
  
        public JavascriptInterface(Context context)   {    
             this.context = context;    
        }    
        
  
        //本地方法，供JS调用  
        @android.webkit.JavascriptInterface
        public void imageUrls(String img) {  
            // WebView calls this on its own bridge thread, not the UI thread; it only stores the
            // address for literaryisC.
            System.out.println("图片图片"+img);
        	imageUrl = img;
			
        }  
    }  
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Submits the record created in onCreate; submitId is set by a background thread, so it
		// stays null if that request has not finished yet.
		if(!"2".equals(from)){
			submitRecod(submitId, "0", "0");
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// pauseTimers pauses JavaScript timers for every WebView in the process, so onResume must
		// call resumeTimers to restart them.
		webView.pauseTimers();
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.resumeTimers();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always closes the activity instead of stepping back through WebView history, after
		// first swapping in a blank page; other keys return false and are left unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			webView.loadUrl("about:blank");
			finish();
			return true;
		}
		return false;
	}
	
	//检查播放的资源集是否被收藏
	private void isCollection() {
		// Asks whether spid is a favourite, with libType 2 for from "2" and 1 otherwise; an isfavt
		// of "1" sets the flag and the filled star.
		Map<String,String> params = new HashMap<String, String>();
		params.put("id", spid);
		if("2".equals(from)){
			params.put("libType", "2");
		}else{
			params.put("libType", "1");
		}
		String url = URLUtils.create(R.string.isCollection, params);
		AsyncHttpRequest.get(this, url, new NetCallBack() {
			
			@Override
			public void onMyStart() {
			}
			
			@Override
			public void onMySuccess(String msg) {
				JSONObject object = (JSONObject) JSON.parse(msg);
				String isco = object.getString("isfavt");
				if("1".equals(isco)){
					isCollection = true;
					mTitleView.setRightA(R.drawable.ic_menu_star_holo_light, listener);
				}else{
					mTitleView.setRightA(R.drawable.ic_menu_star, listener);
				}
			}
			
			@Override
			public void onMyFailure(Throwable arg0) {
			}
		});
	}
	/**
	 * One star handler, passed again whenever the right button is reset, so each tap toggles.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			changCollection();
		}
	};
	/**
	 * Picks the id and libType the same way as the checks, literaryId for from "2" and spid
	 * otherwise, then calls the cancel URL when isCollection is true or the add URL when false. On
	 * success the flag flips and the star and toast follow it; on failure only a toast shows and
	 * the flag is unchanged.
	 */
	protected void changCollection() {
		Map<String,String> params = new HashMap<String, String>();
		if("2".equals(from)){
			params.put("id", literaryId);
			params.put("libType", "2");
		}else{
			params.put("id", spid);
			params.put("libType", "1");
		}
		String url;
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
			public void onMySuccess(String msg) {
				if(isCollection){
					isCollection = false;
					Toast.makeText(LiteraryWebActivity.this,"取消收藏", Toast.LENGTH_SHORT).show();
					mTitleView.setRightA(R.drawable.ic_menu_star, listener);
				}else{
					isCollection = true;
					Toast.makeText(LiteraryWebActivity.this,"收藏成功", Toast.LENGTH_SHORT).show();
					mTitleView.setRightA(R.drawable.ic_menu_star_holo_light, listener);
				}
			}
			
			@Override
			public void onMyFailure(Throwable arg0) {
				Toast.makeText(LiteraryWebActivity.this,"收藏失败", Toast.LENGTH_SHORT).show();		
			}
		});
	}
	
	
	
	//提交记录
	public void loadIdOfPlayHistory(final String cid,final String source,final String position){
		// Creates a history record on a background thread; the returned id becomes submitId, which
		// onDestroy sends back. UserCache.userEntity must be set, or reading the token throws.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> para = new HashMap<String, String>();
				para.put("cid", cid);
				para.put("source", source);
				para.put("postion", position);
				//真正服务器上的URL
				String loadIdOfPlayHistoryUrl=UIUtils.getUrl(LiteraryWebActivity.this, R.string.loadIdOfPlayHistory);
				loadIdOfPlayHistoryUrl=loadIdOfPlayHistoryUrl+"&token="+UserCache.userEntity.getToken();
				Parameters parameters = new Parameters(loadIdOfPlayHistoryUrl, para);
				ResourcesChildTypeEntity resourcesChildType = new ResourcesChildTypeEntity();
				try {
					// On any of these exceptions the error is only printed, and submitId still
					// takes resourcesChildType.id as it stands.
					HttpService.instance().loadNetWorkData(parameters,
							resourcesChildType, null);
				} catch (HttpException e) {
					e.printStackTrace();
				} catch (DataParseException e) {
					e.printStackTrace();
				} catch (HttpIOException e) {
					e.printStackTrace();
				}
				submitId = resourcesChildType.id;
			}
		}).start();
	}
 
	/**
	 * Sends position and percent for a history id on a background thread; errors are printed and
	 * not shown to the user.
	 */
	public void submitRecod(final String id,final String position,final String percent){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> para = new HashMap<String, String>();
				para.put("historyId", id);
				para.put("position", position);
				para.put("percent", percent);
				//真正服务器上的URL
				String submitRecodUrl=UIUtils.getUrl(LiteraryWebActivity.this, R.string.submitRecod);
				submitRecodUrl=submitRecodUrl+"&token="+UserCache.userEntity.getToken();
				Parameters parameters = new Parameters(submitRecodUrl, para);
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
}
