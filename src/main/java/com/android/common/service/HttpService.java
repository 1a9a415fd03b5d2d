/*
 * Loads data from the server and turns the JSON reply into objects the caller supplies. A single
 * instance, created when the class loads, owns an HttpDao wired to JsonParametersService. Every
 * Parameters-based call therefore becomes a POST to the URL that service builds, and each one goes
 * through loadData. Each loadNetWorkData overload fetches the reply first, then hands it to a
 * matching JsonParser method that fills the given object, map or lists in place. Parse failures
 * are rethrown as DataParseException with DATA_PARSE_ERROR, while URL and network failures reach
 * the caller as the HttpException or HttpIOException thrown by HttpDao. The String overload is the
 * only path that uses GET.
 */
package com.android.common.service;

import android.util.Log;

import com.android.common.communication.http.HttpDao;
import com.android.common.communication.http.Parameters;
import com.android.common.communication.http.Request;
import com.android.common.exception.DataParseException;
import com.android.common.exception.HttpException;
import com.android.common.exception.HttpIOException;
import com.android.common.exception.Status;
import com.common.parser.JsonParser;
import com.common.service.Service;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 服务器连接类。<br>
 * 通过paras 进行数据交互<br>
 * 返回序列化的json数据<br>
 *
 */
public class HttpService {

    private String tag = this.getClass().getName();
    private HttpDao httpDao;
    /**
     * Built eagerly when the class loads, so instance always returns this same object with its dao
     * already wired.
     */
    private static final HttpService HTTP_SERVICE = new HttpService();

    private HttpService() {
        // This Service fixes the URL format for every Parameters request: api_url, plus the
        // parameter map appended as JSON when the map has entries.
        Service service = new JsonParametersService();
        httpDao = new HttpDao(service);
    }

    public static HttpService instance() {
        return HTTP_SERVICE;
    }

    /**
     * Fills object from the whole reply. Only JSONException is converted; any unchecked exception
     * from the parser propagates as it is.
     */
    public void loadNetWorkData(Parameters paras, Object object)
            throws HttpException, DataParseException, HttpIOException {
        String res = loadData(paras);
        Log.d(tag, "res = " + res);
        try {
            JsonParser.newInstance().parserJson2Obj(res, object);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new DataParseException(e.getMessage(), Status.DATA_PARSE_ERROR);
        }

    }

    /**
     * Fills map from the reply, passing key and value on to JsonParser. Unlike the object
     * overload, any exception during parsing is wrapped here, and after a successful parse the map
     * size is printed to standard output.
     */
    public void loadNetWorkData(Parameters paras, Map map, Object key, Object value)
            throws HttpException, DataParseException, HttpIOException {
        String res = loadData(paras);
        Log.d(tag, "res = " + res);
        try {
            JsonParser.newInstance().parserJson2MapForValueList(res, map, key, value);
            System.out.println("  " + map.size());
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataParseException(e.getMessage(), Status.DATA_PARSE_ERROR);
        }
    }

    /**
     * 直接返回服务器响应结果。
     */
    public String loadNetWorkData(Parameters paras) throws HttpException, HttpIOException {
        // Returns the raw reply without parsing. A null paras yields an empty string, because
        // excute returns early on null.
        String res = loadData(paras);
        Log.d(tag, "res = " + res);
        return res;
    }

    /**
     * http get
     *
     * @param url
     * @return
     * @throws HttpException
     * @throws HttpIOException
     */
    public String loadNetWorkData(String url) throws HttpException, HttpIOException {
        // A null url returns an empty string without contacting the server.
        if (url == null) {
            return "";
        }
        Request request = null;
        try {
            // A failure while constructing the Request surfaces as an HttpException before any
            // network call.
            request = new Request(url, "");
        } catch (Exception e) {
            e.printStackTrace();
            throw new HttpException("Make url is error !!", Status.DATA_PARSE_ERROR);
        }

        String result = "";
        Log.i(tag, "url = " + request.url);
        try {
            // Every IOException maps to NET_READ_WRITE_ERROR here, including timeouts and refused
            // connections, whereas excute gives those their own codes.
            result = httpDao.doGetRequest(request);
        } catch (IOException e) {
            e.printStackTrace();
            throw new HttpIOException(e.getMessage(), Status.NET_READ_WRITE_ERROR);
        }
        return result;
    }

