/*
 * Puts handwritten notes over a web page by tying an InkEditor canvas to an ErenEbWebView, and
 * stores them per user, resource and page URL. The constructor builds the save tag and sets up the
 * editor's listener and pen attributes. loadData, saveNote, noSaveNote and deleteAllNote then pass
 * the editor's ink to IOUtils, keyed by that tag and webView.getUrl(). The handwriting listener
 * tracks each stroke's bounding box. A stroke that stays under 5 in width and height is replayed
 * into the web view as a down/up touch at the box centre; a larger stroke marks the ink modified.
 * Pen colour and width come from PenStatusBarManager and are read again when the switch-pen
 * broadcast arrives.
 */
package com.zenvador.base;

import android.app.Activity;
import android.app.PenStatusBarManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.android.base.entity.ResourceEntity;
import com.android.base.entity.User;
import com.android.base.service.AbstractService;
import com.elnovex.pennable.content.ink.DrawingAttributes;
import com.elnovex.pennable.widget.AbstractHandwritingEventListener;
import com.elnovex.pennable.widget.HandwritingEventListener;
import com.elnovex.pennable.widget.InkEditor;
import com.elnovex.pennable.widget.PennableLayout;

/**
 * 网页笔记服务
 */
public class ErebNoteService extends AbstractService {
    // 保存的数据
    private byte[] mData;
    // 唯一标识
    private String SAVETAG = "";
    // ebensz笔迹 平板笔迹！
    private InkEditor mInkEditor;

    // 网页的界面
    private ErenEbWebView webView;

    /**
     * 初始化笔记
     *
     * @param activity
     * @param resource
     * @param webView
     */
    public ErebNoteService(ResourceEntity resource, User user, Activity activity, ErenEbWebView webView, int resId) {
        super(activity);
        this.webView = webView;
        // resId must name an InkEditor in the activity's current layout, because the cast fails
        // for any other view type.
        this.mInkEditor = (InkEditor) this.activity.findViewById(resId);
        // 初始化保存标记符
        if (SAVETAG != null || !"".equals(SAVETAG)) {
            SAVETAG = "";
        }
        // Example: user_id 42 and resource id 7 give the tag "42_small_Epub_7". If either is null,
        // its part is left out of the tag.
        if (user != null) {
            SAVETAG += user.getUser_id() + "_small_Epub_";
        }
        if (resource != null) {
            SAVETAG += resource.id;
        }
        // 初始化平板笔记信息
        initInkEdit();
    }

    /**
     * 不保存画布
     */
    public void noSaveNote() {
        // Drops the unsaved strokes and reloads the stored notes for the current URL. Clearing
        // modified afterwards makes isNeedSave report false until the next stroke ends.
        mInkEditor.getInk().deleteStrokes();

        // 读取系统笔记
        IOUtils.loadWebdocData(activity.getBaseContext(), mInkEditor, SAVETAG, webView.getUrl());
        mInkEditor.getInk().setModified(false);
    }

    /**
     * 保存画布
     */
    public void saveNote() {
        // The serialized ink is stored under SAVETAG and the page URL. The page title goes into
        // the info file that the notes list reads.
        mData = mInkEditor.getInk().save();

        IOUtils.saveWebdocData(activity.getBaseContext(), mData, SAVETAG, webView.getUrl(), webView.getTitle());
        mInkEditor.getInk().setModified(false);
    }

    /**
     * 删除所有笔记
     */
    public void deleteAllNote() {

        // Clears the canvas and removes both files for this tag and URL, so a later loadData shows
        // an empty page.
        mInkEditor.getInk().deleteStrokes();
        // 删除网页笔记
        IOUtils.delWebdocData(activity.getBaseContext(), SAVETAG, webView.getUrl());
        mInkEditor.getInk().setModified(false);

    }

    /**
     * 判断是否需要保存
     *
     * @return
     */
    public boolean isNeedSave() {
        // Serializes the ink on every call. A modified canvas whose serialized data is empty still
        // reports that no save is needed.
        mData = mInkEditor.getInk().save();

        if (mInkEditor.getInk().isModified() && mData.length > 0) {
            return true;
        }

        return false;
    }

    /**
     * 初始加载笔记
     */
    public void loadData() {

        // IOUtils clears the canvas before loading. When no file exists for this tag and URL, the
        // editor is only redrawn empty.
        IOUtils.loadWebdocData(activity, mInkEditor, SAVETAG, webView.getUrl());
        mInkEditor.getInk().setModified(false);
    }

    // 初始化平板笔记信息
    private void initInkEdit() {

        // Gives the web view the editor, so that its computeScroll can shift the drawn ink along
        // with the page.
        webView.setmInkEditor(mInkEditor);
        mInkEditor.setHandwritingEventListener(mHandwritingEventListener);
        mInkEditor.setOnModifiedListener(new PennableLayout.OnModifiedListener() {
            @Override
            public void onModifeidChanged() {
                mInkEditor.getInk().isModified();
            }
        });
        // Runs last, after the listeners are set, so the first stroke already uses the system pen
        // colour and width.
        setDrawingAttributes();
    }

