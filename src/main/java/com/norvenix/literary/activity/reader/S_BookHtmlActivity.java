/*
 * Shows an HTML courseware book in a full-screen WebView, one page at a time. A worker thread
 * fetches an XML index into the static pageList, mapping zero-based page index to a relative page
 * path, and posts numbered messages that handleMessage runs: 8 loads the current page, 0 shows an
 * error, 10 closes the screen, 11 closes the wait dialog, and 1 submits reading progress. Each way
 * of navigating (the buttons, scrolling to the bottom, a link, or a chapter chosen in the
 * directory screen) sets curPage before or while the page loads. Progress is sent after each
 * finished page load, two minutes after the last report, and once more on destroy; the favorite
 * state is also read and toggled.
 */
package com.norvenix.literary.activity.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.norvenix.literary.activity.reader.CustomWebView.ScrollInterface;
import com.norvenix.literary.activity.service.MyWebChromeClient;
import com.norvenix.literary.widget.AsyncHttpRequest;
import com.android.base.entity.Data;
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
import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParserException;

public class S_BookHtmlActivity extends HandlerBaseActivity {
    /**
     * File name of the table-of-contents page that loadData saves locally and the directory screen
     * is given as "localhtml".
     */
    private static final String menuLocalName = "b_content.html";
    /**
     * Zero-based page index mapped to a page path relative to AppCache.DOMAIN.getOther(). It is
     * static, so it outlives a single activity, and onDestroy clears it.
     */
    private static Hashtable<Integer, String> pageList = new Hashtable<Integer, String>();

    public TextView left;
    public TextView center;
    public TextView right1;
    public TextView right2;
    private TextView font_cancle;
    private WebSettings webSet;
    private CustomWebView content;
    private TextView function1;
    private TextView function2;
    private android.webkit.WebSettings.ZoomDensity zoomDensity;

    /**
     * Resource passed in the "resource" extra. Its coursewareId is later replaced by the history
     * id from loadIdOfPlayHistory, and its position and percent are updated by submitReaded.
     */
    private ResourceEntity rcte;

