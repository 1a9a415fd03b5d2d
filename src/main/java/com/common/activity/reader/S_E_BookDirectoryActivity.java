/*
 * Shows a book's table-of-contents page in a full-screen web view with a handwriting layer on top,
 * so a reader can either tap links through the pen layer or write notes over the page. Pen input
 * goes first to the handwriting listener: a near-stationary stroke becomes a synthetic tap on the
 * web view, and any other stroke becomes ink and reveals a save/cancel/clear bar. Notes are stored
 * per tag and page URL through IOUtils and reloaded whenever a page finishes loading. Leaving by
 * the close button or by following a link first checks for unsaved ink and may ask whether to
 * save. A followed link is handed back to the caller as the result rather than loaded here.
 */
package com.common.activity.reader;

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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.base.utils.UIUtils;
import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.uiservice.zenvador.ZenvaDorEPelteRiaService;
import com.elnovex.pennable.content.ink.DrawingAttributes;
import com.elnovex.pennable.widget.AbstractHandwritingEventListener;
import com.elnovex.pennable.widget.HandwritingEventListener;
import com.elnovex.pennable.widget.InkEditor;
import com.elnovex.pennable.widget.PennableLayout;
import com.norvenix.literary.activity.R;

public class S_E_BookDirectoryActivity extends ReaderBaseActivity{
	
