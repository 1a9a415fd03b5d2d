/*
 * Shows a book's table of contents from the "html" extra in a web view. Tapping a link returns its
 * URL as "selectUrl" with RESULT_OK and closes the screen. A missing, empty or "null" URL shows a
 * message and closes the screen three seconds later. When a page finishes loading, a delayed
 * handler message closes the waiting dialog that the base class opened in onCreate.
 */
package com.norvenix.literary.activity.reader;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.base.utils.UIUtils;
import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.uiservice.zenvador.ZenvaDorEPelteRiaService;
import com.norvenix.literary.activity.R;

/**
 * 书籍目录
 */
public class S_BookDirectoryActivity extends ReaderBaseActivity {
    /**
     * 关闭
     */
    private TextView text_close;

    /**
     * webview
     */
    private CustomWebView content;

    /**
     * 菜单
     */
    private String menuUrl = "";


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全屏设置，隐藏窗口所有装饰
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.s_book_directory);
        init();
        menuUrl = getIntent().getStringExtra("html");
        // The extra counts as absent when it is null, empty or the literal text "null".
        if (menuUrl == null || "".equals(menuUrl) || "null".equals(menuUrl)) {
            // Message 12 shows the unavailable-resource notice at once; message 9 closes the
            // waiting dialog and finishes after 3000 ms.
            myHandler.sendEmptyMessage(12);
            myHandler.sendEmptyMessageDelayed(9, 3000);
        } else {
            content.loadUrl(menuUrl);
            Log.i("S_BookDirectoryActivity", menuUrl);
        }
    }

    /**
     * 初始化
     */
    public void init() {
        // 关闭
        text_close = (TextView) findViewById(R.id.book_directory_close);
        if (text_close != null) {
            // The close view is optional in the layout; the listener is attached only when it is
            // present.
            text_close.setOnClickListener(click);
        }
        // web
        content = (CustomWebView) findViewById(R.id.book_directory);
        content.setWebViewClient(new webViewClient());
        content.setWebChromeClient(new MyWebChromeClient());
        // 设置文字大小
        content.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        TextView left = (TextView) findViewById(R.id.main_header_3_back);
        TextView center = (TextView) findViewById(R.id.main_header_3_title);
        TextView right1 = (TextView) findViewById(R.id.main_header_3_right);
        TextView right2 = (TextView) findViewById(R.id.main_header_3_right_2);

        // Only the back control of the shared header stays visible, and it finishes the activity.
        right1.setVisibility(View.GONE);
        center.setVisibility(View.GONE);
        right2.setVisibility(View.GONE);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                S_BookDirectoryActivity.this.finish();
            }
        });
    }

    View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.book_directory_close:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 消息机制
     */
    public Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 9 closes the dialog and finishes, 10 shows msg.obj as text, 11 only closes the
            // dialog, and 12 shows the unavailable notice; other codes are ignored.
            switch (msg.what) {
                case 9:
                    closeWaitDialog();
                    finish();
                    break;
                case 10:
                    // Prefixing "" turns a null object into the text "null" instead of failing.
                    UIUtils.showMsg(S_BookDirectoryActivity.this, "" + msg.obj);
                    break;
                case 11:
                    closeWaitDialog();
                    break;
                case 12:
                    UIUtils.showMsg(S_BookDirectoryActivity.this, "当前资源无法继续访问，请访问其他资源");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public UIService newUIServiceInstance() {
        // Supplies the UI service that BaseActivity asks subclasses for.
        return new ZenvaDorEPelteRiaService();
    }

    /**
     * 方法重写
     */
    @Override
    public MessageService getMessageService() {
        return null;
    }

    class webViewClient extends WebViewClient {
        // 点击链接时返回所选地址并关闭
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The result is set before finish so the calling screen receives the chosen URL.
            S_BookDirectoryActivity.this.setResult(RESULT_OK, new Intent().putExtra("selectUrl", url));
            S_BookDirectoryActivity.this.finish();
            return false;
        }

        // 加载完成
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // 加载完成关闭 加载框
            myHandler.sendEmptyMessageDelayed(11, 500);
        }

    }

    class MyWebChromeClient extends WebChromeClient {

        // 监听进度
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Logs each loading progress value, which runs from 0 to 100.
            System.out.println(" newProgress = " + newProgress);
        }

    }
}
