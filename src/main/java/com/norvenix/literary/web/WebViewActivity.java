/*
 * Shows an article page in a WebView, with a comment list, like and collect buttons, and
 * adjustable text zoom below it. onCreate reads the article id, url and title from the intent and
 * sends every button click to one shared listener that dispatches by view id. It then loads the
 * page and starts two requests: one records the read and may mark the article as collected, and
 * one fetches comments. Comment results fill resouceList for the adapter, and a successful comment
 * submit fetches the list again. The zoom level lives in textSize, is saved under the "testsize"
 * preference and is applied to the WebView settings.
 */
package com.norvenix.literary.web;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.base.utils.UtilsLog;
import com.norvenix.literary.activity.R;
import com.norvenix.literary.widget.AsyncHttpRequest;
import com.norvenix.literary.widget.BaseActivity;
import com.norvenix.literary.widget.NetCallBack;
import com.norvenix.literary.widget.TitleView;
import com.norvenix.literary.widget.URLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WebView展示
 */
public class WebViewActivity extends BaseActivity {

	/**
	 * Driven by MyWebChromeClient, which updates it while the page loads and hides it at 100.
	 */
	private ProgressBar bar;
	private TitleView mTitleView;
	private WebView webView;
	/**
	 * Article id from the intent; each request in this class sends it, and the saved like state is
	 * keyed as "up" + id.
	 */
	private String id;
	private String url;
	private MyListView lvComment;
	private String title;
	private EditText etComment;
	private EditText etComment2;
	/**
	 * The two footer states: footer1 is the compact bar, and footer2 holds etComment2 for typing.
	 * Focusing etComment switches to footer2, and a successful comment fetch switches back after 2
	 * seconds.
	 */
	private RelativeLayout footer1;
	private RelativeLayout footer2;
	private TextView commitComment;
	private ScrollView sv;
	private FrameLayout footer;
	private TextView noData;
	
	private ImageView upImage;
	private ImageView collectionImage;
	private TextView up;
	private TextView collection;
	private ImageView more;
	
	private PopwindowMenu popwindow;
	private String pageno;
	private RelativeLayout ll;
	private TextView tvLable;
	private CommentListAdapter adapter;
	/**
	 * Replaced on each successful comment fetch; its cmts are copied into resouceList.
	 */
	private CommentData commentData = new CommentData();
	/**
	 * Passed to the adapter when it is created, so fetches clear and refill this same list instead
	 * of assigning a new one.
	 */
	private List<CommentEntity> resouceList = new ArrayList<>();
	/**
	 * Taken from etComment2 at the moment the submit button is tapped, then read by SubmitComment.
	 */
	private String content;
	private SharedPreferencesUtils sharedPre;
	/**
	 * WebView text zoom in percent, where 100 is normal size; initWebSetting replaces it with the
	 * saved value, and each size tap changes it by 10.
	 */
	private int textSize=100;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		id=getIntent().getStringExtra("id");
		url=getIntent().getStringExtra("url");
		title=getIntent().getStringExtra("title");
		
		// The popup gets the shared listener; its switch also handles the text_size_big and
		// text_size_small ids, which onCreate does not bind.
		popwindow=new PopwindowMenu(mContext,listener);
		sharedPre=new SharedPreferencesUtils(mContext);
		
		ll=(RelativeLayout) findViewById(R.id.ll);
		footer=(FrameLayout) findViewById(R.id.footer);
		bar = (ProgressBar) findViewById(R.id.myProgressBar);
		tvLable=(TextView) findViewById(R.id.tvLable);
		etComment=(EditText) findViewById(R.id.etComment);
		etComment2=(EditText) findViewById(R.id.etComment2);
		footer1=(RelativeLayout) findViewById(R.id.footer1);
		footer2=(RelativeLayout) findViewById(R.id.footer2);
		upImage=(ImageView) findViewById(R.id.upImage);
		up=(TextView) findViewById(com.pelteria.R.id.up);
		collectionImage=(ImageView) findViewById(R.id.collectionImage);
		collection=(TextView) findViewById(R.id.collection);
		more=(ImageView) findViewById(R.id.more);
		commitComment=(TextView) findViewById(R.id.commitComment);
		noData=(TextView) findViewById(R.id.noData);
		
		upImage.setOnClickListener(listener);
		up.setOnClickListener(listener);
		collectionImage.setOnClickListener(listener);
		collection.setOnClickListener(listener);
		more.setOnClickListener(listener);
		commitComment.setOnClickListener(listener);
		
