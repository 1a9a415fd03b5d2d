package com.android.base.adapter;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.android.base.entity.Data;
import com.android.base.entity.User;
import com.android.base.service.App;
import com.android.base.service.MessageService;
import com.android.base.utils.UIUtils;
import com.android.common.communication.http.Parameters;
import com.android.common.exception.AbstractException;
import com.android.common.exception.HttpException;
import com.android.common.exception.HttpIOException;
import com.android.common.service.HttpService;
import com.common.parser.JsonParser;
import com.common.service.Service;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONException;

/**
 * AbstractDataLoader->Run ->DataLoader
 * 
 * Data Loader
 * 1.负责数据加载
 * 2.转换
 * 3.验证(根据返回Status)
 * 
 * Handler 消息: 4000 关闭等待框, 5000 登录超时, 10002 加载错误
 */
public abstract class AbstractDataLoader implements DataLoader , Runnable {
    /**
     * May be null in the Service-only constructors; the calls that send messages receive it
     * unchanged.
     */
    private Handler handler;
    protected Data data;
    protected Service service;
    public AbstractDataLoader(){
    }
    /**
     * 
     * @param activtiy
     * @param handler
     * @param user
     * @param service
     */
    public AbstractDataLoader(Activity activtiy, Handler handler, User user, Service service){
        // The activity and user arguments are accepted but not stored.
        this.service = service;
        this.handler = handler;
    }
    /**
     * 
     * @param handler
     * @param service
     */
    public AbstractDataLoader(Handler handler, Service service){
        this.service = service;
        this.handler = handler;
    }
    /**
     * 
     * @param service
     */
    public AbstractDataLoader(Service service){
        this.service = service;
    }
    /**
     * 
     * @param data
     * @param service
     */
    public AbstractDataLoader(Service service, Data data) {
    	this(service);
    	this.data = data;
    }
    private final String tag = this.getClass().getName();
    /**
     * Shared by every loader; once shut down, loader() only logs and the task never runs for the
     * whole process.
     */
    public static ScheduledThreadPoolExecutor threadPool  = new ScheduledThreadPoolExecutor(4);//这种做法不好,应该申请一个UTIL类/单例
    public void loader(){
    	// A task submitted before a shutdown may still run; this check only guards new
    	// submissions.
    	if(!threadPool.isShutdown()){
    		threadPool.execute(this);
    	}else{
    		Log.i(tag, "threadPool.isShutdown");
    	}
    }
    /**
     * 
     * @param param
     * @param url
     * @param strToBeanProp
     * @param strToBean
     * @param strToListProp
     */
    protected void load(Parameters param, Object url, String strToBeanProp, 
            Object strToBean,
            List strToListProp){
        load(param, url, strToBeanProp, strToBean, strToListProp, null);
    }
    /**
     * 应该抛出异常的，然后在RUN里处理特殊业务异常
     * @param param
     * @param url
     * @param strToBeanProp
     * @param strToBean
     * @param strToListProp
     * @param customerService
     */
    protected boolean load(Parameters param, Object url, String strToBeanProp, 
                           Object strToBean, List strToListProp,
                           Object customerService){
        try{
            HttpService.instance().loadNetWorkData(param, url,strToBeanProp, strToBean, strToListProp);
        }catch(HttpException he){
            this.handleAbstractException(he);
            return false;
        }catch(HttpIOException e){
        	this.handleAbstractException(e);
        	return false;
        }catch(AbstractException e){
        	this.handleAbstractException(e);
        	return false;
        }
        // Callers of this overload must pass the Data target as url, because handleResult casts
        // it.
        return handleResult(url, null);
    }
    /**
     * 
     * @param param
     * @param url
     * @param strToBeanProp
     * @param strToBean
     * @param strToListProp
     * @param strToBeanProp2
     * @param strToBean2
     * @param customerService
     */
    protected boolean load(Parameters param, Object url, String strToBeanProp, 
                           Object strToBean, List strToListProp,
                           String strToBeanProp2, Object strToBean2, Object customerService){
        try{
            HttpService.instance().loadNetWorkData(param, url,strToBeanProp, strToBean, strToListProp,
                                        strToBeanProp2, strToBean2);
        }catch(HttpException he){
            this.handleAbstractException(he);
            return false;
        }catch(HttpIOException e){
            this.handleAbstractException(e);
            return false;
        }catch(AbstractException e){
            this.handleAbstractException(e);
            return false;
        } catch (Exception e) {
            // Unexpected exceptions are wrapped with status 10 so they go through the same message
            // lookup as network errors.
            this.handleAbstractException(new HttpException(e.getMessage(), 10));
            return false;
        }
        return handleResult(url, null);
    }
    protected boolean load(Parameters param, Map maps, Object key, Object val){
    	try{
            HttpService.instance().loadNetWorkData(param, maps, key, val);
        }catch(HttpException he){
            this.handleAbstractException(he);
            return false;
        }catch(HttpIOException e){
            this.handleAbstractException(e);
            return false;
        }catch(AbstractException e){
            this.handleAbstractException(e);
            return false;
        }catch(Exception e){
        	this.handleAbstractException(new HttpException(e.getMessage(), 10));
        	return false;
        }
    	// This overload never calls handleResult: the map holds no server status to check, so the
    	// wait dialog is closed (4000) and the service runs with a null argument.
    	UIUtils.sendMessage2Handler(this.handler, 4000);
    	if(service != null){
    		try {
    			service.service(null);
    		} catch (Exception e) {
    			e.printStackTrace();
    			return false;
    		}
        }
    	return true;
    }
    /**
     * 
     * @param param
     * @param url
     * @param strToBeanProp
     * @param strToBean
     * @param strToListProp
     * @param strToBeanProp2
     * @param strToBeanData
     * @param strToBean2
     * @param customerService
     */
    protected boolean load(Parameters param, Object url, String strToBeanProp, 
            Object strToBean, List strToListProp,
            String strToBeanProp2, Object strToBeanData, Object strToBean2, Object customerService){
		try{
		    HttpService.instance().loadNetWorkData(param, url,strToBeanProp, strToBean, strToListProp,
		                                strToBeanProp2, strToBeanData, strToBean2);
		}catch(HttpException he){
		    this.handleAbstractException(he);
		    return false;
		}catch(HttpIOException e){
		    this.handleAbstractException(e);
		    return false;
		}catch(AbstractException e){
		    this.handleAbstractException(e);
		    return false;
		}
		return handleResult(url, null);
    }
    
