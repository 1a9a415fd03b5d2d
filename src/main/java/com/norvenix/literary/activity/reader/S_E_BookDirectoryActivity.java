/*
 * Shows a book's table of contents in a web view with a handwriting layer on top, and returns the
 * link the user picks to the caller. The page URL and a tag come from the launching intent. Each
 * finished page load restores the ink stored under that tag and URL, and a finished ink stroke
 * reveals a save, cancel and clear bar. Pen strokes smaller than a few pixels are replayed as
 * touch events on the web view, so pages can be used with the pen. Leaving, by a link or by the
 * close button, first checks for unsaved ink and may ask whether to save before finishing.
 */
package com.norvenix.literary.activity.reader;

import android.app.AlertDialog;
import android.app.StatusBarManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.ArrayList;

import com.android.base.utils.UIUtils;
import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.uiservice.zenvador.ZenvaDorEPelteRiaService;
import com.elnovex.pennable.widget.AbstractHandwritingEventListener;
import com.elnovex.pennable.widget.HandwritingEventListener;
import com.elnovex.pennable.widget.InkEditor;
import com.norvenix.literary.activity.R;

/**
 * 目录
 */
public class S_E_BookDirectoryActivity extends ReaderBaseActivity{
    private TextView text_close;
    private ErenEbWebView content; // 内容webview
    
    private String menuUrl = "";
    /**
     * Last serialized ink. It is refreshed in checkNoteThenGoOn before the save dialog appears, so
     * the dialog's save button writes that snapshot.
     */
    private byte[] mData;
    private InkEditor mInkEditor; // 手写笔记
    
    /**
     * Shown when a real ink stroke ends. Every save, cancel, clear, page load or dialog answer
     * hides it again.
     */
    private View view_control; // 跳转目录后，隐藏控制栏
    
    private final static int EXIT = 201; // 退出
    private final static int JUMPPAGE = 202; // 跳转页面
    
    /**
     * Key from the intent extra "tag" that, together with the page URL, is passed to every IOUtils
     * load, save and delete call. It is null when the extra is absent.
     */
    private String tag = "";
    
	@Override
	public UIService newUIServiceInstance() {
		return new ZenvaDorEPelteRiaService();
	}

	@Override
	public MessageService getMessageService() {
		return null;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since the platform rejects window features requested
		// after the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.s_e_book_directory);
		init();
		// The wait dialog is closed by message 11 half a second after a page finishes, or by
		// message 9 when no URL was given.
		showWaitDialog();
		tag = getIntent().getStringExtra("tag");
		menuUrl = getIntent().getStringExtra("html");
		
		// The literal string "null" counts as a missing URL. Without a URL the
		// unavailable-resource message shows at once and the activity closes itself three seconds
		// later.
		if (menuUrl != null && !"".equals(menuUrl) && !"null".equals(menuUrl)) {
			content.loadUrl(menuUrl);
			Log.i("S_BookDirectoryActivity", menuUrl);
		}else{
			myHandler.sendEmptyMessage(12);
			myHandler.sendEmptyMessageDelayed(9, 3000);
		}
	}
	
