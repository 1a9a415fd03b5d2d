/*
 * Shows a courseware resource as a series of HTML pages in a full-screen web view and reports
 * reading progress. At creation it either loads a local file straight away or, on a worker thread,
 * fetches and parses an XML manifest into numbered page paths and a contents-page path. It saves a
 * copy of the contents page to a local file and posts handler message 8 to show the current page.
 * Previous/next buttons, scrolling to the bottom, tapped links and picks from the directory screen
 * each set curPage, an index into the shared static pageList. After each page finishes loading,
 * progress is submitted, and handler message 1 resubmits it every two minutes until the activity
 * is destroyed.
 */
package com.common.activity.reader;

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

import com.android.base.exception.DeviceException;
import com.android.base.utils.InfoUtils;
import com.android.base.utils.SharedPrefsUtils;
import com.android.base.utils.UIUtils;
import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.android.common.communication.http.Parameters;
import com.android.common.exception.HttpException;
import com.android.common.exception.HttpIOException;
import com.android.common.service.HttpService;
import com.common.cache.AppCache;
import com.common.cache.UserCache;
import com.common.entity.ResourceEntity;
import com.common.exception.AppException;
import com.common.exception.TokenFailureException;
import com.common.parser.XMLParser;
import com.common.uiservice.zenvador.ZenvaDorEPelteRiaService;
import com.norvenix.literary.activity.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParserException;

public class S_BookHtmlActivity extends HandlerBaseActivity {
    public TextView left, center, right1, right2;
    private CustomWebView content;
    private WebSettings webSet;
    /**
     * Relative path of the contents page found in the manifest. It stays empty until loadData
     * finds one, and while it is empty the menu button shows a notice instead of opening the
     * directory screen.
     */
    private String menuUrl = "";
    /**
     * File name under which the downloaded contents page is written and from which the directory
     * screen is told to read it.
     */
    private final static String menuLocalName = "b_content.html";

    /**
     * Index into pageList of the page being shown. It is seeded from the saved position, changed
     * by every navigation path, and reported by submitReaded.
     */
    private int curPage = 0;
    /**
     * Static, so one instance is shared by every instance of this activity. Keys run contiguously
     * from 0 in the order loadData met the page values, and the map is cleared in onDestroy.
     */
    private static Hashtable<Integer, String> pageList = new Hashtable<Integer, String>();

    private TextView function1, function2;
    private TextView font_cancle;

    private WebSettings.ZoomDensity zoomDensity;
    /**
     * The resource being read, taken from the intent; its position and percent are rewritten on
     * every progress submit.
     */
    private ResourceEntity rcte;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 全屏，不标显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 保持屏幕常亮状态
        setContentView(R.layout.s_bookhtml);

        left = (TextView) findViewById(R.id.main_header_3_back);
        center = (TextView) findViewById(R.id.main_header_3_title);
        right1 = (TextView) findViewById(R.id.main_header_3_right);
        right2 = (TextView) findViewById(R.id.main_header_3_right_2);
        // The resource arrives as a serializable extra under the key "resource" and supplies the
        // title, the URLs and the saved position.
        rcte = (ResourceEntity) getIntent().getSerializableExtra("resource");
        if (rcte.title != null && !"".equals(rcte.title)) {
            center.setText(rcte.title);
        }
        left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        right1.setVisibility(View.GONE);
        right2.setBackgroundResource(R.drawable.main_top_book_menu);