    /**
     * 从服务器加载数据数据。并且通过service进行数据处理
     *
     * @param paras
     * @param object
     * @param service
     * @throws DataParseException
     * @throws HttpException
     * @throws HttpIOException
     */
    public void loadNetWorkData(Parameters paras, Object object, Service service)
            throws HttpException, DataParseException, HttpIOException {
        // The service receives the raw reply before any parsing, and its return value is dropped.
        // If the service throws, object is never filled, because the DataParseException is raised
        // first. Each step is skipped when its argument is null, but the request is still sent.
        String result = loadData(paras);
        Log.d(tag, result);
        if (service != null) {
            try {
                service.service(result);
            } catch (Exception e) {
                e.printStackTrace();
                throw new DataParseException(e.getMessage(), Status.DATA_PARSE_ERROR);
            }
        }
        if (object != null) {
            try {
                JsonParser.newInstance().parserJson2Obj(result, object);
            } catch (JSONException e) {
                e.printStackTrace();
                throw new DataParseException(e.getMessage(), Status.DATA_PARSE_ERROR);
            }
        }
    }

    /**
     * 通过http进行交互
     *
     * @param paras
     * @return
     * @throws HttpIOException
     * @throws HttpException
     */
    private String loadData(Parameters paras) throws HttpException, HttpIOException {
        // Every Parameters-based overload shares this path, so URL building, the POST and the
        // error mapping all stay in HttpDao.excute.
        return httpDao.excute(paras);
    }

    /**
     * 子实体中包含集合,仅仅支持一层
     *
     * @param paras
     * @param object
     * @param tagName       解析标示
     * @param objectForList list中对象实体(原型)
     * @param list          存放数据的集合
     * @throws DataParseException
     * @throws HttpException
     * @throws HttpIOException
     */
    public void loadNetWorkData(Parameters paras, Object object, String tagName, Object objectForList, List list)
            throws DataParseException, HttpException, HttpIOException {
        // One-level variant: object is filled from the reply, and the collection under tagName
        // goes into list, with objectForList as the element prototype. A null object skips parsing
        // entirely, although the request is still made and its reply discarded.
        String result = loadData(paras);
        Log.d(tag, result);
        if (object != null) {
            try {
                JsonParser.newInstance().parserJson2Obj(result, object, tagName, objectForList, list);
            } catch (InstantiationException e) {
                // All four catches produce the same DataParseException with DATA_PARSE_ERROR.
                // Because the last one catches Exception, runtime errors from the parser are
                // converted as well.
                e.printStackTrace();
                throw new DataParseException(e.getMessage(), Status.DATA_PARSE_ERROR);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new DataParseException(e.getMessage(), Status.DATA_PARSE_ERROR);
            } catch (JSONException e) {
                e.printStackTrace();
                throw new DataParseException(e.getMessage(), Status.DATA_PARSE_ERROR);
            } catch (Exception e) {
                e.printStackTrace();
                throw new DataParseException(e.getMessage(), Status.DATA_PARSE_ERROR);
            }
        }
    }

    /**
     * 子实体中有两个集合,一个集合中包含集合。两层。
     *
     * @param paras
     * @param object
     * @param tagName1
     * @param objectForList1
     * @param list1
     * @param tagName2
     * @param objectForList2
     * @param list2
     * @param objectBean
     * @throws DataParseException
     * @throws HttpException
     * @throws HttpIOException
     */
    public void loadNetWorkData(Parameters paras, Object object,
                                String tagName1, Object objectForList1, List list1,
                                String tagName2, Object objectForList2, List list2,
                                Object objectBean)
            throws DataParseException, HttpException, HttpIOException {
        // Two-level variant in which both list groups and objectBean are passed to JsonParser in
        // the order received. As in the other overloads, a null object means the reply is fetched
        // and then discarded.
        String result = loadData(paras);
        Log.d(tag, result);
        if (object != null) {
            try {
                // The objectBean argument is passed on for the inner collection.
                JsonParser.newInstance().parserJson2Obj(result, object, tagName1, objectForList1, list1,
                        tagName2, objectForList2, list2, objectBean);
            } catch (InstantiationException e) {
                e.printStackTrace();
                throw new DataParseException(e.getMessage(), Status.DATA_PARSE_ERROR);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new DataParseException(e.getMessage(), Status.DATA_PARSE_ERROR);
            } catch (JSONException e) {
                e.printStackTrace();
                throw new DataParseException(e.getMessage(), Status.DATA_PARSE_ERROR);
            } catch (Exception e) {
                e.printStackTrace();
                throw new DataParseException(e.getMessage(), Status.DATA_PARSE_ERROR);
            }
        }
    }

