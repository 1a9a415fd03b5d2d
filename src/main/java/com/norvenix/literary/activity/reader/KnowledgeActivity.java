/*
 * Shows a knowledge map for the resource passed in the launching intent. A MapService draws it,
 * fed either with the text of a local JSON file or with a URL. At the same time it asks the server
 * whether the resource is a favourite, and each tap toggles that state through add or cancel
 * requests. A background thread looks up a play-history id and writes it into the entity's
 * courseware id. That thread and onDestroy share historyLock, historyLoaded and closed, so the
 * read record is submitted by whichever of the two finishes last.
 */
package com.norvenix.literary.activity.reader;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.base.utils.UIUtils;
import com.android.base.utils.UtilsLog;
import com.android.common.communication.http.Parameters;
import com.android.common.exception.DataParseException;
import com.android.common.exception.HttpException;
import com.android.common.exception.HttpIOException;
import com.android.common.service.HttpService;
import com.common.cache.UserCache;
import com.common.entity.ResourceEntity;
import com.common.entity.ResourcesChildTypeEntity;
import com.pelteria.MapService;
import com.pelteria.MapView;
import com.pelteria.NodeService;
import com.norvenix.literary.activity.R;
import com.norvenix.literary.widget.AsyncHttpRequest;
import com.norvenix.literary.widget.NetCallBack;
import com.norvenix.literary.widget.URLUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class KnowledgeActivity extends Activity
{
    /**
     * Static default path, overwritten by loadPelteRiaUrl with a local path; the change persists
     * for later instances of this activity.
     */
    public static String XMLFILENAME = "test.json";

    /**
     * The courseware id starts as the requested id and is replaced by the play-history id once the
     * background lookup finishes.
     */
    ResourceEntity re = null;

    private TextView text_exit;

    private TextView text_title;

    private ImageView collection;

    /**
     * Mirrors the server's favourite state: set by the isCollection() query and flipped only after
     * a toggle request succeeds.
     */
    private boolean isCollection = false;

    String resourceUrl;

    String from;

    /**
     * Keeps the original courseware id for favourite requests, because the history thread later
     * overwrites the entity's id.
     */
    private String requestid;

    /**
     * Guards historyLoaded, closed and the entity's courseware id between the history thread and
     * the UI thread's close().
     */
    private final Object historyLock = new Object();

    /**
     * Set by the history thread once its lookup has ended, whether or not the request succeeded.
     */
    private boolean historyLoaded = false;

    /**
     * Set by close(); tells a late-finishing history thread that it must submit the record itself.
     */
    private boolean closed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(getActionBar()!=null)
            getActionBar().hide();
        setContentView(R.layout.knowledge);
        Intent intent = this.getIntent();
        intent.getExtras();
        // The "resource" extra is required: the entity is dereferenced on the next lines and
        // throughout onCreate.
        re = (ResourceEntity)getIntent().getSerializableExtra("resource");
        resourceUrl=getIntent().getStringExtra("resourceUrl");
        from = getIntent().getStringExtra("from");
        UtilsLog.d("地址" + re + "---" + re.toString());
        UtilsLog.e("地址" + re + "-播放-" + resourceUrl);
        text_exit = (TextView) findViewById(R.id.pelteria_head_exit);
        text_title = (TextView) findViewById(R.id.pelteria_head_title);
        collection = (ImageView) findViewById(R.id.collection);
        collection.setVisibility(View.GONE);
        collection.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // 此处写点击收藏相关代码
                changCollection();
            }
        });
        text_exit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();

            }
        });
        text_title.setText(re.getTitle());

        MapView commonMapView = (MapView) findViewById(R.id.map);
        Resources res = this.getResources();
        // The bitmaps go into NodeService's static fields, where the map engine reads them;
        // onDestroy recycles them.
        NodeService.close = BitmapFactory.decodeResource(res,
                R.drawable.common_node_close);
        NodeService.open = BitmapFactory.decodeResource(res,
                R.drawable.common_node_open);
        DisplayMetrics dm = UIUtils.getDisplayMetrics(this);
        MapService service
                = new MapService(commonMapView, null, dm);

        // Captured before loadIdOfPlayHistory starts, since that thread replaces the entity's
        // courseware id.
        requestid=re.getCoursewareId();
        isCollection();
        // The position is sent with a trailing underscore, so a position of 3 is sent as "3_".
        loadIdOfPlayHistory(requestid, re.getSource(), re.getPosition() + "_");
        // The "downfile" origin means the map is read from local storage rather than from
        // resourceUrl.
        if ("downfile".equals(from))
        {
            System.out.println("本地下载知识地图" + resourceUrl);
            try
            {
                // Shadows the field and holds the file's content, not a URL; it is null when the
                // local path does not end in ".json".
                String resourceUrl = loadPelteRiaUrl(re);
                service.startEngineFromString(resourceUrl);
            }
            catch (XmlPullParserException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            service.startEngineFromUrl(resourceUrl);
        }
    }

    /**
     * Chooses the cancel or add URL from the current state; the state and the star icon change
     * only in onMySuccess, so a failed request leaves both as they were.
     */
    protected void changCollection()
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", requestid);
        String url="";
        if(isCollection){
            url=URLUtils.create(R.string.cancleCollection,params);
        }else{
            url=URLUtils.create(R.string.addCollection,params);
        }
        AsyncHttpRequest.get(this, url, new NetCallBack()
        {

            @Override
            public void onMyStart()
            {

            }

            @Override
            public void onMySuccess(String arg)
            {
                if (isCollection){
                    isCollection=false;
                    Toast.makeText(KnowledgeActivity.this, "取消收藏", Toast.LENGTH_SHORT).show();
                    collection.setBackgroundResource(R.drawable.ic_menu_star);
                }else{
                    isCollection=true;
                    Toast.makeText(KnowledgeActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                    collection.setBackgroundResource(R.drawable.ic_menu_star_holo_light);
                }

            }

            @Override
            public void onMyFailure(Throwable arg)
            {
                Toast.makeText(KnowledgeActivity.this,"收藏失败",Toast.LENGTH_SHORT).show();

            }
        });
    }
    /**
     * Queries the favourite state once at start-up; only an "isfavt" value of "1" marks it as a
     * favourite, and a failure leaves it false.
     */
    private void isCollection(){

        Map<String, String> params = new HashMap<String, String>();
        params.put("id", requestid);
        String url=URLUtils.create(R.string.isCollection,params);
        AsyncHttpRequest.get(this, url, new NetCallBack()
        {

            @Override
            public void onMyStart()
            {
            }

            @Override
            public void onMySuccess(String arg)
            {
                JSONObject object = (JSONObject) JSON.parse(arg);
                String isco = object.getString("isfavt");
                if ("1".equals(isco)){
                    isCollection=true;
                    collection.setBackgroundResource(R.drawable.ic_menu_star_holo_light);
                }

            }

            @Override
            public void onMyFailure(Throwable arg)
            {

            }
        });
    }
    //定义资源文件的读取方法
    public String loadPelteRiaUrl(ResourceEntity re)
            throws XmlPullParserException, IOException
    {

        // Without a local path, the static XMLFILENAME keeps whatever value it already had, either
        // the default or a path set by an earlier call.
        if(re.getLocalResourceUrl()!=null){
            XMLFILENAME = re.getLocalResourceUrl();
        }
        // Only ".json" paths are read; any other path returns null, and that null is handed to the
        // map engine.
        if(XMLFILENAME.endsWith(".json")){
            re = new ResourceEntity();

            InputStream is = new FileInputStream(XMLFILENAME);
            try
            {
                // Reads the whole file to its end.
                java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int readCount; // 已经成功读取的字节的个数
                // Reads 4096-byte chunks until read returns -1, so a file of any length is
                // gathered in full.
                while ((readCount = is.read(b)) != -1)
                {
                    bos.write(b, 0, readCount);
                }
                StringBuffer sb = new StringBuffer();
                // The bytes are decoded as UTF-8 in one pass, after all chunks are collected, so a
                // multi-byte character split across chunks still decodes.
                sb.append(bos.toString("UTF-8"));

                return sb.toString();
            }
            finally
            {
                // Runs even when a read throws; the IOException then reaches onCreate's catch,
                // which only prints it.
                is.close();
            }
        }else{
            return null;
        }
    }
    /**
     * Runs the lookup on a new thread; HttpService fills resourcesChildType, whose id becomes the
     * entity's courseware id for the later read record.
     */
    public void loadIdOfPlayHistory(final String cid,final String source,final String position)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Map<String, String> para = new HashMap<String, String>();
                para.put("cid", cid);
                para.put("source", source);
                para.put("postion", position);
                String loadIdOfPlayHistoryUrl = UIUtils.getUrl(KnowledgeActivity.this, R.string.loadIdOfPlayHistory);
                // The user's token is appended to the configured URL as an extra query parameter.
                loadIdOfPlayHistoryUrl+="&token="+ UserCache.userEntity.getToken();
                Parameters parameters = new Parameters(loadIdOfPlayHistoryUrl, para);
                ResourcesChildTypeEntity resourcesChildType =  new ResourcesChildTypeEntity();
                try
                {
                    HttpService.instance().loadNetWorkData(parameters, resourcesChildType,null);

                }
                catch (HttpException e)
                {
                    e.printStackTrace();
                } catch (DataParseException e) {
                    e.printStackTrace();
                } catch (HttpIOException e) {
                    e.printStackTrace();
                }
                synchronized (historyLock)
                {
                    // Runs even if the request threw, so the entity may receive whatever id the
                    // unfilled entity holds; close() skips submission for a null or empty id.
                    re.setCoursewareId(resourcesChildType.id);
                    historyLoaded = true;
                    // If onDestroy already ran, its close() saw historyLoaded false and did not
                    // submit, so close() is called again here to submit now.
                    if (closed)
                    {
                        close();
                    }
                }
            }
        }).start();

    }

    @Override
    protected void onDestroy()
    {
        // Frees the shared node bitmaps that onCreate decoded into NodeService's static fields.
        if (NodeService.close != null)
        {
            NodeService.close.recycle();
        }
        if (NodeService.open != null)
        {
            NodeService.open.recycle();
        }
        close();
        super.onDestroy();
    }

    /**
     * Sets closed first and checks historyLoaded under the same lock, so exactly one caller sees
     * both flags true: onDestroy if the lookup finished first, otherwise the history thread.
     */
    private void close()
    {

        synchronized (historyLock)
        {
            closed = true;
            // The read record is submitted only once the history lookup has finished and an id
            // is present; an empty string counts as absent.
            if(historyLoaded&&re!=null&&re.getCoursewareId()!=null&&!"".equals(re.getCoursewareId())) {
                submitReaded();
            }
            UtilsLog.e("getCoursewareId"+re.getCoursewareId());
        }
    }
    /**
     * Marks the resource as fully read: position "1_0" and percent "100", keyed by the history id.
     */
    private void submitReaded() {
        submitRecod(re.getCoursewareId()
                ,"1_0", "100");
    }
    /**
     * Sends the record on a new thread with the user's token; the response is not used, and
     * request errors are only printed.
     */
    public void submitRecod(final String id,final String position,final String percent){



        new Thread(new Runnable() {
            @Override
            public void run() {

                Map<String, String> para=new HashMap<String, String>();
                para.put("historyId",id);
                para.put("position", position);
                para.put("percent", percent);

                String submitRecodUrl= UIUtils.getUrl(KnowledgeActivity.this, R.string.submitRecod);
                submitRecodUrl+="&token="+ UserCache.userEntity.getToken();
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
}