    /**
     * 画布事件
     */
    private HandwritingEventListener mHandwritingEventListener = new AbstractHandwritingEventListener() {
        // A history-free copy of a move event, kept only while the current stroke is still
        // tap-sized. It is recycled and cleared when the stroke grows too large, when the next
        // stroke starts, or after it is replayed.
        private MotionEvent mEvent;

        private float IS_PEN_CLICK_WIDTH = 5;
        // Bounding box of the current stroke. onStrokeStart resets it to the pen-down point, and
        // every move point grows it.
        private RectF mStrokeRegion = new RectF();

        @Override
        public int onPenMove(MotionEvent event) {

            // Adds the batched historical points as well, so the box covers every sampled point
            // and not just the last one per event.
            int size = event.getHistorySize();
            for (int i = 0; i < size; i++) {
                mStrokeRegion.union(event.getHistoricalX(i), event.getHistoricalY(i));
            }
            mStrokeRegion.union(event.getX(), event.getY());

            // 返回执行默认的操作
            int value = 0x00000002;
            // Example: a stroke from (100,100) to (103,102) gives a 3 by 2 box, still tap-sized.
            // Once it reaches (106,100) the width is 6, and the cached event is dropped.
            if (mStrokeRegion.width() < IS_PEN_CLICK_WIDTH && mStrokeRegion.height() < IS_PEN_CLICK_WIDTH) {

                // 如果点击的话，不写入笔迹数据
                value = value | 0x30;// 0x0000 0030 添加杠掉笔迹的事件

                // Only the first tap-sized move is copied. onStrokeEnd moves it to the box centre,
                // so later moves need not replace it.
                if (mEvent == null) {
                    // 获取不带历史内容的镜像
                    mEvent = MotionEvent.obtainNoHistory(event);
                }
            } else {
                // The box only grows, so a stroke that has left tap size never returns to it, and
                // dropping the copy here is final for that stroke.
                if (mEvent != null) {
                    mEvent.recycle();
                    mEvent = null;
                }
            }

            return value;
        }

        // 在笔触结束时，该方法是会被回调的。而此时mInkEditor的内容依然存在着，即笔迹还没有被清除掉
        @Override
        public int onStrokeEnd(PendingStrokes strokePoints) {
            // Returns 1 for a tap that is replayed to the page, and 0 for a stroke kept as ink.
            // Only the ink path sets modified.
            int value = 1;
            if (mEvent != null) {
                // 如果缓存的event不为空，点击一下就抬起的时候

                if (webView != null) {
                    // 动作为开始
                    mEvent.setAction(MotionEvent.ACTION_DOWN);
                    // The same event object is sent twice, first as ACTION_DOWN and then as
                    // ACTION_UP at the box centre, so the web view receives a full click on the
                    // tapped spot.
                    mEvent.setLocation(mStrokeRegion.centerX(), mStrokeRegion.centerY());
                    webView.dispatchTouchEvent(mEvent);
                    // 动作为完成
                    mEvent.setAction(MotionEvent.ACTION_UP);
                    webView.dispatchTouchEvent(mEvent);

                }
                // 时间池归位(回收)
                mEvent.recycle();
                // Cleared after recycling, so no later callback reuses a recycled event.
                mEvent = null;

            } else {
                mInkEditor.getInk().setModified(true);
                value = 0;
            }
            return value;
        }

        @Override
        public int onStrokeStart(PendingStrokes strokePoints, PointF newStroke) {
            int value = 18;
            if (webView != null) {
                // Resets the box to zero size at the pen-down point, so the tap check in onPenMove
                // starts fresh for each stroke.
                mStrokeRegion.set(newStroke.x, newStroke.y, newStroke.x, newStroke.y);
                for (View v : webView.getTouchables()) {

                    // 获取点击的对象，根据对象名称判断
                    if (null != v && v.getClass().getName().indexOf("WebTextView") != -1) {
                        Rect globalRect = new Rect();
                        mInkEditor.getGlobalVisibleRect(globalRect);
                        // 笔迹
                        Rect pointRect = new Rect();
                        v.getGlobalVisibleRect(pointRect);

                        if (pointRect.contains(Math.round(newStroke.x), Math.round(newStroke.y + globalRect.top))) {
                        }
                        break;
                    }
                }

                // Drops any cached event still held from an earlier stroke, so it cannot be
                // replayed for this one.
                if (mEvent != null) {
                    // 去掉缓存的对象
                    mEvent.recycle();
                    mEvent = null;
                }
            }
            return value;

        }
    };

    /**
     * 设置可见属性范围
     */
    public void setPenButtonVisibility(boolean flag) {

        // Sends this app's package name and the flag to the status bar pen manager. Each call
        // builds a new manager.
        getStatusBarManager().requestPen(activity.getPackageName(), flag);
    }

    private PenStatusBarManager getStatusBarManager() {
        // The pen calls are vendor hidden APIs of the system "statusbar" service, reached through
        // PenStatusBarManager on devices that provide them.
        return new PenStatusBarManager(activity.getSystemService("statusbar"));
    }

    /**
     * 设置笔的粗细、颜色等属性
     */
    private void setDrawingAttributes() {
        // Copies this package's current pen colour and width into the editor's drawing attributes.
        // It runs at setup and again on each switch-pen broadcast.
        DrawingAttributes da = mInkEditor.getDrawingAttributes();

        da.setColor(getStatusBarManager().getCurrentPenColor(activity.getPackageName()));

        da.setWidth(getStatusBarManager().getCurrentPenWidth(activity.getPackageName()));
    }

    /**
     * 接收返回的广播
     */
    private BroadcastReceiver switchPenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            setDrawingAttributes();
        }
    };

    /**
     * 注册变笔广播(自定义广播)
     */
    public void registerSwitchPenReceiver() {
        String action = "com.elnovex.SWITCHPENFINISH";
        IntentFilter ifilter = new IntentFilter(action);
        // 注册优先级
        ifilter.setPriority(Integer.MAX_VALUE);
        activity.registerReceiver(switchPenReceiver, ifilter);
    }

    /**
     * 停止注册广播
     */
    public void unRegisterSwitchPenReceiver() {
        // Android throws IllegalArgumentException for a receiver that is not registered, so this
        // must follow registerSwitchPenReceiver.
        activity.unregisterReceiver(switchPenReceiver);
    }

}