    /**
     * 子实体中有两个集合,一个集合中包含集合。两层。
     *
     * @param paras
     * @param object
     * @param tagName1
     * @param objectForList1
     * @param list1
     * @param tagName2
     * @param objectForList2
     * @throws DataParseException
     * @throws HttpException
     * @throws HttpIOException
     */
    public void loadNetWorkData(Parameters paras, Object object,
                                String tagName1, Object objectForList1, List list1,
                                String tagName2, Object objectForList2)
            throws DataParseException, HttpException, HttpIOException {
        // Two-level variant without a second list or objectBean. tagName2 and objectForList2
        // follow list1 in the call, so the parser decides where the inner elements end up.
        String result = loadData(paras);
        Log.d(tag, result);
        if (object != null) {
            try {
                JsonParser.newInstance().parserJson2Obj(result, object, tagName1, objectForList1, list1,
                        tagName2, objectForList2);
            } catch (InstantiationException e) {
                e.printStackTrace();
                throw new DataParseException(e.getMessage(), Status.DATA_PARSE_ERROR);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new DataParseException(e.getMessage(), Status.DATA_PARSE_ERROR);
            } catch (JSONException e) {
                e.printStackTrace();
                throw new DataParseException(e.getMessage(), Status.DATA_PARSE_ERROR);
            } catch (Exception e) {
                e.printStackTrace();
                throw new DataParseException(e.getMessage(), Status.DATA_PARSE_ERROR);
            }
        }
    }

    /**
     * 子实体中有两个集合,一个集合中包含集合。两层。
     *
     * @param paras
     * @param object
     * @param tagName1
     * @param objectForList1
     * @param list1
     * @param tagName2
     * @param data1
     * @param objectBean
     * @throws DataParseException
     * @throws HttpException
     * @throws HttpIOException
     */
    public void loadNetWorkData(Parameters paras, Object object,
                                String tagName1, Object objectForList1, List list1,
                                String tagName2, Object data1,
                                Object objectBean)
            throws DataParseException, HttpException, HttpIOException {
        // In this variant the second tag is paired with data1 rather than a list, and objectBean
        // comes last. The argument order differs from the final overload, where both tags come
        // first.
        String result = loadData(paras);
        Log.d(tag, result);
        if (object != null) {
            try {
                JsonParser.newInstance().parserJson2Obj(result, object, tagName1, objectForList1, list1,
                        tagName2, data1, objectBean);
            } catch (InstantiationException e) {
                e.printStackTrace();
                throw new DataParseException(e.getMessage(), Status.DATA_PARSE_ERROR);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new DataParseException(e.getMessage(), Status.DATA_PARSE_ERROR);
            } catch (JSONException e) {
                e.printStackTrace();
                throw new DataParseException(e.getMessage(), Status.DATA_PARSE_ERROR);
            } catch (Exception e) {
                e.printStackTrace();
                throw new DataParseException(e.getMessage(), Status.DATA_PARSE_ERROR);
            }
        }
    }

    /**
     * 子实体中有两个集合,一个集合中包含集合。两层。
     *
     * @param paras
     * @param object
     * @param tagName1
     * @param tagName2
     * @param data1
     * @param objectForList1
     * @param list1
     * @throws DataParseException
     * @throws HttpException
     * @throws HttpIOException
     */
    public void loadNetWorkData(Parameters paras, Object object,
                                String tagName1, String tagName2, Object data1,
                                Object objectForList1, List list1)
            throws DataParseException, HttpException, HttpIOException {
        // Both tags come before data1 here and the list pair comes last. The arguments reach
        // JsonParser in exactly this order, so callers must match it.
        String result = loadData(paras);
        Log.d(tag, result);
        if (object != null) {
            try {
                JsonParser.newInstance().parserJson2Obj(result, object, tagName1, tagName2, data1,
                        objectForList1, list1);
            } catch (InstantiationException e) {
                e.printStackTrace();
                throw new DataParseException(e.getMessage(), Status.DATA_PARSE_ERROR);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new DataParseException(e.getMessage(), Status.DATA_PARSE_ERROR);
            } catch (JSONException e) {
                e.printStackTrace();
                throw new DataParseException(e.getMessage(), Status.DATA_PARSE_ERROR);
            } catch (Exception e) {
                e.printStackTrace();
                throw new DataParseException(e.getMessage(), Status.DATA_PARSE_ERROR);
            }
        }
    }

}