	private TextView text_close;
	private ErenEbWebView content;
	private String menuUrl = "";
	private final static int EXIT = 201;
	private final static int JUMPPAGE = 202;
	/**
	 * Key under which notes are saved and loaded, together with the page URL; it is taken from the
	 * "tag" intent extra.
	 */
	private String tag = "";
	private InkEditor mInkEditor;
	/**
	 * Ink serialized by the last save() call. The save dialog writes this snapshot, so it holds
	 * the strokes as they were when the close button or link was used.
	 */
	private byte[] mData;
	private View view_control;
	/**
	 * Posted messages drive delayed UI steps: 9 hides the wait dialog and finishes, 10 shows
	 * msg.obj as a message, 11 only hides the wait dialog, and 12 shows a fixed notice that the
	 * resource cannot be opened.
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9:
				closeWaitDialog();
				finish();
				break;
			case 10:
				UIUtils.showMsg(S_E_BookDirectoryActivity.this, msg.obj + "");
				break;
			case 11:
				closeWaitDialog();
				break;
				case 12:
				UIUtils.showMsg(S_E_BookDirectoryActivity.this, "当前资源无法继续访问，请访问其他资源");
				break;
			default:
				
			}
		}
	};
	/**
	 * The wait dialog stays up until onPageFinished posts message 11, or, when no URL was passed,
	 * until message 9 closes the screen.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.s_e_book_directory);
		init();
		showWaitDialog();
		tag = getIntent().getStringExtra("tag");
		menuUrl = getIntent().getStringExtra("html");
		// A missing, empty or literal "null" html extra cannot be loaded, so the notice is shown
		// at once and the activity finishes 3000 ms later.
		if (menuUrl == null || "".equals(menuUrl) || "null".equals(menuUrl)) {
			myHandler.sendEmptyMessage(12);
			myHandler.sendEmptyMessageDelayed(9, 3000);
		} else {
			content.loadUrl(menuUrl);
			Log.i("S_BookDirectoryActivity", menuUrl);
		}
	}
	
	/**
	 * Looks views up in the layout set by onCreate, so it must run after setContentView. It also
	 * attaches the web view clients before onCreate loads the URL, which is why it runs before
	 * loadUrl.
	 */
	public void init(){
		text_close = (TextView) findViewById(R.id.book_directory_close);
		text_close.setOnClickListener(click);
		content = (ErenEbWebView) findViewById(R.id.book_directory);
		content.setWebViewClient(new webViewClient());
		content.setWebChromeClient(new MyWebChromeClient());
		content.setInitialScale(100);
		mInkEditor = (InkEditor) findViewById(R.id.inkeditor);
		mInkEditor.setEditable(false);
		content.setmInkEditor(mInkEditor);
		mInkEditor.setHandwritingEventListener(mHandwritingEventListener);
		// The save/cancel/clear bar follows the ink's modified flag each time the editor reports a
		// change.
		mInkEditor.setOnModifiedListener(new PennableLayout.OnModifiedListener() {

			@Override
			public void onModifeidChanged() {
				if (mInkEditor.getInk().isModified()) {
					view_control.setVisibility(View.VISIBLE);
				} else {
					view_control.setVisibility(View.GONE);
				}
			}
		});
		// Pen colour and width come from the system status bar manager for this package, and
		// switchPenReceiver refreshes them when the pen changes.
		DrawingAttributes attri = mInkEditor.getDrawingAttributes();
		attri.setColor(getStatusBarManager().getCurrentPenColor("com.norvenix.literary.activity"));
		attri.setWidth(getStatusBarManager().getCurrentPenWidth("com.norvenix.literary.activity"));
		// Paired with requestPen(..., false) and the receiver unregistering in onDestroy.
		getStatusBarManager().requestPen("com.norvenix.literary.activity", true);
		IntentFilter filter = new IntentFilter("com.elnovex.SWITCHPENFINISH");
        // The highest priority makes this receiver run before lower-priority ones when the
        // broadcast is delivered in order.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(switchPenReceiver, filter);
		
		view_control = findViewById(R.id.view_control);
		View txt_save = findViewById(R.id.txt_save);
		// Writes the current strokes for this tag and page URL together with the page title. It
		// then clears the modified flag so the close and link checks stop prompting.
		txt_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				view_control.setVisibility(View.GONE);
				mData = mInkEditor.getInk().save();
				IOUtils.saveWebdocData(S_E_BookDirectoryActivity.this, mData, tag, content.getUrl(), content.getTitle());
				mInkEditor.getInk().setModified(false);
				UIUtils.showMsg(S_E_BookDirectoryActivity.this, "笔记保存成功");
			}
		});
		// Drops unsaved strokes by clearing the ink and reloading whatever was last saved for this
		// page.
		View txt_cancel = view_control.findViewById(R.id.txt_cancel);
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mInkEditor.getInk().deleteStrokes();
				IOUtils.loadWebdocData(S_E_BookDirectoryActivity.this, mInkEditor, tag, content.getUrl());
				mInkEditor.getInk().setModified(false);
				view_control.setVisibility(View.GONE);
			}
		});
		// Removes both the strokes on screen and the stored notes for this page.
		View txt_clear = view_control.findViewById(R.id.txt_clear);
		txt_clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mInkEditor.getInk().deleteStrokes();
				IOUtils.delWebdocData(S_E_BookDirectoryActivity.this, tag, content.getUrl());
				mInkEditor.getInk().setModified(false);
				view_control.setVisibility(View.GONE);
			}
		});
	}
	/**
	 * Re-reads pen colour and width when the pen-switch broadcast arrives, keeping the drawing
	 * attributes in step with the system pen.
	 */
	private BroadcastReceiver switchPenReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            DrawingAttributes drawingAttributes = mInkEditor
                    .getDrawingAttributes();
            drawingAttributes
                    .setColor(getStatusBarManager().getCurrentPenColor("com.norvenix.literary.activity"));
            drawingAttributes
                    .setWidth(getStatusBarManager().getCurrentPenWidth("com.norvenix.literary.activity"));
        }
    };
	private StatusBarManager getStatusBarManager() {
        return (StatusBarManager) getSystemService(Context.STATUS_BAR_SERVICE);
    }
	/**
	 * Decides for each stroke whether the pen meant a tap or a note. onStrokeStart resets the
	 * bounding region, onPenMove grows it and keeps a copy of the event while the stroke stays
	 * small, and onStrokeEnd turns a kept event into a tap or else marks the ink modified.
	 */
	private HandwritingEventListener mHandwritingEventListener = new AbstractHandwritingEventListener() {
		
		// Bounding box of the current stroke, started as a single point at the stroke's first
		// position.
		private RectF mStrokeRegion = new RectF();

        // Side length in pixels below which a stroke counts as a tap.
        private float IS_PEN_CLICK_WIDTH = 5f;

        // Copy of a move event taken while the stroke is still tap-sized; it is null once the
        // stroke grows too large.
        private MotionEvent mEvent;

        @Override
        public int onStrokeStart(PendingStrokes strokes, PointF newStroke) {
            if (content != null) {
                mStrokeRegion.set(newStroke.x, newStroke.y, newStroke.x,
                        newStroke.y);
                Rect inkRect = new Rect();
                mInkEditor.getGlobalVisibleRect(inkRect);
                for (View v : content.getTouchables()) {
                    if (v == null
                            || v.getClass().getName().indexOf("WebTextView") == -1) {
                        continue;
                    }
                    Rect r = new Rect();
                    v.getGlobalVisibleRect(r);
                    if (r.contains(Math.round(newStroke.x),
                            Math.round(newStroke.y + inkRect.top))) {
                    	break;
                    }
                }
				// Drops any event left over from an earlier stroke, so a new stroke starts with no
				// pending tap.
				if (mEvent != null) {
	                mEvent.recycle();
	                mEvent = null;
	            }
            }
            return 18;
        }

        @Override
        public int onPenMove(MotionEvent event) {
            int action = 2;
            int count = event.getHistorySize();
            // Historical samples batched into this event are added as well, so a fast move that
            // leaves the small box is not missed.
            for (int i = 0; i < count; i++) {
                mStrokeRegion.union(event.getHistoricalX(i),
                        event.getHistoricalY(i));
            }
            mStrokeRegion.union(event.getX(), event.getY());
            // a stroke that stays within a few pixels is treated as a tap
            if (mStrokeRegion.width() < IS_PEN_CLICK_WIDTH
                    && mStrokeRegion.height() < IS_PEN_CLICK_WIDTH) {
            	// For example, a stroke from (100,100) to (103,102) has width 3 and height 2, both
            	// under 5, so the 0x30 bits are added to the returned action and the event is
            	// kept.
            	action |= 0x30;
                if (mEvent == null) {
                    mEvent = MotionEvent.obtainNoHistory(event);
                }
            } else if (mEvent != null) {
                // Once the region grows past the limit the kept event is released, and it is never
                // taken again for this stroke because union only enlarges the region.
                mEvent.recycle();
                mEvent = null;
            }
            return action;
        }

        @Override
        public int onStrokeEnd(PendingStrokes strokes) {
            // A kept event means the whole stroke stayed tap-sized.
            if (mEvent != null) {
                if (content != null ) {
                    // A down followed by an up at the centre of the stroke region goes to the web
                    // view, so a tap on a link there passes through normal WebView click handling
                    // and shouldOverrideUrlLoading.
                    mEvent.setAction(MotionEvent.ACTION_DOWN);
                    mEvent.setLocation(mStrokeRegion.centerX(),mStrokeRegion.centerY());
                    content.dispatchTouchEvent(mEvent);
                    mEvent.setAction(MotionEvent.ACTION_UP);
                    content.dispatchTouchEvent(mEvent);
                }
                mEvent.recycle();
                mEvent = null;
                return 1;
            } else {
                // A real stroke shows the control bar and marks the ink modified, so closing or
                // following a link will ask about saving.
                view_control.setVisibility(View.VISIBLE);
                mInkEditor.getInk().setModified(true);
            }
            return 0;
        }
    };
    View.OnClickListener click = new View.OnClickListener() {
		
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.book_directory_close:
				// save() is called to test whether any ink exists; the bytes stay in mData for the
				// save dialog to write.
				mData = mInkEditor.getInk().save();
				if (mInkEditor.getInk().isModified() && mData.length > 0) {
					showSaveDialog(EXIT, "");
				} else {
					goOn(EXIT, "");
				}
				break;

			default:
				break;
			}
		}
	};
	class webViewClient extends WebViewClient {

		/**
		 * Returning true stops the web view from loading the link itself. After the optional save
		 * prompt, goOn hands the URL to the caller under "selectUrl" and closes.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			mData = mInkEditor.getInk().save();
			if (mInkEditor.getInk().isModified() && mData.length > 0) {
				showSaveDialog(JUMPPAGE, url);
			} else {
				goOn(JUMPPAGE, url);
			}

			return true;
		}

		/**
		 * Each finished page gets its own saved notes reloaded, and the modified flag is cleared
		 * so loaded notes are not treated as unsaved changes. The wait dialog closes 500 ms later
		 * through message 11.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			myHandler.sendEmptyMessageDelayed(11, 500);
			IOUtils.loadWebdocData(S_E_BookDirectoryActivity.this, mInkEditor,tag,  url);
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
	/**
	 * flag and url pass through to goOn, so the pending exit or link jump continues after a
	 * choice. The negative button saves mData for the current page and the neutral one discards
	 * unsaved strokes by reloading the stored notes; both then continue. The positive button only
	 * dismisses the dialog and leaves the activity open.
	 */
	private void showSaveDialog(final int flag, final String url) {
		AlertDialog.Builder ab = new AlertDialog.Builder(S_E_BookDirectoryActivity.this);
		ab.setTitle("提示").setMessage("笔记内容已修改，是否保存笔记？")
				.setNegativeButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						IOUtils.saveWebdocData(S_E_BookDirectoryActivity.this, mData, tag, content.getUrl(), content.getTitle());
						view_control.setVisibility(View.GONE);
						mInkEditor.getInk().setModified(false);
						goOn(flag, url);
					}
				})
				.setNeutralButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mInkEditor.getInk().deleteStrokes();
						IOUtils.loadWebdocData(S_E_BookDirectoryActivity.this, mInkEditor, tag, content.getUrl());
						mInkEditor.getInk().setModified(false);
						view_control.setVisibility(View.GONE);
						goOn(flag, url);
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
	 * EXIT just finishes; JUMPPAGE finishes with RESULT_OK and the chosen URL in "selectUrl"; any
	 * other flag does nothing.
	 */
	private void goOn(final int flag, String url) {
		switch (flag) {
		case EXIT:
			finish();
			break;
		case JUMPPAGE:
			setResult(RESULT_OK, new Intent().putExtra("selectUrl", url));
			finish();
			break;
		default:
			break;
		}
	}
	public boolean onKeyDown(int keyCode,KeyEvent event){
		return super.onKeyDown( keyCode, event);
	}

	/**
	 * Releases the pen requested in init and unregisters the pen receiver registered there.
	 */
	@Override
	public void onDestroy() {
		getStatusBarManager().requestPen("com.norvenix.literary.activity", false);
		unregisterReceiver(switchPenReceiver);
		super.onDestroy();
	}
	@Override
	public MessageService getMessageService() {
		return null;
	}

	@Override
	public UIService newUIServiceInstance() {
		return new ZenvaDorEPelteRiaService();
	}
}