    protected boolean load(Parameters param, Object url, String keyname1, String keyname2,
    		 Object strToBean, Object strToBeanProp2, List strToListProp2){
    	try{
    		HttpService.instance().loadNetWorkData(param, url, keyname1, keyname2, strToBean, strToBeanProp2 ,strToListProp2);
    	}catch(HttpException he){
    		this.handleAbstractException(he);
    		return false;
    	}catch(HttpIOException e){
    		this.handleAbstractException(e);
    		return false;
    	}catch(AbstractException e){
    		this.handleAbstractException(e);
    		return false;
    	}
		return handleResult(url, null);
    }
    /**
     * 
     * @param param
     * @param url
     * @param strToBeanProp
     * @param strToBean
     * @param strToListProp
     * @param strToBeanProp2
     * @param strToBean2
     * @param d2
     * @param no
     */
    protected boolean load(Parameters param, Object url, String strToBeanProp, 
            Object strToBean, List strToListProp,
            String strToBeanProp2, Object strToBean2, List d2, int no){
		try{
		    HttpService.instance().loadNetWorkData(param, url,strToBeanProp, strToBean, strToListProp,
		                                strToBeanProp2, strToBean2, d2, null);
		}catch(HttpException he){
		    this.handleAbstractException(he);
		    return false;
		}catch(HttpIOException e){
		    this.handleAbstractException(e);
		    return false;
		}catch(AbstractException e){
		    this.handleAbstractException(e);
		    return false;
		}
		return handleResult(url, null);
    }
    /**
     * 
     * @param param
     * @param url
     */
    protected boolean load(Parameters param, Object url){
    	try{
    		HttpService.instance().loadNetWorkData(param, url);
    	}catch(HttpException e){
    		System.out.println("HttpExceptionHttpExceptionHttpExceptionHttpExceptionHttpExceptionHttpExceptionHttpExceptionHttpExceptionHttpExceptionHttpExceptionHttpExceptionHttpException");
    		this.handleAbstractException(e);
        	return false;
        }catch(HttpIOException e){
        	System.out.println("HttpIOExceptionHttpIOExceptionHttpIOException");
        	this.handleAbstractException(e);
        	return false;
        }catch(AbstractException e){
        	System.out.println("AbstractExceptionAbstractExceptionAbstractException");
        	this.handleAbstractException(e);
        	return false;
        }catch(Exception e){
        	System.out.println("ExceptionExceptionExceptionException");
        	this.handleAbstractException(new HttpException(e.getMessage(), 10));
        	return false;
        }
 		return handleResult(url, null);
     }
    /**
     * 
     * @param e
     */
    private void handleAbstractException(AbstractException e){
    	System.out.println("BaseUserInterface.closeWaitting");
    	// The exception's status is mapped to user text, and 10002 is sent before 4000, so the
    	// handler gets the error first and the close request second.
    	String msg = MessageService.instance().getMessageFromExceptionStatus(e.getStatus());
    	UIUtils.sendMessage2Handler(this.handler, 10002, msg);
    	UIUtils.sendMessage2Handler(this.handler, 4000);
    }
    /**
     * 
     * @param url
     */
    protected String load(String url){
    	// Returns null on failure after the error and close messages are sent; no status check
    	// runs on success.
    	String result =  null;
    	try{
    		result =  HttpService.instance().loadNetWorkData(url);
        }catch(HttpException e){
    		this.handleAbstractException(e);
        }catch(HttpIOException e){
        	this.handleAbstractException(e);
        }
    	return result;
    }
    /**
     * @param url
     * @return
     */
    protected String loadForJsonResult(String url){
        String result =  null;
        try{
            result =  HttpService.instance().loadNetWorkData(url);
            }catch(HttpException e){
            this.handleAbstractException(e);
            return result;
        }catch(HttpIOException e){
            this.handleAbstractException(e);
            return result;
        }
        // A parse failure is only printed, leaving data.status unset, so handleResult then reports
        // it as an error with a null status.
        Data data = new Data();
        try {
			JsonParser.newInstance().parserJson2Obj(result, data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        // The boolean result is dropped; callers must test the returned string, which is non-null
        // even when the status check fails.
        handleResult(data, result);
        return result;
    }
    /**
     * 根据返回的status处理结果
     * @return
     */
    private boolean handleResult(Object object, String result){
    	// The wait dialog is closed (4000) before the status check, so it closes on success and on
    	// every server-reported failure alike.
    	UIUtils.sendMessage2Handler(this.handler, 4000);
    	// The argument is always cast to Data, yet most callers pass the url here, so that url
    	// object must itself be the Data instance the response was parsed into; any other type
    	// throws ClassCastException.
    	Data data = (Data)object;
    	// Only status "0" counts as success; a null status also fails, since "0".equals(null) is
    	// false.
    	if(!"0".equals(data.status)){
    		// Status "1" sends 5000 with no text, and the handler shows nothing from the server
    		// message for it.
    		if("1".equals(data.status)){//	登录超时1
    			UIUtils.sendMessage2Handler(this.handler, 5000);
    		}else{
    			String msg = MessageService.instance().getMessageByServerStatus(data.status);
    			UIUtils.sendMessage2Handler(this.handler, 10002, msg);
    		}
    		return false;
    	}
    	if(service != null){
    		try {
    			// The service receives the raw response text here only from loadForJsonResult; the
    			// load overloads pass null.
    			service.service(result);
    		} catch (Exception e) {
    			e.printStackTrace();
    			// A failing service turns a successful load into false, but sends no error message
    			// and leaves the dialog state as already closed.
    			return false;
    		}
        }
    	return true;
    }
    
    protected String getUrl(int urlId, String token){
    	String url = UIUtils.getUrl(App.getContext(), urlId);
    	// The token is appended with "&", so the stored url must already contain a query string.
    	if(null != token) return url + "&token=" + token;
    	return url;
    }
    public void setService(Service service) {
        this.service = service;
    }
}