        right2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The directory screen receives both the online contents URL and the path of the
                // local copy. It is started with request code 1, but onActivityResult branches on
                // the result code alone.
                if (menuUrl != null && !"".equals(menuUrl)) {
                    Intent intent = new Intent().setClass(
                            S_BookHtmlActivity.this,
                            S_BookDirectoryActivity.class).putExtra("html",
                            AppCache.DOMAIN.getOther() + menuUrl);
                    intent.putExtra(
                            "localhtml",
                            getApplicationContext().getFilesDir()
                                    .getAbsolutePath() + File.separator
                                    + menuLocalName);
                    startActivityForResult(intent, 1);
                } else {
                    UIUtils.showMsg(S_BookHtmlActivity.this, "该课件没有目录");
                }
            }
        });

        SharedPrefsUtils.getValue(this, "fontSize", "font3");
        init();
        showWaitDialog();
        // Three cases follow. A resource with only a local URL is shown directly without parsing a
        // manifest, so no page list is built for it. A resource with an online URL goes through
        // loadData. Anything else gets an error notice and the screen closes.
        if (rcte != null && rcte.getResourceUrl() == null
                && rcte.getLocalResourceUrl() != null) {// 说明是本地的已下载文件，可直接展示
            content.loadUrl(rcte.getLocalResourceUrl());
        } else if (rcte != null && rcte.getResourceUrl() != null
                && !"".equals(rcte.getResourceUrl())) {
            // The saved position has the form "<page>_", as written by submitReaded. For example
            // "3_" yields curPage 3, and a literal "null" prefix is ignored.
            if (rcte.getPosition() != null && !"".equals(rcte.getPosition())
                    && rcte.getPosition().contains("_")) {
                String pre = rcte.getPosition().substring(0,
                        rcte.getPosition().indexOf("_"));
                if (pre != null && !"null".equals(pre) && !"".equals(pre)) {
                    curPage = Integer.valueOf(pre);
                }
            }
            loadData(rcte.getResourceUrl());
        } else {
            // Message 0 closes the wait dialog and shows the text. Message 10, three seconds
            // later, closes the dialog and finishes the activity.
            Message msg = new Message();
            msg.what = 0;
            msg.obj = "当前资源无法继续访问，请访问其他资源";
            sendMessage(msg);
            sendEmptyMessageDelayed(10, 3000);
        }

    }

    /**
     * 
     * @方法介绍 必须解析xml文件 ，才可拿到资源的具体目录
     * @param path
     */
    private void loadData(String path) {
        // An empty path starts no thread and posts no message.
        if (path == null || "".equals(path)) {
            return;
        }
        // The download and parsing run off the UI thread, and their outcome reaches the UI only
        // through handler messages 8, 0 and 10.
        new Thread(new Runnable() {

            @Override
            public void run() {
                String error = "";
                try {
                    HttpService httpService = HttpService.instance();
                    String xmlContent = null;
                    // Network failures are only printed, so xmlContent stays null and the parser's
                    // result decides what happens next.
                    try {
                        xmlContent = httpService.loadNetWorkData(path);
                    } catch (HttpException e) {
                        e.printStackTrace();
                    } catch (HttpIOException e) {
                        e.printStackTrace();
                    }
                    // 解析在线地址
                    Vector<Hashtable<String, String>> v = null;
                    // Each manifest entry becomes a table of string values, and every value is
                    // treated below as a page path or the contents path.
                    v = XMLParser.newInstance().parserXML2MapList(xmlContent,
                            "id", "chapters");
                    if (v != null && v.size() != 0) {

                        // With more than one entry, any value ending in content.html or
                        // content.xhtml is taken as the contents page and downloaded. Every other
                        // value becomes the next numbered page. For example, values content.html,
                        // a.html and b.html give menuUrl content.html, page 0 a.html and page 1
                        // b.html.
                        if (v != null && v.size() > 1) {
                            int index = 0;
                            Iterator<Hashtable<String, String>> iter1 = v
                                    .iterator();
                            while (iter1.hasNext()) {
                                Hashtable<String, String> h1 = iter1.next();
                                if (h1 != null) {
                                    Iterator<Entry<String, String>> iter2 = h1
                                            .entrySet().iterator();
                                    while (iter2.hasNext()) {
                                        Entry<String, String> en = iter2.next();
                                        if (en.getValue().endsWith(
                                                "content.html")
                                                || en.getValue().endsWith(
                                                        "content.xhtml")) {// 这是目录的在线地址,需要下载到指定目录
                                            menuUrl = en.getValue();
                                            String content = null;
                                            // The contents page is fetched as an absolute URL
                                            // built from the domain prefix plus the relative
                                            // menuUrl.
                                            try {
                                                content = HttpService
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

                                            if (content != null
                                                    && !"".equals(content)) {
                                                File f = null;
                                                try {
                                                    f = new File(InfoUtils
                                                            .getDownLoadPath(S_BookHtmlActivity.this)
                                                            + File.separator
                                                            + menuLocalName);
                                                } catch (DeviceException e) {
                                                    e.printStackTrace();
                                                }
                                                try {
                                                    // Any earlier copy is deleted and recreated, so the
                                                    // file holds only this download.
                                                    if (f.exists()) {
                                                        f.delete();
                                                    }
                                                    f.createNewFile();
                                                } catch (IOException e) {
                                                    Log.e("S_BookHtmlActivity",
                                                            "写本地文件失败。"
                                                                    + e.getMessage());
                                                }

                                                // The text is written one character at a time
                                                // through FileWriter, which encodes with the
                                                // platform default charset.
                                                char[] xml = content
                                                        .toCharArray();
                                                FileWriter fw;
                                                try {
                                                    fw = new FileWriter(f);
                                                    for (int i = 0; i < xml.length; i++) {
                                                        fw.append(xml[i]);
                                                    }
                                                    fw.flush();
                                                    fw.close();
                                                } catch (IOException e) {
                                                    Log.e("S_BookHtmlActivity",
                                                            "写本地文件失败。"
                                                                    + e.getMessage());
                                                }

                                            }
                                        } else {
                                            // index counts only non-contents values across all
                                            // entries, so keys stay contiguous from 0. loadUrl and
                                            // nextPage step through pages by key, which is why
                                            // this matters.
                                            pageList.put(index, en.getValue());
                                            index++;
                                        }
                                    }
                                }
                            }
                        } else if (v != null && v.size() == 1) {
                            // With a single entry, every non-empty value is put at key 0. The
                            // value iterated last therefore wins, and the book has exactly one
                            // page.
                            Hashtable<String, String> h = v.get(0);
                            if (h != null) {
                                Iterator<Entry<String, String>> iter = h
                                        .entrySet().iterator();
                                while (iter.hasNext()) {
                                    Entry<String, String> en = iter.next();
                                    if (en.getValue() != null
                                            && !"".equals(en.getValue())) {
                                        pageList.put(0, en.getValue());
                                    }
                                }
                            } else {
                                error = "数据获取失败，请阅读其他课件";
                            }
                        }
                    } else {
                        error = "数据获取失败，请阅读其他课件";
                    }
                } catch (TokenFailureException e) {
                    // After a token failure the thread ends without posting any message.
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
                    // The application exception's own message is shown to the user as is.
                    error = e.getMessage();

                } catch (Exception e) {
                    error = e.getMessage() != null ? e.getMessage() : e.toString();
                }

                // pageList is allocated once and never set to null, so success here is decided by
                // error alone. Message 8 then loads curPage on the UI thread.
                if ("".equals(error) && pageList != null) {// 获取数据成功
                    sendEmptyMessage(8);

                } else {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = error;
                    sendMessage(msg);

                    sendEmptyMessageDelayed(10, 3000);
                }
            }
        }).start();
    }

    private void loadUrl() {
        // An index past the end wraps to the first page; for example, a saved "7_" with five pages
        // loads page 0.
        if (curPage >= pageList.size()) {
            curPage = 0;
        }
        // Stored page values are relative, so the domain prefix is added before the web view loads
        // them.
        String url = AppCache.DOMAIN.getOther() + pageList.get(curPage);
        content.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the result code is examined. Any result other than RESULT_OK just closes the wait
        // dialog.
        switch (resultCode) {
        case RESULT_OK:

            String selectUrl = data.getExtras().getString("selectUrl");// 可能包括锚点，没有进行过滤
            if (selectUrl != null && !"".equals(selectUrl)) {
                String url;
                if (selectUrl.lastIndexOf("#") != -1) {
                    url = selectUrl.substring(0, selectUrl.lastIndexOf("#"));

                } else {
                    url = selectUrl;
                }
                url = url.substring(url.lastIndexOf("/"));// 过滤掉目录地址

                Iterator<Entry<Integer, String>> iter1 = pageList.entrySet()
                        .iterator();
                while (iter1.hasNext()) {
                    Entry<Integer, String> iter = iter1.next();
                    // The first page whose stored path contains that file name becomes curPage.
                    if (iter.getValue().contains(url)) {
                        if (curPage != iter.getKey()) {
                            curPage = iter.getKey();
                        }
                        // The selected URL is loaded only when it differs from the stored value.
                        // When they are equal, curPage changes but nothing is loaded here.
                        if (!iter.getValue().equals(selectUrl)) {// 该URL可能包含有锚点的地址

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

    public void init() {
        content = (CustomWebView) findViewById(R.id.book_content);
        content.setWebViewClient(new webViewClient());
        // Sets the initial zoom to 100 percent.
        content.setInitialScale(100);

        function1 = (TextView) findViewById(R.id.book_function_1);
        function1.setOnClickListener(click);

        function2 = (TextView) findViewById(R.id.book_function_2);
        function2.setOnClickListener(click);

        content.setOnCustomScroolChangeListener(new CustomWebView.ScrollInterface() {

            @Override
            public void onSChanged(int l, int t, int oldl, int oldt) {
                // Rendered content height is the content height times the current scale. The
                // visible bottom is the view height plus the vertical scroll.
                float webViewContentHeight = (float) (content
                        .getContentHeight() * content.getScale());
                float webViewCurrentHeight = (float) (content.getHeight() + content
                        .getScrollY());
                // Only an exact match triggers the next page. For example, content 2000 at scale
                // 1.0 against a view height of 800 plus a scroll of 1200 gives 0, so the next page
                // loads.
                if ((webViewContentHeight - webViewCurrentHeight) == 0) {
                    nextPage();
                }
            }
        });
    }

    private void nextPage() {
        // The wait dialog opens before the bounds check. On the last page it is closed here;
        // otherwise message 11, posted after the page finishes, closes it.
        showWaitDialog();
        if (curPage + 1 < pageList.size()) {
            curPage++;
            loadUrl();
        } else {
            closeWaitDialog();
            UIUtils.showMsg(S_BookHtmlActivity.this,
                    getResources().getString(R.string.book_notice_end));
        }
    }

    /**
     * function1 steps back one page and function2 steps forward. Both refuse to move past either
     * end and show a notice instead.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.book_function_1:
                showWaitDialog();
                // At page 0 there is no previous page, so the dialog is closed and the
                // start-of-book notice is shown.
                if (curPage - 1 >= 0) {
                    curPage--;
                    loadUrl();
                } else {
                    closeWaitDialog();
                    UIUtils.showMsg(S_BookHtmlActivity.this,
                            getResources()
                                    .getString(R.string.book_notice_start));
                }
                break;
            case R.id.book_function_2:

                nextPage();
                break;
            }
        }
    };

    class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The tapped link is loaded, and then curPage is matched to it by file name, in the
            // same way as a directory pick, so progress reflects the page actually shown.
            view.loadUrl(url);
            if (url.lastIndexOf("#") != -1) {
                url = url.substring(0, url.lastIndexOf("#"));

            }
            url = url.substring(url.lastIndexOf("/"));// 过滤掉后边的目录
            Iterator<Entry<Integer, String>> iter1 = pageList.entrySet()
                    .iterator();
            while (iter1.hasNext()) {
                Entry<Integer, String> iter = iter1.next();
                if (iter.getValue().contains(url)) {
                    curPage = iter.getKey();
                    break;
                }
            }

            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Message 11, posted 200 ms later, closes the wait dialog. Progress is submitted once
            // for every finished load.
            sendEmptyMessageDelayed(11, 200);
            submitReaded();
        }
    }

    private void submitReaded() {
        // With no pages there is no percentage to compute, and no resubmit is scheduled.
        if (pageList.isEmpty()) {
            return;
        }
        // The percentage is floor(100 × (curPage + 1) / page count). For example, index 2 of 8
        // pages gives floor(37.5) = 37, reported with position "2_".
        double per = (double) (curPage + 1) / pageList.size();
        int percent = (int) Math.floor(100 * per);
        submitRecod(rcte.getCoursewareId(),
                new StringBuilder(String.valueOf(curPage)).append("_")
                        .toString(), String.valueOf(percent));
        rcte.setPosition(new StringBuilder(String.valueOf(curPage)).append("_")
                .toString());
        rcte.setPercent(percent + "");
        // The updated resource is published through AppCache for code outside this activity.
        AppCache.readedResourceEntity = rcte;
        // Any pending resubmit is removed before a new one is posted 120 seconds later, so at most
        // one is queued at a time.
        removeMessages(1);
        sendEmptyMessageDelayed(1, 120000L);
    }

    public void submitRecod(final String id, final String position,
            final String percent) {
        // The submit runs on its own thread. Failures are only printed, and the next scheduled
        // resubmit is the only retry.
        new Thread(new Runnable() {

            @Override
            public void run() {

                Map<String, String> para = new HashMap<String, String>();
                para.put("id", id);
                para.put("postion", position);
                para.put("percent", percent);
                String submitRecodUrl = UIUtils.getUrl(
                        S_BookHtmlActivity.this, R.string.submitRecod);

                // The user token is appended to the submit URL as a query parameter, so
                // UserCache.userEntity must already be set.
                submitRecodUrl = new StringBuilder(String.valueOf(submitRecodUrl))
                        .append("&token=").append(UserCache.userEntity.getToken())
                        .toString();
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The periodic resubmit is cancelled around a final submit, because submitReaded schedules
        // message 1 again.
        removeMessages(1);
        if (rcte != null) {
            submitReaded();
            removeMessages(1);
        }
        if (pageList != null) {
            // Clearing the shared static list means the next instance starts with no pages from
            // this book.
            pageList.clear();
        }
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void handleMessage(HandlerBaseActivity activity, Message msg) {
        // Message codes: 8 loads curPage, 1 resubmits progress, 0 closes the dialog and shows
        // msg.obj, 10 closes the dialog and finishes, and 11 only closes the dialog.
        switch (msg.what) {
        case 8:
            ((S_BookHtmlActivity) activity).loadUrl();
            break;
        case 1:
            ((S_BookHtmlActivity) activity).submitReaded();
            break;

        case 0:
            activity.closeWaitDialog();
            UIUtils.showMsg(activity, msg.obj.toString());
            break;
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
        // Supplies the UI service used by the base activity.
        return new ZenvaDorEPelteRiaService();
    }

    @Override
    public MessageService getMessageService() {
        return null;
    }
}