	public void init() {
		text_close = (TextView) this.findViewById(R.id.book_directory_close);
		text_close.setOnClickListener(click);
		content = (ErenEbWebView) this.findViewById(R.id.book_directory);
		content.setWebViewClient(new webViewClient());
		content.setWebChromeClient(new MyWebChromeClient());
		content.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		
		
		IntentFilter mFilter = new IntentFilter("com.elnovex.SWITCHPENFINISH");
		mFilter.setPriority(Integer.MAX_VALUE);
		// Registered here and unregistered in onDestroy, so init must run once per instance.
		registerReceiver(switchPenReceiver, mFilter);
		
		mInkEditor = (InkEditor) findViewById(R.id.inkeditor);
		content.setmInkEditor(mInkEditor);
		mInkEditor.setHandwritingEventListener(mHandwritingEventListener);
		view_control = this.findViewById(R.id.view_control);
		TextView txt_save = (TextView) findViewById(R.id.txt_save);
		TextView txt_cancel = (TextView) view_control.findViewById(R.id.txt_cancel);
		TextView txt_clear = (TextView) view_control.findViewById(R.id.txt_clear);
		txt_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				view_control.setVisibility(View.GONE);
				// Serializes the current ink and hands it to IOUtils with the tag and the page's
				// URL and title. Clearing the modified flag then keeps the exit check from
				// prompting again.
				mData = mInkEditor.getInk().save();
				IOUtils.saveWebdocData(S_E_BookDirectoryActivity.this, mData, tag, content.getUrl(), content.getTitle());
				mInkEditor.getInk().setModified(false);
			}
		});
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel discards unsaved strokes by reloading the ink last stored for this page.
				IOUtils.loadWebdocData(S_E_BookDirectoryActivity.this, mInkEditor, tag, content.getUrl());
				mInkEditor.getInk().setModified(false);
				view_control.setVisibility(View.GONE);
			}
		});
		txt_clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clear removes the strokes both from the editor and from storage for this page.
				mInkEditor.getInk().deleteStrokes();
				IOUtils.delWebdocData(S_E_BookDirectoryActivity.this, tag, content.getUrl());
				mInkEditor.getInk().setModified(false);
				view_control.setVisibility(View.GONE);
			}
		});
	}

	/** 笔记有改动时先问是否保存 */
	private void checkNoteThenGoOn(int flag, String url) {
		// The bytes saved here are the ones the dialog later writes. The prompt appears only when
		// the ink is flagged modified and serializes to at least one byte; otherwise the exit or
		// jump goes ahead directly.
		mData = mInkEditor.getInk().save();
		if (mInkEditor.getInk().isModified() && mData.length > 0) {
			showSaveDialog(flag, url);
		} else {
			goOn(flag, url);
		}
	}
	
	private StatusBarManager getStatusBarManager() {
		return (StatusBarManager)getSystemService("statusbar");
	}
	
	/**
	 * 
	 * 9:关闭并退出 10:显示消息 11:关闭等待框 12:提示资源无法访问
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 9:
					//等待框，销毁
					closeWaitDialog();
					// Message 9 dismisses the wait dialog and ends the activity. It is sent three
					// seconds after onCreate when no URL was given.
					finish();
					break;
				case 10:
					// Message 10 shows msg.obj as text. A null obj is shown as "null" through the
					// string concatenation.
					UIUtils.showMsg(S_E_BookDirectoryActivity.this, msg.obj + "");
					break;
				case 11:
					closeWaitDialog();
					break;
				case 12:
					UIUtils.showMsg(S_E_BookDirectoryActivity.this, "当前资源无法继续访问，请访问其他资源");
					break;
			}
		}
	};
	
    /**
     * 接收切换电子笔完成消息
     */
    private BroadcastReceiver switchPenReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
        }
    };
	
    /**
     * Decides for each stroke whether the pen input is a tap to pass to the page or real ink. The
     * region starts as the first point and grows with every move, and mEvent holds a copy of a
     * tap-sized move event until the stroke ends.
     */
    private HandwritingEventListener mHandwritingEventListener = new AbstractHandwritingEventListener() {
        // Width and height limit, in pixels, below which a stroke counts as a tap. For example, a
        // stroke spanning 3 by 4 pixels is a tap, but 6 by 2 is not.
        private final float IS_PEN_CLICK_WIDTH = 5;

        private RectF mStrokeRegion = new RectF();

        private MotionEvent mEvent;

        @Override
        public int onStrokeStart(PendingStrokes pendingStrokes, PointF newStroke) {
            if (content != null) {
                // Resets the bounding region to the single start point of the new stroke.
                mStrokeRegion.set(newStroke.x, newStroke.y, newStroke.x,
                        newStroke.y);
                Rect ink_rect = new Rect(); // 手写区域
                ArrayList<View> touches = content.getTouchables();
                for (View view : touches) {
                    if (view == null) {
                        continue;
                    }
                    
                    if (view.getClass().getName().indexOf("WebTextView") == -1) {
                        continue;
                    }
                    Rect rect = new Rect();
                    view.getGlobalVisibleRect(rect);
                    if (rect.contains(Math.round(newStroke.x), Math.round(newStroke.y + ink_rect.top))) {
                    }
                    // 只检查第一个输入框
                    break;
                }
                // Drops any tap event left from an earlier stroke, so it cannot be replayed for
                // this one.
                if (mEvent != null) {
                    mEvent.recycle();
                    mEvent = null;
                }
                return 18;
            }
            return 18;
        }

        @Override
        public int onPenMove(MotionEvent event) {
            // Batched historical points are folded in too, so fast movement between events still
            // widens the region.
            int historySize = event.getHistorySize();

            for (int i = 0; i < historySize; i++) {
                mStrokeRegion.union(event.getHistoricalX(i), event
                        .getHistoricalY(i));
            }
            mStrokeRegion.union(event.getX(), event.getY());

            int result = 2;
            // Once the region reaches 5 pixels in either direction, the held tap event is
            // recycled. A stroke that started small but then grew therefore ends as ink.
            if (mStrokeRegion.width() < IS_PEN_CLICK_WIDTH
                    && mStrokeRegion.height() < IS_PEN_CLICK_WIDTH) {
                // 笔迹范围很小，视为点击
                result |= 0x30;
                if (mEvent == null) {
                    // obtainNoHistory copies the event without its batched points. Only the first
                    // tap-sized move is kept.
                    mEvent = MotionEvent.obtainNoHistory(event);
                }
            } else {
                if (mEvent != null) {
                    mEvent.recycle();
                    mEvent = null;
                }
            }
            return result;
        }

        @Override
        public int onStrokeEnd(PendingStrokes pendingStrokes) {
            // A held event means the stroke never grew past the tap size.
            if (mEvent != null) {
                // Dispatch the motion event simulating an HTML element click.
                if (content != null) {
                    // Replays the held event as a down and then an up at the centre of the region,
                    // so the web view receives a press-and-release pair where the pen touched.
                    mEvent.setAction(MotionEvent.ACTION_DOWN);
                    mEvent.setLocation(mStrokeRegion.centerX(), mStrokeRegion
                            .centerY());
                    content.dispatchTouchEvent(mEvent);
                    mEvent.setAction(MotionEvent.ACTION_UP);
                    content.dispatchTouchEvent(mEvent);
                }
                // Recycled only after both dispatches, because the same object carries both the
                // down and the up.
                mEvent.recycle();
                mEvent = null;
                return 1;
            } else {
                // A real ink stroke reveals the save, cancel and clear bar.
                view_control.setVisibility(View.VISIBLE);
                return 0;
            }
        }
    };
	
	/**
	 * 
	 * 内部类 webViewClient:点击链接时跳转页面
	 */
	class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is intercepted. Returning true stops the web view from loading it; the
			// URL instead goes back to the caller through goOn after the unsaved-ink check.
			checkNoteThenGoOn(JUMPPAGE, url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Closes the wait dialog half a second later rather than at once.
			myHandler.sendEmptyMessageDelayed(11, 500);
			// 载入目录页保存过的笔记
			IOUtils.loadWebdocData(S_E_BookDirectoryActivity.this, mInkEditor, tag, url);
			// Freshly loaded ink is not an edit, so the flag is cleared and the control bar is
			// hidden.
			mInkEditor.getInk().setModified(false);
			view_control.setVisibility(View.GONE);
		}
	}
	
	class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}
	
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.book_directory_close: // 关闭
					// Closing passes an empty URL because EXIT finishes without setting a result.
					checkNoteThenGoOn(EXIT, "");
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * 
	 * onKeyDown:监听键盘键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 
	 * showSaveDialog:（提示是否保存笔记的对话框）
	 */
	private void showSaveDialog(final int flag, final String url) {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		// The button roles do not follow their placement: the negative button saves and leaves,
		// the neutral button leaves without saving, and the positive button only dismisses the
		// dialog and stays on the page.
		ab.setTitle("提示")
				.setMessage("笔记内容已修改，是否保存笔记？")
				.setNegativeButton("是",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Writes the mData snapshot taken in checkNoteThenGoOn, not a
								// fresh serialization.
								IOUtils.saveWebdocData(S_E_BookDirectoryActivity.this, mData, tag, content.getUrl(), content.getTitle());
								mInkEditor.getInk().setModified(false);
								view_control.setVisibility(View.GONE);
								goOn(flag, url);
							}
						})
				.setNeutralButton("否",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0,
									int arg1) {
								view_control.setVisibility(View.GONE);
								goOn(flag, url);
							}
						})
				.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancelling leaves the ink, its modified flag and the control bar
								// untouched.
								dialog.cancel();
							}
						});
		ab.create().show();
	}
	
	/**
	 * 
	 * goOn: 界面跳转
	 */
	private void goOn(int flag, String url) {
		switch (flag) {
			case EXIT:
				finish();
				break;
			case JUMPPAGE:
				// JUMPPAGE returns the chosen link as the "selectUrl" extra with RESULT_OK, while
				// EXIT finishes with no result. Any other flag does nothing.
				setResult(RESULT_OK, new Intent().putExtra("selectUrl", url));
				finish();
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onDestroy() {
		// Pairs with the registration in init.
		unregisterReceiver(switchPenReceiver);
        super.onDestroy();
	}
}
