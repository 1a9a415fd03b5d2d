/*
 * Opens a resource in its viewer. read() starts a loader that fetches the resource's details into
 * the held ResourceEntity, downloads and parses its configuration XML, and then calls back. The
 * callback posts message 1 to the handler, which bundles the resource and starts the activity that
 * the static play-type table assigns to it. The flag field lets the callback post only on
 * alternate calls.
 */
package com.common.uiservice.zenvador;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.base.entity.User;
import com.android.base.utils.UIUtils;
import com.android.base.view.BaseActivity;
import com.android.common.communication.http.Parameters;
import com.common.adapter.AbstractDataLoader;
import com.common.cache.AppCache;
import com.common.cache.UserCache;
import com.common.entity.ResourceEntity;
import com.common.entity.ResourceType;
import com.common.entity.ResourceTypeFromServer;
import com.common.parser.XMLParser;
import com.common.service.Service;
import com.norvenix.literary.activity.R;
import com.norvenix.literary.activity.reader.BookReaderActivity;
import com.norvenix.literary.activity.reader.EPelteRiaActivity;
import com.norvenix.literary.activity.reader.MediaReaderActivity;
import com.norvenix.literary.activity.reader.VideoPlayerActivity;
import com.norvenix.literary.newfunction.activity.BookMainActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class ReadService 
{

	private static Map<Integer,ResourceType> ViewIdToResourceTyhpe = new HashMap<Integer,ResourceType>();
	/**
	 * Maps a server play-type string to the activity that shows it; the handler looks it up with
	 * ResourceTypeFromServer.playType.
	 */
	private static Map<String,Class<? extends Activity>> ResourceTypeToActivity = new HashMap<String,Class<? extends Activity>>();
	private static Map<String,String> resourceTypeToReadMethods = new HashMap<String,String>();
	private BaseActivity activity;
	private ResourceEntity resource;
	final String tag = this.getClass().getSimpleName();
	static
	{
		  ViewIdToResourceTyhpe.put(R.id.relative_map, ResourceType.KNOWLEDGE);
		  ViewIdToResourceTyhpe.put(R.id.relative_video, ResourceType.VEDIO);
		  ViewIdToResourceTyhpe.put(R.id.relative_book, ResourceType.BOOK);
		  ViewIdToResourceTyhpe.put(R.id.relative_article, ResourceType.ARTICLE);
		
		  resourceTypeToReadMethods.put("1","1");
		  resourceTypeToReadMethods.put("2","2");
		  resourceTypeToReadMethods.put("3","3");
		  resourceTypeToReadMethods.put("4","4");
		  resourceTypeToReadMethods.put("5","5");
		  resourceTypeToReadMethods.put("6","6");
		  resourceTypeToReadMethods.put("7","6");
		  resourceTypeToReadMethods.put("8","7");
		  
		  ResourceTypeToActivity.put("1", MediaReaderActivity.class);
		  ResourceTypeToActivity.put("2", VideoPlayerActivity.class);
		  ResourceTypeToActivity.put("3", VideoPlayerActivity.class);
		  ResourceTypeToActivity.put("4", VideoPlayerActivity.class);
		  ResourceTypeToActivity.put("5", EPelteRiaActivity.class);
		  String model = Build.MODEL;
		  // Key "6" depends on the device: models whose lowercased name contains "eben" get
		  // BookReaderActivity, and all others get BookMainActivity.
		  if(model.toLowerCase().contains("eben")){
			  ResourceTypeToActivity.put("6", BookReaderActivity.class);
		  }else{
			  ResourceTypeToActivity.put("6", BookMainActivity.class);
		  }
		  
		  ResourceTypeToActivity.put("7", EPelteRiaActivity.class);
	}
	
	public ReadService(BaseActivity activity,ResourceEntity resource) {
		this.activity = activity;
		this.resource = resource;
	}
	
	
	public void read(){
		ResourceDetailLoader resourceDetailLoader = new ResourceDetailLoader(this.resource.getId(),UserCache.userEntity,this.activity,new Service() {
			@Override
			public Object service(Object object)throws Exception {
				
				// The flag starts false, so the first call sets it true and posts message 1, and
				// the second call only resets it; calls 1, 3 and 5 navigate, while calls 2 and 4
				// do not. The flag belongs to the ReadService, so this alternation carries across
				// repeated read() calls.
				if(flag){
					flag = false;
				}else{
					if(!flag){
						flag = true;
					}
					
					UIUtils.sendMessage2Handler(h, 1);
				}
				
				return null;
			}
		});
		resourceDetailLoader.loader();
	}
	
	private boolean flag = false;
	
	class ResourceDetailLoader extends AbstractDataLoader{

		private String resourceId;
		
		/**
		 * This is a two-step lookup, from numeric resource type to file type and from file type to
		 * the format name given to the XML parser; for example, the video type gives "mp4" and
		 * then "dq".
		 */
		private Map<Integer,String> resourceType2ResourceFileType = new HashMap<Integer,String>();
		
		private Map<String,String> resourceFileType2ResourceFormat = new HashMap<String,String>();
		
		ResourceDetailLoader(String resourceId,User user,BaseActivity activity,Service service) 
		{
			super(activity,user,service);
			this.resourceId = resourceId;
			
			resourceType2ResourceFileType.put(ResourceType.VEDIO.getValue(), "mp4");
			resourceType2ResourceFileType.put(ResourceType.BOOK.getValue(),"book");
			resourceType2ResourceFileType.put(ResourceType.ARTICLE.getValue(),"book");
			resourceType2ResourceFileType.put(ResourceType.KNOWLEDGE.getValue(),"json");
			
			resourceFileType2ResourceFormat.put("mp4", "dq");
			resourceFileType2ResourceFormat.put("book", "epub");
			resourceFileType2ResourceFormat.put("book", "epub");
			resourceFileType2ResourceFormat.put("json", "json");
			
		}

		@Override
		public void run() {
			
			Map<String,String> para = new HashMap<String,String>();
			para.put("id", this.resourceId);
			
			String url = getUrl(R.string.loadResourceDetail);
			
			Parameters parameters = new Parameters(url,para);
			// load fills ReadService.this.resource, the same object the handler later bundles, and
			// the rest of run proceeds only when it returns true.
			boolean isError = super.load(parameters, ReadService.this.resource);
			if(isError){
				
				String resourceConfigUrl = ReadService.this.resource.getResourceUrl();
				
				// type must be a numeric string or parseInt throws; a type with no entry yields a
				// null file type and then a null format.
				int  type = Integer.parseInt(ReadService.this.resource.type);
				
				String fileType = resourceType2ResourceFileType.get(type);
				String fileRealFromat = resourceFileType2ResourceFormat.get(fileType);
				String xml = super.load(resourceConfigUrl);
				Log.i(tag,"xml = "+xml);
				// Parse failures are only printed, so the callback below still runs.
				try
				{
					XMLParser.newInstance().parserXML2Map(xml,fileType ,new String[]{fileRealFromat});
				} catch (XmlPullParserException e1)
				{
					e1.printStackTrace();
				} catch (IOException e1)
				{
					e1.printStackTrace();
				}
				
				if(service!=null){
					try {
						service.service(null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			
			
		}
		
	}
	
	/**
	 * It is created with the no-argument constructor, so it binds to the Looper of the thread that
	 * constructs the ReadService and runs the navigation there.
	 */
	Handler h = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bundle bundle = new Bundle();
				bundle.putSerializable("resource", ReadService.this.resource);
				
				String type = ReadService.this.resource.getType();
				
				int resourceType = Integer.parseInt(type);
				// Video resources also get level 0 in the bundle. Otherwise both branches resolve
				// the viewer the same way: AppCache.ResourceTypes keyed by the numeric type, then
				// the play-type table.
				if(ResourceType.VEDIO.getValue() == resourceType){

					int levelVideo = 0;
					bundle.putInt("level", levelVideo);
					
					ResourceTypeFromServer rtf = AppCache.ResourceTypes.get(resourceType);
					
					UIUtils.nextPage(activity,ResourceTypeToActivity.get(rtf.playType),bundle);
				}else{
					ResourceTypeFromServer rtf = AppCache.ResourceTypes.get(resourceType);
					UIUtils.nextPage(activity,ResourceTypeToActivity.get(rtf.playType),bundle);
				}
				break;

			default:
				break;
			}
			
		};
	};
	
	
	
	
}
