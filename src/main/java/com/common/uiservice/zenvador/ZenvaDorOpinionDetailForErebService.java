/*
 * Shows one opinion's HTML body in a web view with a handwriting ink layer on top, and stores that
 * ink per user and opinion. initUI reads the OpinionEntity from the intent extras, builds the
 * static SAVETAG storage key, wires the ink editor and its save, cancel and clear controls,
 * requests the pen, and starts OpinionDetailLoader. The loader's callback posts message 10000, and
 * handle routes it through updateData to showView, which loads the HTML. When that page finishes,
 * MyWebViewClient loads the stored ink for SAVETAG and the source URL. The handwriting listener
 * replays strokes that stay inside a small box as taps on the web view; larger strokes become ink
 * and reveal the controls.
 */
package com.common.uiservice.zenvador;

import android.app.AlertDialog;
import android.app.PenStatusBarManager;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.base.entity.User;
import com.android.base.utils.UIUtils;
import com.android.base.view.AbstractUIService;
import com.android.base.view.BaseActivity;
import com.android.common.communication.http.Parameters;
import com.common.adapter.AbstractDataLoader;
import com.common.cache.UserCache;
import com.common.entity.OpinionEntity;
import com.common.service.Service;
import com.common.uiservice.DataUpdateUIService;
import com.elnovex.pennable.content.ink.DrawingAttributes;
import com.elnovex.pennable.widget.AbstractHandwritingEventListener;
import com.elnovex.pennable.widget.HandwritingEventListener;
import com.elnovex.pennable.widget.InkEditor;
import com.elnovex.pennable.widget.PennableLayout;
import com.norvenix.literary.activity.CommonUI;
import com.norvenix.literary.activity.R;
import com.norvenix.literary.activity.reader.ErenEbWebView;
import com.norvenix.literary.activity.reader.IOUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ZenvaDorOpinionDetailForErebService extends AbstractUIService
		implements DataUpdateUIService<Object>, View.OnClickListener {

	private final String tag = getClass().getName();
	private BaseActivity baseActivity;
	private OpinionEntity opinionEntity;
	private TextView text_title;
	private TextView text_time;
	private TextView text_publish;
	private ErenEbWebView text_content;
	private InkEditor mInkEditor;
	/**
	 * Storage key for this page's ink. It is static, so every instance shares it; initUI rebuilds
	 * it, and every save, load and delete call below passes it to IOUtils.
	 */
	private static String SAVETAG = "";
	/**
	 * Last serialized ink from the save button; the save dialog writes this same array.
	 */
	private byte[] mData;
	/**
	 * Holds the save, cancel and clear buttons, and is shown only while the ink has unsaved
	 * strokes.
	 */
	private View view_control;
	/**
	 * Tells taps from writing: a stroke whose bounding box stays under IS_PEN_CLICK_WIDTH on both
	 * sides is replayed as a click on the web view instead of being kept as ink.
	 */
	private HandwritingEventListener mHandwritingEventListener = new AbstractHandwritingEventListener()
	{
		private float IS_PEN_CLICK_WIDTH = 5.0F;
		// Bounding box of the current stroke; onStrokeStart resets it and each pen move grows it.
		private RectF mStrokeRegion = new RectF();
		// Copy of a pen-move event, kept while the stroke still looks like a tap. It is recycled
		// and cleared once the stroke grows too large or ends.
		private MotionEvent mEvent;

		@Override
		public int onPenMove(MotionEvent event)
		{
			int ret = 0;
			int count = event.getHistorySize();
			// Historical points are the samples batched since the last move event, so all of them
			// are added to keep the box exact.
			for (int i = 0; i < count; i++)
			{
				mStrokeRegion.union(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			mStrokeRegion.union(event.getX(), event.getY());

			// Example: a stroke from (100,200) to (103,202) gives a 3 by 2 box, below 5 on both
			// sides, so it still counts as a tap.
			if (mStrokeRegion.width() < IS_PEN_CLICK_WIDTH && mStrokeRegion.height() < IS_PEN_CLICK_WIDTH)
			{
				ret |= 0x30; // 上层程序自己处理Click事件
				if (mEvent == null)
				{
					// Only the first qualifying event is copied, and that one object serves the
					// later replay.
					mEvent = MotionEvent.obtainNoHistory(event);
				}
			} else {
				// Once either side reaches the limit, the stroke is writing and the stored event
				// is dropped. The box only ever grows through union, so the event is not created
				// again during this stroke.
				if (mEvent != null)
				{
					mEvent.recycle();
					mEvent = null;
				}
			}

			ret |= 2;
			return ret;
		}

		@Override
		public int onStrokeEnd(PendingStrokes pendingStrokes)
		{
			int ret = 1;
			// If an event is still stored at stroke end, the whole stroke stayed tap-sized; with
			// the example box the tap lands at its center (101.5, 201).
			if (mEvent != null)
			{
				if (text_content != null)
				{
					// The web view needs a down then an up at the same point to see a click; one
					// object is reused for both and then recycled.
					mEvent.setAction(MotionEvent.ACTION_DOWN);
					mEvent.setLocation(mStrokeRegion.centerX(), mStrokeRegion.centerY());
					text_content.dispatchTouchEvent(mEvent);
					mEvent.setAction(MotionEvent.ACTION_UP);
					text_content.dispatchTouchEvent(mEvent);
				}

				mEvent.recycle();
				mEvent = null;
			} else {
				// For a real stroke, this shows the controls and flags the ink as modified so save
				// or cancel can act on it. It returns 0 here, where taps return 1.
				view_control.setVisibility(View.VISIBLE);
				mInkEditor.getInk().setModified(true);
				ret = 0;
			}
				
			return ret;
		}

		@Override
		public int onStrokeStart(PendingStrokes pendingStrokes, PointF newStroke)
		{
			if(text_content != null)
			{
				// Starts the box at the first point so each stroke is measured on its own; when
				// text_content is null the box keeps its old bounds.
				mStrokeRegion.set(newStroke.x, newStroke.y, newStroke.x, newStroke.y);
				
				ArrayList<View> set = text_content.getTouchables();
				Iterator<View> iter = set.iterator();
				while (iter.hasNext())
				{
					View view = iter.next();
					if (view != null && view.getClass().getName().indexOf("WebTextView") != -1)
					{
						Rect globalRect = new Rect();
						mInkEditor.getGlobalVisibleRect(globalRect);
						
						Rect visibleRect = new Rect();
						view.getGlobalVisibleRect(visibleRect);

						if (visibleRect.contains(Math.round(newStroke.x), Math.round(newStroke.y + globalRect.top)))
						{
							
						}
						break;// break the loop
					}
				}
				// Drops any event left from an earlier stroke so it cannot be replayed for this
				// one.
				if (mEvent != null)
				{
					mEvent.recycle();
					mEvent = null;
				}
				return 18;
			}
			return 18;
		}
	};
	@Override
	public void initUI()
	{
		activity.getActionBar().setDisplayHomeAsUpEnabled(true);
		CommonUI.setActionBarBackground(activity);
		baseActivity = (BaseActivity) activity;
		activity.setContentView(R.layout.opinion_detail_eben);
		// Without extras, opinionEntity stays null and the key below gets no opinion id.
		Bundle bundle = activity.getIntent().getExtras();
		if (bundle != null)
		{
			opinionEntity = (OpinionEntity) bundle.getSerializable("object");
		}
		// Clears the key left by an earlier page before rebuilding it. SAVETAG only ever receives
		// non-null strings, so this reset runs on every call.
		if (SAVETAG != null || !"".equals(SAVETAG))
		{
			SAVETAG = "";
		}
		if (UserCache.userEntity != null)
		{
			// Example: user id 7 and opinion id 42 give "7_small_Opinion_42"; with no cached user
			// the key is just "42".
			SAVETAG += UserCache.userEntity.getUser_id() + "_small_Opinion_";
		}
		if (opinionEntity != null)
		{
			SAVETAG += opinionEntity.getOpinion_id();
		}
		text_title = (TextView) activity.findViewById(R.id.wlyq_detail_title);
		text_time = (TextView) activity.findViewById(R.id.wlyq_detail_time);
		text_publish = (TextView) activity.findViewById(R.id.wlyq_detail_publish);
		text_content = (ErenEbWebView) activity.findViewById(R.id.wlyq_detail_content);
		
		text_content.setWebViewClient(new MyWebViewClient());
		mInkEditor = (InkEditor) activity.findViewById(R.id.inkeditor);
		text_content.setmInkEditor(mInkEditor);
		mInkEditor.setHandwritingEventListener(mHandwritingEventListener);
		// Keeps the controls in step with the ink's modified flag whenever the editor reports a
		// change.
		mInkEditor.setOnModifiedListener(new PennableLayout.OnModifiedListener() {
			
			@Override
			public void onModifeidChanged() {
				if (mInkEditor.getInk().isModified())
				{
					view_control.setVisibility(View.VISIBLE);
				} else {
					view_control.setVisibility(View.GONE);
				}
			}
		});
		
		DrawingAttributes drawingAttributes = mInkEditor.getDrawingAttributes();
		// Color and width come from the "statusbar" pen service for this package before the pen is
		// requested, so new strokes match the current pen.
		drawingAttributes.setColor(getStatusBarManager().getCurrentPenColor("com.norvenix.literary.activity"));
		drawingAttributes.setWidth(getStatusBarManager().getCurrentPenWidth("com.norvenix.literary.activity"));
		getStatusBarManager().requestPen("com.norvenix.literary.activity", true);
		IntentFilter localIntentFilter = new IntentFilter("com.elnovex.SWITCHPENFINISH");
		localIntentFilter.setPriority(Integer.MAX_VALUE);

		// 画图控件显示
		view_control = activity.findViewById(R.id.view_control);
		// Save serializes the strokes and writes them under SAVETAG and the page's source URL,
		// along with its title. It then clears the modified flag so the controls stay hidden.
		View button = activity.findViewById(R.id.txt_save);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				view_control.setVisibility(View.GONE);

				mData = mInkEditor.getInk().save();

				IOUtils.saveWebdocData(activity, mData, SAVETAG, opinionEntity.getSourceUrl(),
						opinionEntity.getOpinion_name());
				mInkEditor.getInk().setModified(false);
			}
		});

		button = view_control.findViewById(R.id.txt_cancel);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel throws away the current strokes and reloads the last saved copy,
				// returning the ink to its stored state.
				mInkEditor.getInk().deleteStrokes();
				IOUtils.loadWebdocData(activity, mInkEditor, SAVETAG, opinionEntity.getSourceUrl());
				mInkEditor.getInk().setModified(false);
				view_control.setVisibility(View.GONE);
			}
		});

		button = view_control.findViewById(R.id.txt_clear);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clear removes the strokes both on screen and from storage.
				mInkEditor.getInk().deleteStrokes();
				IOUtils.delWebdocData(activity, SAVETAG, opinionEntity.getSourceUrl());
				mInkEditor.getInk().setModified(false);
				view_control.setVisibility(View.GONE);
			}
		});

		OpinionDetailLoader loader = new OpinionDetailLoader(opinionEntity, UserCache.userEntity, baseActivity,
				new Service() {
					@Override
					public Object service(Object object) throws Exception {
						// Runs once loading is done. It posts 10000, which handle turns into
						// showView, and then posts 4000.
						UIUtils.sendMessage2Handler(handler, 10000);
						UIUtils.sendMessage2Handler(handler, 4000);
						return null;
					}
				}
		);
		loader.loader();
	}

	@Override
	public void handle(Message msg)
	{
		// 5000 shows the session-timeout prompt and 10000 renders the loaded entity; other codes
		// do nothing in this switch.
		switch(msg.what)
		{
		case 5000 :
			showPromptForTokenTimeout();
			break;
		case 10000:
			String response = (String)msg.obj;
			updateData(response);
			break;
		}
	}

	@Override
	public void updateData(Object notifyObj)
	{
		// The argument is ignored; the view is drawn from opinionEntity, the object the loader was
		// given.
		showView();
	}

	private void showView()
	{
		text_title.setText(opinionEntity.getOpinion_name().trim());
		if (opinionEntity.getDate() != null && !"".equals(opinionEntity.getDate()))
		{
			// A missing or empty date leaves the label blank instead of showing the prefix alone.
			text_time.setText("日期:" + opinionEntity.getDate());
		} else {
			text_time.setText("");
		}
		
		// Loading the body triggers onPageFinished in MyWebViewClient, where saved ink is
		// restored, so the ink is placed after the text has loaded.
		text_content.loadDataWithBaseURL("", opinionEntity.content, "text/html","UTF-8", "");
		text_content.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	}

	@Override
	public void onClick(View v)
	{
		final int id  = v.getId();
		switch (id) {
		default:
			break;
		}
	}

	@Override
	public boolean optionsActionsHandle(MenuItem item) {
		// Only the action bar's home item is handled, as back; any other item returns false.
		boolean handled = false;
		switch (item.getItemId())
		{
		// com.norvenix.literary.activity.R.id.home的按钮
		case android.R.id.home:
			activity.onBackPressed();
			handled = true;
			break;
		}
		return handled;
	}

	class MyWebViewClient extends WebViewClient{  
	    @Override  
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	        // Returning false lets the web view open link targets itself, and each such load also
	        // runs onPageFinished.
	        return false;  
	    }  
	      
	    @Override  
	    public void onPageFinished(WebView view, String url) {  
	        super.onPageFinished(view, url);  

			// Restores this page's stored ink after each load and hides the controls, since
			// freshly loaded ink counts as unmodified.
			IOUtils.loadWebdocData(activity, mInkEditor, SAVETAG, opinionEntity.getSourceUrl());
			mInkEditor.getInk().setModified(false);
			view_control.setVisibility(View.GONE);
	    }  

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}
	}
	private PenStatusBarManager getStatusBarManager() {
		// A new manager wrapping the "statusbar" system service is created on each call.
		return new PenStatusBarManager(activity.getSystemService("statusbar"));
	}

	private void showSaveDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("提示");
		builder.setMessage("笔记内容已修改，是否保存笔记？");
		// The button slots do not follow the labels: the negative slot saves, the neutral slot
		// discards, and the positive slot only closes the dialog. The save path writes mData, the
		// array from the last save-button press, then finishes the activity.
		builder.setNegativeButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				IOUtils.saveWebdocData(activity, mData, SAVETAG, opinionEntity.getSourceUrl(), opinionEntity.getOpinion_name());
				view_control.setVisibility(View.GONE);
				mInkEditor.getInk().setModified(false);
				activity.finish();
			}
		});
		builder.setNeutralButton("否", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The discard path reverts to the stored ink before finishing.
				mInkEditor.getInk().deleteStrokes();
				IOUtils.loadWebdocData(activity, mInkEditor, SAVETAG, opinionEntity.getSourceUrl());
				mInkEditor.getInk().setModified(false);
				view_control.setVisibility(View.GONE);
				activity.finish();
			}
		});
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();

	}

	class OpinionDetailLoader extends AbstractDataLoader
	{
		private OpinionEntity opinionEntity;
		public OpinionDetailLoader(OpinionEntity opinionEntity, User user,
								   BaseActivity baseActivity, Service Service) {
			super(baseActivity, user, Service);
			this.opinionEntity = opinionEntity;
		}

		@Override
		public void run()
		{
			// Requests the detail by opinion id from the URL in the loadOpinionDetail string
			// resource, and also hands the entity itself to load.
			Map<String, String> para = new HashMap<String, String>();
			para.put("opinion_id", opinionEntity.getOpinion_id());
			String url = getUrl(R.string.loadOpinionDetail);
			Parameters params = new Parameters(url, para);
			super.load(params, opinionEntity);
		}
	}
}
