package com.zenvador.base;

import android.os.Build;

import com.android.base.entity.ResourceEntity;
import com.android.common.exception.HttpException;
import com.android.common.exception.HttpIOException;
import com.android.common.service.HttpService;
import com.common.parser.XMLParser;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 加载资源的地址
 * 
 * 
 */
public final class ResourceUrlService {

    @SuppressWarnings("unchecked")
    public static String parseUrl(String result, String keyTag, String urlTag) throws XmlPullParserException,
            IOException {
        // Uses the same name as both key and field, so the result is urlTag followed by the value
        // stored under that tag.
        return parseUrl(result, keyTag, keyTag, urlTag);
    }

    // mp4的url有标清、高清和超清,现在的android 4.0以下的系统用标清清晰度的mp4，android 4.0及以上的用m3u8的url
    @SuppressWarnings("unchecked")
    public static String parseUrl(String result, String keyTag, String tag, String urlTag)
            throws XmlPullParserException, IOException {
        Hashtable<String, String> hashtable = XMLParser.newInstance().parserXML2Map(result, keyTag, new String[]{tag});
        String url = hashtable.get(tag);
        // Example: urlTag "base/" and a value "a/b.m3u8" give "base/a/b.m3u8". Nothing is inserted
        // between them, so urlTag must already end with any separator.
        url = urlTag + url;
        return url;
    }

    /**
     * 视频资源的URL
     * 
     * @param resourceEntity
     * @param i
     * @return
     * @throws IOException
     * @throws HttpException
     * @throws HttpIOException
     * @throws XmlPullParserException
     */
    @SuppressWarnings("unchecked")
    public static String loadVideoResourceUrl(ResourceEntity resourceEntity, int i) throws IOException, HttpException,
            HttpIOException, XmlPullParserException {
        String url2 = null;
        String url = resourceEntity.getResourceUrl();
        if (!url.startsWith("http://")) {
            url2 = AppCache.DOMAIN.getOther() + url;
        } else {
            url2 = url;
        }
        String result = HttpService.instance().loadNetWorkData(url2);
        // The comparison uses the API level, so every release from 4.0 on gives a value of 0.
        int version = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? 0 : -1;

        // From API 14 on, every quality returns the m3u8 address, so i only matters on older
        // systems: 0 picks "dq", 1 picks "pq", and any other value picks "gq".
        if (i == 0) {
            if (version >= 0) {
                return parseUrl(result, "m3u8", AppCache.DOMAIN.getM3u8());
            } else {
                return parseUrl(result, "mp4", "dq", AppCache.DOMAIN.getOther());
            }
        } else {
            String mp4 = (i == 1) ? "pq" : "gq";
            if (version >= 0) {
                return parseUrl(result, "m3u8", AppCache.DOMAIN.getM3u8());
            } else {
                return parseUrl(result, "mp4", mp4, AppCache.DOMAIN.getOther());
            }
        }
    }

    /**
     * 电子书资源的URL，将pageList设置日录list的url地址
     * 
     * @param resourceEntity
     * @param pageList
     * @return
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    public static String loadBookResourceUrl(ResourceEntity resourceEntity, Map<Integer, String> pageList)
            throws IllegalAccessException, InstantiationException, XmlPullParserException, IOException, Exception {
        String url = resourceEntity.getResourceUrl();
        String url2 = null;
        if (!url.startsWith("http://")) {
            url2 = AppCache.DOMAIN.getOther() + url;
        } else {
            url2 = url;
        }
        String result = HttpService.instance().loadNetWorkData(url2);
        // Each table's values are scanned in Hashtable iteration order, which is not the XML
        // order, so page indexes follow the table's order.
        Vector<Hashtable<String, String>> map = XMLParser.newInstance().parserXML2MapList(result, "id", "chapters");
        // 设置目录URL
        int index = 0;
        String urlCatalog = "";
        for (Hashtable<String, String> hashtable : map) {
            for (Map.Entry<String, String> entry : hashtable.entrySet()) {
                // html 和 xhtml
                if (entry.getValue().endsWith("content.html") || entry.getValue().endsWith("content.xhtml")) {
                    // When several values match, the last one seen wins; when none match, the
                    // empty string is returned.
                    urlCatalog = entry.getValue();
                } else {
                    // The index is shared across all tables, so pages are numbered 0, 1, 2 and on
                    // without restarting per chapter.
                    pageList.put(index++, entry.getValue());
                }
            }
        }
        return urlCatalog;
    }

    /**
     * 知识地图链接的地址，从接口返回的地址下获取
     * 
     * @param resourceEntity
     * @return
     * @throws XmlPullParserException
     * @throws IOException
     */
    @SuppressWarnings("unchecked")
    public static String loadPelteRiaUrl(ResourceEntity resourceEntity) throws XmlPullParserException, IOException {
        String urlMap = null;
        // A null or empty resource URL skips the fetch and returns null.
        if (resourceEntity.getResourceUrl() != null && !"".equals(resourceEntity.getResourceUrl())) {
            // 知识地图的资源地址
            String pelteRiaResult = null;
            try {
                pelteRiaResult = HttpService.instance().loadNetWorkData(resourceEntity.getResourceUrl());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // 解析知识地图的json地址，KEY是"json"
            Hashtable<String, String> hashtable = XMLParser.newInstance().parserXML2Map(pelteRiaResult, "json",
                    new String[]{"json"});
            // Only a value ending in "json" is accepted; otherwise null is returned. Example:
            // "maps/a.json" becomes the domain's other prefix followed by "maps/a.json".
            if (hashtable.get("json") != null && hashtable.get("json").endsWith("json")) {
                // 拼接
                String urlTag = AppCache.DOMAIN.getOther();
                urlMap = urlTag + hashtable.get("json");
            }
        }
        return urlMap;
    }
}