    /**
     * Relative path of the table-of-contents page, found by loadData. While it is empty, the
     * directory button only shows a notice.
     */
    private String menuUrl = "";
    /**
     * Zero-based index into pageList of the page being shown. It can be restored from a saved
     * position such as "3_".
     */
    private int curPage = 0;
    private boolean isCollection = false;
    /**
     * Courseware id copied before loadIdOfPlayHistory replaces rcte's id, so the favorite requests
     * keep using the original courseware id.
     */
    private String spid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.s_bookhtml);

        left = (TextView) findViewById(R.id.main_header_3_back);
        center = (TextView) findViewById(R.id.main_header_3_title);
        right1 = (TextView) findViewById(R.id.main_header_3_right);
        right2 = (TextView) findViewById(R.id.main_header_3_right_2);
        // A missing extra leaves rcte null, which falls through to the final branch below and
        // closes the screen.
        rcte = (ResourceEntity) getIntent().getSerializableExtra("resource");
        UtilsLog.e("阅读" + rcte);
        if (rcte != null && rcte.title != null && !"".equals(rcte.title))
            center.setText(rcte.title);

        left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /** 初始化收藏 **/
        right1.setVisibility(View.GONE);
        // The button is hidden here and nothing in this class shows it again, but its listener
        // still toggles the favorite state.
        right1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                changCollection();
            }
        });

        right2.setBackgroundResource(R.drawable.common_button_bg2);
        right2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (menuUrl == null || "".equals(menuUrl)) {
                    UIUtils.showMsg(S_BookHtmlActivity.this, "该课件没有目录");
                    return;
                }
                // The directory screen gets the remote contents URL and a local path under
                // getFilesDir(). Its reply comes back to onActivityResult with request code 1.
                startActivityForResult(
                        new Intent()
                                .setClass(S_BookHtmlActivity.this,
                                        S_BookDirectoryActivity.class)
                                .putExtra(
                                        "html",
                                        AppCache.DOMAIN.getOther()
                                                + menuUrl)
                                .putExtra(
                                        "localhtml",
                                        getApplicationContext().getFilesDir()
                                                .getAbsolutePath()
                                                + File.separator + menuLocalName),
                        1);
            }
        });
        SharedPrefsUtils.getValue(this, "fontSize", "font3");

        init();
        showWaitDialog();

        // A resource with only a local URL is loaded straight into the WebView, with no page list,
        // progress history or favorite check.
        if (rcte != null && rcte.getResourceUrl() == null
                && rcte.getLocalResourceUrl() != null) {
            content.loadUrl(rcte.getLocalResourceUrl());
        } else if (rcte != null && rcte.getResourceUrl() != null
                && !"".equals(rcte.getResourceUrl())) {
            // The saved position has the form "N_...". The text before the first underscore
            // becomes curPage, so "3_" gives 3. The literal "null" and an empty prefix leave
            // curPage at 0.
            if (rcte.getPosition() != null && !"".equals(rcte.getPosition())
                    && rcte.getPosition().contains("_")) {
                String index = rcte.getPosition().substring(0,
                        rcte.getPosition().indexOf("_"));
                if (index != null && !"null".equals(index)
                        && !"".equals(index)) {
                    curPage = Integer.valueOf(index);
                }
            }
            // loadData runs on its own thread. curPage is set first so that the loadUrl triggered
            // by message 8 opens the saved page.
            loadData(rcte.getResourceUrl());

            // spid is read here, before loadIdOfPlayHistory's thread can overwrite the courseware
            // id.
            spid = rcte.getCoursewareId();
            isCollection();
            loadIdOfPlayHistory(spid, rcte.getSource(),
                    rcte.getPosition() + "_");
        } else {
            // With no usable URL, the error is shown at once, and message 10 closes the dialog and
            // the activity 3 seconds later.
            Message msg = new Message();
            msg.what = 0;
            msg.obj = "当前资源无法继续访问，请访问其他资源";
            sendMessage(msg);
            sendEmptyMessageDelayed(10, 3000);

        }
    }

    // 获取课件id
    public void loadIdOfPlayHistory(final String cid, final String source,
            final String position) {
        // Runs the request on a worker thread. loadNetWorkData fills resourcesChildType from the
        // response.
        new Thread(new Runnable() {
            @Override
            public void run() {

                Map<String, String> para = new HashMap<String, String>();
                para.put("cid", cid);
                para.put("source", source);
                para.put("postion", position);

                String url = UIUtils.getUrl(S_BookHtmlActivity.this,
                        R.string.loadIdOfPlayHistory);
                // The token comes from the cached logged-in user and is appended to the query
                // string.
                url += "&token=" + UserCache.userEntity.getToken();
                Parameters parameters = new Parameters(url, para);

                ResourcesChildTypeEntity resourcesChildType = new ResourcesChildTypeEntity();
                try {
                    HttpService.instance().loadNetWorkData(parameters,
                            resourcesChildType, null);
                    System.out.println("获取id" + resourcesChildType.getId());
                    // Replaces the courseware id with the id from the response. submitRecod sends
                    // this value as historyId. If the request threw, the courseware id is kept.
                    rcte.setCoursewareId(resourcesChildType.id);
                } catch (HttpException e) {
                    e.printStackTrace();
                } catch (DataParseException e) {
                    e.printStackTrace();
                } catch (HttpIOException e) {
                    e.printStackTrace();
                }

                // Scheduled even if the request failed. Two minutes later (120000 ms) message 1
                // runs submitReaded, which posts the next one, so progress keeps being sent every
                // two minutes.
                sendEmptyMessageDelayed(1, 120000);
            }
        }).start();

    }

    /**
     * Parses the book index on a worker thread and fills pageList. It ends by posting either
     * message 8 to show curPage, or message 0 then message 10 to report an error and close the
     * screen.
     */
    private void loadData(final String path) {
        if (path == null || "".equals(path)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = "";
                try {
                    String xml = null;
                    try {
                        // HTTP failures are only printed, so parsing goes on with xml still null.
                        xml = HttpService.instance().loadNetWorkData(path);
                    } catch (HttpException e2) {
                        e2.printStackTrace();
                    } catch (HttpIOException e2) {
                        e2.printStackTrace();
                    }
                    // Each Hashtable in the result holds the page paths of one parsed record. An
                    // empty result becomes an error message.
                    Vector<Hashtable<String, String>> vList = XMLParser
                            .newInstance().parserXML2MapList(xml, "id",
                                    "chapters");
                    if (vList == null || vList.size() == 0) {
                        error = "数据获取失败，请阅读其他课件";
                    } else if (vList != null && vList.size() > 1) {// 若课件包含多页

                        // Page numbers run on across all records in the order vList and each
                        // table's entrySet return them, starting at 0.
                        int index = 0;
                        for (Hashtable<String, String> ht : vList) {
                            if (ht == null) {
                                continue;
                            }
                            for (Entry<String, String> iter : ht.entrySet()) {
                                // A value ending in content.html or content.xhtml is the table of
                                // contents. It is stored as menuUrl, downloaded, written to the
                                // device, and never added to pageList.
                                if (iter.getValue().endsWith("content.html")
                                        || iter.getValue().endsWith(
                                                "content.xhtml")) {
                                    menuUrl = iter.getValue();
                                    String chapter = null;
                                    try {
                                        chapter = HttpService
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
                                    if (chapter != null
                                            && !"".equals(chapter)) {
                                        File f = null;
                                        try {
                                            f = new File(InfoUtils
                                                    .getDownLoadPath(S_BookHtmlActivity.this)
                                                    + File.separator
                                                    + menuLocalName);
                                        } catch (DeviceException e) {
                                            e.printStackTrace();
                                            continue;
                                        }
                                        // The old copy is deleted first so the new file holds only
                                        // the latest contents page. A failure here is only logged,
                                        // and the write below is still tried.
                                        try {
                                            if (f.exists()) {
                                                f.delete();
                                            }
                                            f.createNewFile();
                                        } catch (IOException e1) {
                                            Log.e("S_BookHtmlActivity",
                                                    "写本地文件失败。"
                                                            + e1.getMessage());
                                        }
                                        // Writes the downloaded contents page one character at a
                                        // time through FileWriter, which encodes with the platform
                                        // default charset.
                                        char[] xml_file = chapter
                                                .toCharArray();
                                        try {
                                            FileWriter fw = new FileWriter(f);
                                            for (int i = 0; i < xml_file.length; i++) {

                                                fw.append(xml_file[i]);
                                            }
                                            fw.flush();
                                            fw.close();
                                        } catch (IOException e) {
                                            Log.e("S_BookHtmlActivity",
                                                    "写本地文件失败。"
                                                            + e.getMessage());
                                        }
                                    }
                                    // Skips pageList for the contents entry. The continue inside
                                    // the catch above has the same effect when no download path is
                                    // available.
                                    continue;
                                }
                                // Gives the next sequential index to a page path. With a contents
                                // entry in the first record, the pages still start at 0.
                                pageList.put(index, iter.getValue());
                                index++;
                            }
                        }
                    } else if (vList != null && vList.size() == 1) {// 若课件只有一页
                        // With a single record, no contents page is looked for. Each non-empty
                        // value is stored at index 0, so the last one iterated is the one kept.
                        if (vList.get(0) != null) {
                            for (Entry<String, String> en : vList.get(0)
                                    .entrySet()) {
                                if (en.getValue() == null
                                        || "".equals(en.getValue())) {
                                    continue;
                                } else {
                                    pageList.put(0, en.getValue());
                                }
                            }
                        } else {
                            error = "数据获取失败，请阅读其他课件";
                        }
                    }

                } catch (TokenFailureException e) {
                    // A token failure ends the thread without posting any message.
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
                    error = e.getMessage();
                } catch (Exception e) {
                    error = e.getMessage() != null ? e.getMessage() : "数据不正确，无法访问";
                }
                // Any caught error except a token failure arrives here as a non-empty message, so
                // one failing step shows that text and closes the screen after 3 seconds.
                if (!"".equals(error) || pageList == null) {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = error;
                    sendMessage(msg);
                    sendEmptyMessageDelayed(10, 3000);
                } else {
                    // Success hands off to the UI thread, where message 8 calls loadUrl.
                    sendEmptyMessage(8);
                }
            }
        }).start();
    }

    /**
     * Loads the page at curPage on the UI thread. An index past the end wraps to 0, so a saved
     * position of 7 in a 5-page book opens page 0.
     */
    private void loadUrl() {
        if (curPage >= pageList.size()) {
            curPage = 0;
        }
        content.loadUrl(AppCache.DOMAIN.getOther()
                + pageList.get(curPage));
    }

    /**
     * Handles the chapter picked in the directory screen. Only resultCode is checked: RESULT_OK
     * moves to the chosen page, and any other result just closes the wait dialog.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        switch (resultCode) {
        case Activity.RESULT_OK:
            String selectUrl = data.getExtras().getString("selectUrl");

            if (selectUrl != null && !"".equals(selectUrl)) {
                String fileName;
                if (selectUrl.lastIndexOf("#") != -1) {
                    fileName = selectUrl.substring(0,
                            selectUrl.lastIndexOf("#"));
                } else {
                    fileName = selectUrl;
                }
                fileName = fileName.substring(fileName.lastIndexOf("/"));

                // The first pageList entry whose path contains that file name gives the new
                // curPage. If nothing matches, curPage and the page shown stay unchanged.
                for (Entry<Integer, String> iter : pageList.entrySet()) {
                    if (iter.getValue().contains(fileName)) {

                        if (curPage != iter.getKey())
                            curPage = iter.getKey();
                        // A selection equal to the stored path loads nothing. Otherwise the full
                        // selected URL, including any fragment, is loaded, and onPageFinished
                        // later closes the dialog.
                        if (iter.getValue().equals(selectUrl)) {
                            break;
                        } else {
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
     * Sets up the WebView, with JavaScript, file access, UTF-8 default text, cache in default mode
     * and normal text size, and wires the previous/next buttons and the scroll-to-end trigger.
     */
    public void init() {
        content = (CustomWebView) findViewById(R.id.book_content);
        content.setWebViewClient(new webViewClient());
        content.setWebChromeClient(new MyWebChromeClient());
        content.getSettings().setJavaScriptEnabled(true);// 设置支持JS
        content.getSettings().setAllowFileAccess(true);// 设置允许访问文件数据
        content.getSettings().setDefaultTextEncodingName("utf-8");
        content.getSettings().setAppCacheEnabled(true);
        content.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        content.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        function1 = (TextView) findViewById(R.id.book_function_1);
        function1.setOnClickListener(click);
        function2 = (TextView) findViewById(R.id.book_function_2);
        function2.setOnClickListener(click);
        // Compares the scaled content height with the bottom edge of the view. With contentHeight
        // 2000, scale 1.5, view height 800 and scrollY 2200, both values are 3000, the gap 0 is
        // below 1, and a downward move calls nextPage.
        content.setOnCustomScroolChangeListener(new ScrollInterface() {

            @Override
            public void onSChanged(int l, int t, int oldl, int oldt) {
                float webViewContentHeight = content.getContentHeight()
                        * content.getScale();
                float webViewCurrentHeight = content.getHeight()
                        + content.getScrollY();
                // A downward scroll that brings the bottom within one pixel loads the next page.
                if ((webViewContentHeight - webViewCurrentHeight) < 1 && t > oldt) {
                    nextPage();
                }
            }
        });
    }

    /**
     * Opens the wait dialog before checking bounds. On the last page it closes the dialog again
     * and shows the end-of-book notice; otherwise onPageFinished closes it via message 11.
     */
    private void nextPage() {
        showWaitDialog();
        if (curPage + 1 < pageList.size()) {
            curPage += 1;
            loadUrl();
        } else {
            closeWaitDialog();
            UIUtils.showMsg(S_BookHtmlActivity.this, getResources()
                    .getString(R.string.book_notice_end));
        }
    }

    /**
     * Shared listener: book_function_1 goes to the previous page (with a start-of-book notice on
     * page 0), and book_function_2 goes to the next.
     */
    OnClickListener click = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.book_function_1:
                showWaitDialog();

                if (curPage - 1 >= 0) {
                    curPage -= 1;
                    loadUrl();
                } else {
                    closeWaitDialog();
                    UIUtils.showMsg(S_BookHtmlActivity.this, getResources()
                            .getString(R.string.book_notice_start));
                }
                break;
            case R.id.book_function_2:
                nextPage();
                break;
            }
        }
    };

    /**
     * Percent read is floor(100 × (curPage + 1) / page count). For page index 2 of 5, that is
     * floor(100 × 0.6) = 60. Position is stored as "N_". With an empty pageList, nothing is
     * submitted.
     */
    private void submitReaded() {
        // No pages means no division by zero and no report. This covers books opened from a local
        // URL.
        if (pageList.isEmpty()) {
            return;
        }
        double d = ((double) (curPage + 1) / pageList.size());

        int e = (int) Math.floor((100 * d));
        submitRecod(rcte.getCoursewareId(), curPage + "_", String.valueOf(e));
        rcte.setPosition(curPage + "_");
        rcte.setPercent(e + "");
        // Publishes the updated resource through AppCache.readedResourceEntity with its new
        // position and percent.
        AppCache.readedResourceEntity = rcte;
        // Removing before re-posting leaves only one pending message 1, so each report, including
        // those after a page load, restarts the two-minute countdown.
        removeMessages(1);
        sendEmptyMessageDelayed(1, 120000);
    }

    /**
     * Sends one progress record with an async GET. id is the history id when loadIdOfPlayHistory
     * succeeded, otherwise the courseware id. A failure is only logged.
     */
    public void submitRecod(String id, String position, String percent) {

        Map<String, String> para = new HashMap<String, String>();
        para.put("historyId", id);
        para.put("position", position);
        para.put("percent", percent);

        // URLUtils.create builds the request URL from the string resource and the three
        // parameters.
        String url = URLUtils.create(R.string.submitRecod, para);

        System.out.println(position + "----" + percent + "电子书提交地址" + url);

        AsyncHttpRequest.get(S_BookHtmlActivity.this, url, new NetCallBack() {

            @Override
            public void onMySuccess(String result) {
                Data data = JSON.parseObject(result, Data.class);
                "0".equals(data.getStatus());
            }

            @Override
            public void onMyFailure(Throwable error) {
                UtilsLog.e("错误" + error.toString());
            }

            @Override
            public void onMyStart() {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the periodic timer around sending one last progress report.
        removeMessages(1);
        // submitReaded re-posts message 1, so the second removeMessages below stops that new timer
        // from firing after destroy.
        if (rcte != null) {
            submitReaded();
        }
        removeMessages(1);
        // pageList is static, so clearing it keeps this book's pages out of the next reader
        // screen.
        if (pageList != null) {
            pageList.clear();
        }
        this.finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Calls the WebView's public onPause by reflection. Any failure to find or call it is
            // only printed.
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
            // Calls the WebView's public onResume by reflection, matching onPause.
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
     * Asks the server whether spid is a favorite (libType 1). Only "isfavt" equal to "1" sets the
     * flag and the filled star. Any other reply or a failure leaves the flag false.
     */
    private void isCollection() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", spid);
        params.put("libType", "1");

        String url = URLUtils.create(R.string.isCollection, params);
        AsyncHttpRequest.get(S_BookHtmlActivity.this, url, new NetCallBack() {

            @Override
            public void onMySuccess(String result) {
                String isco = ((JSONObject) JSON.parse(result))
                        .getString("isfavt");
                if ("1".equals(isco)) {
                    isCollection = true;
                    right1.setBackgroundResource(R.drawable.ic_menu_star_holo_light);
                }
            }

            @Override
            public void onMyFailure(Throwable error) {
            }

            @Override
            public void onMyStart() {
            }
        });
    }

    /**
     * Sends remove or add depending on the current flag. The flag flips only in the success
     * callback, so two taps before the first reply send the same request twice.
     */
    protected void changCollection() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("id", spid);
        params.put("libType", "1");

        String url;
        if (isCollection) {
            url = URLUtils.create(R.string.cancleCollection, params);
        } else {
            url = URLUtils.create(R.string.addCollection, params);
        }

        AsyncHttpRequest.get(S_BookHtmlActivity.this, url, new NetCallBack() {

            @Override
            public void onMySuccess(String result) {
                if (isCollection) {
                    isCollection = false;
                    Toast.makeText(S_BookHtmlActivity.this, "取消收藏",
                            Toast.LENGTH_SHORT).show();
                    right1.setBackgroundResource(R.drawable.ic_menu_star);
                } else {
                    isCollection = true;
                    Toast.makeText(S_BookHtmlActivity.this, "收藏成功",
                            Toast.LENGTH_SHORT).show();
                    right1.setBackgroundResource(R.drawable.ic_menu_star_holo_light);
                }
            }

            @Override
            public void onMyFailure(Throwable error) {
                Toast.makeText(S_BookHtmlActivity.this, "收藏失败",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onMyStart() {
            }
        });
    }

    /**
     * Keeps curPage in step with links followed inside the page, and closes the wait dialog and
     * reports progress when a page finishes loading.
     */
    class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The page index comes from the same file-name match as onActivityResult. The first
            // pageList path containing "/name.html" wins, and an unknown link leaves curPage as it
            // was.
            view.loadUrl(url);
            String fileName;
            if (url.lastIndexOf("#") != -1) {
                fileName = url.substring(0, url.lastIndexOf("#"));
            } else {
                fileName = url;
            }
            fileName = fileName.substring(fileName.lastIndexOf("/"));
            for (Entry<Integer, String> iter : pageList.entrySet()) {
                if (iter.getValue().contains(fileName)) {
                    curPage = iter.getKey();
                    break;
                }
            }
            // Returning false also lets the WebView handle the URL itself.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The dialog closes 200 ms after the load finishes, and progress is reported for the
            // page just shown.
            sendEmptyMessageDelayed(11, 200);
            submitReaded();
        }
    }

    /**
     * Runs the messages posted by the worker threads and timers on the UI thread. Codes without a
     * case are ignored.
     */
    @Override
    public void handleMessage(HandlerBaseActivity activity, Message msg) {
        switch (msg.what) {
        case 0:
            activity.closeWaitDialog();
            UIUtils.showMsg(activity, msg.obj.toString());
            break;
        // Posted by loadData after pageList is filled. It opens curPage.
        case 8:
            ((S_BookHtmlActivity) activity).loadUrl();
            break;

        // The progress timer, first scheduled by loadIdOfPlayHistory and then re-armed by every
        // submitReaded.
        case 1:
            ((S_BookHtmlActivity) activity).submitReaded();
            break;
        // Follows an error message after 3 seconds, so the text stays visible before the screen
        // closes.
        case 10:
            activity.closeWaitDialog();
            finish();
            break;
        case 11:
            activity.closeWaitDialog();
            break;
        default:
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

}