		sv = (ScrollView) findViewById(R.id.sv);
		mTitleView = (TitleView) findViewById(R.id.mTitleView);
		mTitleView.setTitle(title);
		mTitleView.setLeftA(R.drawable.main_top_left_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		
		webView = (WebView) findViewById(R.id.myWebView);
		initWebSetting();
		// A null or empty url extra becomes "" so that loadUrl never receives null.
		if (TextUtils.isEmpty(url)) url = "";
		webView.loadUrl(url);
		
		lvComment=(MyListView) findViewById(R.id.lvComment);
		// The adapter is null on a fresh create, so this branch builds it and attaches it to the
		// list.
		if(adapter==null){
			adapter=new CommentListAdapter(mContext,resouceList,R.layout.item_comment,listener);
			lvComment.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
		
		// etComment only acts as a trigger: gaining focus swaps in footer2 and moves focus to
		// etComment2, where the text is actually typed.
		etComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					footer1.setVisibility(View.GONE);
					footer2.setVisibility(View.VISIBLE);
					etComment2.requestFocus();
				}
			}
		});

		// Both requests are asynchronous and update views in their callbacks. The like check below
		// reads preferences synchronously, so the liked icon shows at once.
		AddReadHistory();
		ObtainComment();
		if(sharedPre.getValue("up" + id, false)){
			ChangeUpStatu();
		}
	}

	@SuppressWarnings("deprecation")
	private void initWebSetting(){
				
		// Same key the size buttons write, so a zoom chosen earlier is restored; the default is
		// 100.
		textSize = sharedPre.getValue("testsize", 100);
		
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setAllowFileAccess(true);
		// These two setters exist from API 16. Pages loaded from file URLs cannot read other file
		// or cross-origin content, but general file access stays allowed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			ws.setAllowFileAccessFromFileURLs(false);
			ws.setAllowUniversalAccessFromFileURLs(false);
		}
		ws.setDefaultTextEncodingName("utf-8");
		ws.setAppCacheEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		ws.setTextSize(WebSettings.TextSize.NORMAL);		  
		// Percentage zoom applied on top of the NORMAL base size; a saved value of 120 shows text
		// at 120%.
		ws.setTextZoom(textSize);
		// The custom client keeps link clicks inside this view, and the chrome client drives the
		// progress bar.
		webView.setWebViewClient(new WebViewClientCustom());
		webView.setWebChromeClient(new MyWebChromeClient());
	}
	
	/**
	 * 获取评论列表
	 */
	protected void ObtainComment(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("pageno", pageno);
		// Requests up to 30 comments per call.
		params.put("pagesize","30");
		String url = URLUtils.create(R.string.commentList, params);
		AsyncHttpRequest.get(getApplicationContext(), url,new NetCallBack() {
			
			@Override
			public void onMySuccess(String result) {
				commentData=JSON.parseObject(result, CommentData.class);
				resouceList.clear();
				// If the response has no cmts, the list stays empty and the no-data view is shown.
				resouceList.addAll(commentData.cmts);
				adapter.notifyDataSetChanged();
				if(resouceList.size()<1){
					lvComment.setVisibility(View.GONE);
					noData.setVisibility(View.VISIBLE);
				}else{
					lvComment.setVisibility(View.VISIBLE);
					noData.setVisibility(View.GONE);
				}
				//隐藏输入框
				InputTools.HideKeyboard(etComment2);
				etComment2.setText("");
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						footer1.setVisibility(View.VISIBLE);
						footer2.setVisibility(View.GONE);
					}
				}, 2000);
			}
			
			@Override
			public void onMyStart() {
				
			}
			
			@Override
			public void onMyFailure(Throwable arg0) {
				// On failure the error is only logged, and the current list and footer are left as
				// they are.
				UtilsLog.e("错误"+arg0.toString());
			}
		});
	}
	
	/**
	 * 提交评论
	 */
	protected void SubmitComment(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("content", content);
		String url = URLUtils.create(R.string.commitComment, params);
		AsyncHttpRequest.get(getApplicationContext(), url,new NetCallBack() {
			
			@Override
			public void onMySuccess(String result) {
				Toast.makeText(mContext, "您的评论提交成功", Toast.LENGTH_SHORT).show();
				// Fetching the list again also clears the input and collapses the footer in its
				// success callback.
				ObtainComment();
			}
			
			@Override
			public void onMyStart() {
				
			}
			
			@Override
			public void onMyFailure(Throwable arg0) {
				UtilsLog.e("错误"+arg0.toString());
			}
		});
	}
	
	/**
	 * 文章收藏
	 */
	protected void ResouceCollection(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		String url = URLUtils.create(R.string.resouceCollection, params);
		AsyncHttpRequest.get(getApplicationContext(), url,new NetCallBack() {
			
			@Override
			public void onMySuccess(String result) {
				// Only the icon loses its listener; the "collection" text keeps its listener, so
				// tapping it still sends the request.
				ChangeCollectionStatu();
				Toast.makeText(mContext, "已收藏", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onMyStart() {
				
			}
			
			@Override
			public void onMyFailure(Throwable arg0) {
				Toast.makeText(mContext, "收藏失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 增加阅读历史，并根据返回的收藏状态更新收藏图标
	 */
	protected void AddReadHistory(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("ispos", "0");
		String url = URLUtils.create(R.string.addReadHistory, params);
		AsyncHttpRequest.get(getApplicationContext(), url,new NetCallBack() {
			
			@Override
			public void onMySuccess(String result) {
				// Only the string "1" marks the article as collected; any other value or a missing
				// field leaves the default icon.
				String isfavt=JSON.parseObject(result).getString("isfavt");
				if("1".equals(isfavt)){
					ChangeCollectionStatu();
				}
			}
			
			@Override
			public void onMyStart() {
				
			}
			
			@Override
			public void onMyFailure(Throwable arg0) {
			}
		});
	}
	
	/**
	 * 更新收藏状态
	 */
	protected void ChangeCollectionStatu() {
		collectionImage.setImageResource(R.drawable.ic_collection_true);
		// Removing the listener keeps the icon from sending the collect request again once the
		// article is shown as collected.
		collectionImage.setOnClickListener(null);
	}
	
	/**
	 * 更新点赞状态
	 */
	protected void ChangeUpStatu() {
		upImage.setImageResource(R.drawable.ic_up_article_true);
		// Same pattern as collecting: the liked icon stops responding, while the "up" text keeps
		// its listener.
		upImage.setOnClickListener(null);
	}
	
	private class WebViewClientCustom extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			//现在为在当前WebView中显示。
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Runs after every finished load, including links followed inside the page, and shows
			// the comment area and footer.
			tvLable.setVisibility(View.VISIBLE);
			lvComment.setVisibility(View.VISIBLE);
			footer.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// The super call keeps the platform's default handling of certificate errors.
			super.onReceivedSslError(view, handler, error);
		}
	}
	
	private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is set to GONE. The check below re-shows it only when it is
            // INVISIBLE, so after the first full load it stays hidden.
            if (newProgress == 100) {
                bar.setVisibility(View.GONE);
            } else {
                if (View.INVISIBLE == bar.getVisibility()) {
                	bar.setVisibility(View.VISIBLE);
                }
                bar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
	
	View.OnClickListener listener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case com.pelteria.R.id.up:
			case R.id.upImage:
				// On success the like icon switches to its liked state; a failure changes nothing.
				SubmitUpService upService=new SubmitUpService(mContext,id,new UpStatuInterface() {
					
					@Override
					public void submitSuccess() {
						ChangeUpStatu();
					}
					
					@Override
					public void submitFail() {
						
					}
				});
				upService.Submit();
				break;
			case R.id.collectionImage:
			case R.id.collection:
				ResouceCollection();
				break;
			case R.id.more:
				popwindow.showAsDropDown(more);
				break;
			case R.id.commitComment:
				// Reads the text at tap time, so SubmitComment sends what is in etComment2 right
				// now.
				content=etComment2.getText().toString();
				SubmitComment();
				break;
			case R.id.text_size_big:
				// Each tap adds 10 points, so 100 becomes 110 and then 120. The new value is
				// applied at once and saved so that initWebSetting restores it on the next visit.
				textSize=textSize+10;
				setTextSize(textSize);
				sharedPre.putValue("testsize", textSize);
				break;
			case R.id.text_size_small:
				// Mirrors the increase: 100 becomes 90. The value is applied and saved the same
				// way.
				textSize=textSize-10;
				setTextSize(textSize);
				sharedPre.putValue("testsize", textSize);
				break;
			default:
				break;
			}
	    }
	};
		
	@SuppressLint("NewApi")
	private void setTextSize(int Size) {
		WebSettings ws = webView.getSettings(); 
		ws.setTextZoom(Size);
		// After the zoom changes, the surrounding ScrollView is invalidated so that it redraws for
		// the new content height.
		sv.invalidate();
	}
}
