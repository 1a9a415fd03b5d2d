/*
 * Runs network fetches on a shared background pool and reports each outcome to a UI Handler. A
 * subclass implements run(), and loader() queues the instance on the static executor. run() calls
 * a load overload, which fetches through HttpService, turns an AbstractException into handler
 * messages, and passes a Data object to handleResult, where the server status decides the messages
 * and whether the optional Service gets the result.
 */
package com.common.adapter;

import android.os.Handler;
import android.util.Log;

import com.android.base.entity.User;
import com.android.base.service.MessageService;
import com.android.base.utils.UIUtils;
import com.android.base.view.BaseActivity;
import com.android.common.communication.http.Parameters;
import com.android.common.exception.AbstractException;
import com.android.common.service.HttpService;
import com.common.entity.Data;
import com.common.parser.JsonParser;
import com.common.service.Service;

import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONException;

public abstract class AbstractDataLoader implements Runnable, DataLoader {

	protected Service service;
	protected BaseActivity activity;
	protected Data data;
	/**
	 * Static, so each constructor overwrites the one user shared by all loaders; getUrl reads its
	 * token.
	 */
	public static User user;
	private Handler handler;
	
	private final String tag = getClass().getName();
	
	/**
	 * Three core threads shared by every loader subclass.
	 */
	public static ScheduledThreadPoolExecutor threadPool = new ScheduledThreadPoolExecutor(3);

	public AbstractDataLoader(){}
	public AbstractDataLoader(BaseActivity activity, 
			Handler handler, User user, Service service) {
		this.activity = activity;
		this.user = user;
		this.service = service;
		this.handler = handler;
	}
	
	public AbstractDataLoader(BaseActivity activity, User user, Service service){
		this.activity = activity;
		this.user = user;
		this.service = service;
		// The handler comes from the activity, so activity must not be null here.
		this.handler = this.activity.getHandler();
	}
	
	public AbstractDataLoader(BaseActivity activity, User user, Service service, Data data){
		this(activity, user, service);
		this.data = data;
	}
	
	@Override
	public void loader(){
		// Once the shared pool is shut down, later loads are only logged and never run.
		if ( !threadPool.isShutdown() )
			threadPool.execute(this);
		else
			Log.i(tag, "threadPool.isShutdown");
	}
	
	@Override
	public abstract void run();
	
	protected void load(Parameters p, Object object, String tag, Object parser, List nameValuePairs){
		load(p, object, tag, parser, nameValuePairs, null);
	}
	
	/**
	 * The object must be a Data because handleResult casts it, and the service receives a null
	 * result on this path.
	 */
	protected boolean load(Parameters p, Object object, String tag, Object parser, List nameValuePairs, Object paramForService){
		try {
			HttpService.instance().loadNetWorkData(p, object, tag, parser, nameValuePairs);
		} catch (AbstractException e) {
			handleAbstractException(e);
			return false;
		}
		return handleResult(object, null);
	}
	
	protected boolean load(Parameters p, Object object){
		try {
			HttpService.instance().loadNetWorkData(p, object);
		} catch (AbstractException e) {
			handleAbstractException(e);
			return false;
		}
		return handleResult(object, null);
	}
	
	private void handleAbstractException(AbstractException e){
		String msg = MessageService.instance().getMessageFromExceptionStatus(e.getStatus());
		// Each failed fetch sends 4000 and then 10002 with the status text, in that order.
		UIUtils.sendMessage2Handler(handler, 4000);
		UIUtils.sendMessage2Handler(handler, 10002, msg);
		e.printStackTrace();
	}
	
	
	protected String load(String in){
		String value = null;
		try{
			value = HttpService.instance().loadNetWorkData(in);
		}catch(AbstractException ae){
			handleAbstractException(ae);
		}
		return value;
	}
	
	/**
	 * Unlike load(String), this parses the body into a fresh Data and passes it through
	 * handleResult, giving the service the raw string. A JSON error is only printed, and the
	 * unparsed Data still goes on.
	 */
	protected String loadForJsonResult(String in){
		String value = null;
		try{
			value = HttpService.instance().loadNetWorkData(in);
		}catch(AbstractException ae){
			handleAbstractException(ae);
			return value;
		}
		
		Data data = new Data();
		try{
			JsonParser.newInstance().parserJson2Obj(value, data);
		}catch(JSONException je){
			je.printStackTrace();
		}
		
		handleResult(data, value);
		
		// Returns the raw body whatever the status check decided; it is null only when the fetch
		// failed.
		return value;
	}
	
	// Server status "0" means success, "1" means no permission; anything else is shown as a tip.
	private boolean handleResult(Object object, String result) {
		// Status "1" sends 5000 then 4000 and returns false. Status "7" sends 10002 with its tip
		// then 4000. Status "0" runs the service, sends 4000 and returns true. A null status takes
		// the tip branch.
		boolean states = false;
		Data data = (Data) object;
		if( ! "0".equals( data.status ) ){
			if( "1".equals( data.status ) ){
				UIUtils.sendMessage2Handler(handler, 5000);
			}else{
				String tip = MessageService.instance().getMessageByServerStatus(data.status);
				UIUtils.sendMessage2Handler(handler, 10002, tip);
			}
			UIUtils.sendMessage2Handler(handler, 4000);
		}else{
			if ( service != null ) {
				try {
					service.service(result);
				} catch (Exception e) {
					e.printStackTrace();
					// A failing service still sends the 4000 message and returns false.
					UIUtils.sendMessage2Handler(handler, 4000);
					return states;
				}
			}
			UIUtils.sendMessage2Handler(handler, 4000);
			states = true;
		}
		return states;
	}
	
	protected String getUrl(int id){
		String url = UIUtils.getUrl(activity, id);
		// String.valueOf turns a null url into the text "null", and the static user must be set
		// first.
		return new StringBuilder(String.valueOf(url)).append("&token=").append(user.getToken()).toString();
	}
}
