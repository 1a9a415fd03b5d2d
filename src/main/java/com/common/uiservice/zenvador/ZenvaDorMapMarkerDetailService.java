/*
 * Shows the detail pop-up for one map marker resource. initUI takes the index from the intent's
 * "object" extra, picks that entry from ZenvaDorBaiduMapService.resourceData and shows it in a
 * one-item list whose adapter reports clicks back here through MapMarkerResourcePublisher. A click
 * on the title view starts a ResourceDetailLoader. It fetches the resource detail into the shared
 * resourceEntity, reads the resource's config XML into downloadPath and posts message 1 to
 * resourceHandler. resourceHandler then opens the activity chosen by the server-configured play
 * type.
 */
package com.common.uiservice.zenvador;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.base.entity.User;
import com.android.base.utils.UIUtils;
import com.android.base.view.AbstractUIService;
import com.android.base.view.BaseActivity;
import com.android.common.communication.http.Parameters;
import com.common.adapter.AbstractDataLoader;
import com.common.adapter.Adapter;
import com.common.adapter.MapMarkerResourcePublisher;
import com.common.cache.AppCache;
import com.common.cache.UserCache;
import com.common.entity.PlanData;
import com.common.entity.ResourceEntity;
import com.common.entity.ResourceType;
import com.common.entity.ResourceTypeFromServer;
import com.common.parser.XMLParser;
import com.common.service.Service;
import com.common.service.TokenFailureService;
import com.norvenix.literary.activity.R;
import com.norvenix.literary.activity.reader.BookReaderActivity;
import com.norvenix.literary.activity.reader.EPelteRiaActivity;
import com.norvenix.literary.activity.reader.MediaReaderActivity;
import com.norvenix.literary.activity.reader.VideoPlayerActivity;
import com.norvenix.literary.newfunction.activity.BookMainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class ZenvaDorMapMarkerDetailService extends AbstractUIService implements View.OnClickListener{
	
	final String tag = getClass().getSimpleName();
	
	private BaseActivity baseActivity;
	

	private TextView detail;

	private ResourceDetailLoader resourceDetailLoader;

	private String downloadPath;
	/**
	 * Replaced in initUI by the map list entry. The detail request later loads its response into
	 * this object, and resourceHandler reads it.
	 */
	private ResourceEntity resourceEntity = new ResourceEntity();
	private PlanData planData = new PlanData();
	
	// 读取资源接口常量
	private static Map<String, String> resourceTypeToReadMethods = new HashMap<String, String>();

	static {
		/*资源类型
		1.音乐2.视频（本地）3.动画（在线）4.电影（在线）5.知识图谱6.文字7.其他（office、pdf等）*/
		resourceTypeToReadMethods.put("1", "1");
		resourceTypeToReadMethods.put("2", "2");
		resourceTypeToReadMethods.put("3", "3");
		resourceTypeToReadMethods.put("4", "4");
		resourceTypeToReadMethods.put("5", "5");
		resourceTypeToReadMethods.put("6", "6");
		resourceTypeToReadMethods.put("7", "6");
		resourceTypeToReadMethods.put("8", "7");
	}
	
	/**
	 * Ties the four category row view ids to their ResourceType.
	 */
	private static Map<Integer, ResourceType> ViewIdToResourceTyhpe = new HashMap<Integer,ResourceType>();
	/**
	 * Keyed by the playType string from AppCache.ResourceTypes, not by the resource type itself.
	 */
	private static Map<String, Class<? extends Activity>> ResourceTypeToActivity = new HashMap<String, Class<? extends Activity>>();
	// 具体资源类型 和 点击事件
	static {
	
		ViewIdToResourceTyhpe.put(R.id.relative_map, ResourceType.KNOWLEDGE);
		ViewIdToResourceTyhpe.put(R.id.relative_video, ResourceType.VEDIO);
		ViewIdToResourceTyhpe.put(R.id.relative_book, ResourceType.BOOK);
		ViewIdToResourceTyhpe.put(R.id.relative_article, ResourceType.ARTICLE);

		/*资源类型
		1.音乐2.视频（本地）3.动画（在线）4.电影（在线）5.知识图谱6.文字7.其他（office、pdf等）*/
		ResourceTypeToActivity.put("1", MediaReaderActivity.class);
		ResourceTypeToActivity.put("2", VideoPlayerActivity.class);
		ResourceTypeToActivity.put("3", VideoPlayerActivity.class);
		ResourceTypeToActivity.put("4", VideoPlayerActivity.class);
		ResourceTypeToActivity.put("5", EPelteRiaActivity.class);

		// 老阅读器 6
		String model = Build.MODEL;
		// Build.MODEL is read once, at class initialisation. A model name containing "eben" in any
		// case gets BookReaderActivity for "6", and any other model gets BookMainActivity.
		if (model.toLowerCase().contains("eben")) {
			ResourceTypeToActivity.put("6", BookReaderActivity.class);
		} else {
			// 新阅读器 6
			ResourceTypeToActivity.put("6", BookMainActivity.class);
		}
		ResourceTypeToActivity.put("7", EPelteRiaActivity.class);
	}

	private TextView title, author, publisher, read, thumbnail;
	@Override
	public void initUI() {
		activity.setContentView(R.layout.map_pop_bak);
		baseActivity = (BaseActivity) activity;
		ActionBar actionBar = activity.getActionBar();
		if(actionBar != null){
			actionBar.hide();
		}
		// The index defaults to 0 and must fall within resourceData.resources, or get() throws.
		int index = activity.getIntent().getIntExtra("object", 0);
		resourceEntity = ZenvaDorBaiduMapService.resourceData.resources.get(index);
		List<ResourceEntity> resources = new ArrayList<ResourceEntity>();
		resources.add(resourceEntity);
		ListView resourcesView = (ListView)activity.findViewById(R.id.list_content);
		 Adapter adapter = new Adapter<ResourceEntity>
		(activity, resources, 1, null);
		 resourcesView.setAdapter(adapter);
		MapMarkerResourcePublisher dataPublisher = new MapMarkerResourcePublisher(activity,this);
		adapter.setDataPublisher(dataPublisher);
		adapter.notifyDataSetChanged();
		
	}

	@Override
	public void showMessage(String message) {
		// The single "确定" button finishes the activity, so any message shown here also closes the
		// screen.
		UIUtils.popDialog(activity, message, "确定", null, new Service() {

			@Override
			public Object service(Object obj) throws Exception {
				activity.finish();
				return null;
			}

		}, null);
	}
	
	@Override
	public void showPromptForTokenTimeout(){
		
		Service serivce = new Service() {
			
			@Override
			public Object service(Object obj) throws Exception {
				// 重新发送刷新请求
				if (resourceDetailLoader != null) {
					// Reruns the loader held in the field, and does nothing while that field is
					// null.
					resourceDetailLoader.loader();
				}
				return null;
			}
		};
		
		showTokenTimeoutDialog(serivce);
	}
	
	public void showTokenTimeoutDialog(Service continueUse){
		
		new TokenFailureService(activity).notifyTokenFailure(
				com.android.base.R.string.sessionTimeout, continueUse);
	}

	public void updateToView(ResourceEntity resource) {
		
		title.setText(resource.title);
		// A null author or producer, or one equal to "null" in any case, is replaced with "资源中心"
		// on the resource object itself.
		if (resource.author == null || "null".equalsIgnoreCase(resource.author)) {
			resource.author = "资源中心";
		}
		if (resource.producer == null
				|| "null".equalsIgnoreCase(resource.producer)) {
			resource.producer = "资源中心";
		}
		
		// Only video resources change the read button's text.
		if (String.valueOf(ResourceType.VEDIO.getValue()).equals(resource.getType())) {
			// 视频
			read.setText(R.string.resource_detail_btn_play_video);
		}
		

		author.setText("作者: " + resource.author);

		publisher.setText("出品人: " + resource.producer);

		detail.setText(Html.fromHtml(resource.getInfo()));
		
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case com.pelteria.R.id.title:
			// The clicked view must carry a ResourceEntity under the title id as its tag; only
			// that entity's id is sent.
			ResourceEntity ge = (ResourceEntity) v.getTag(com.pelteria.R.id.title);
			// A local variable is used here, so the resourceDetailLoader field stays as it was.
			ResourceDetailLoader resourceDetailLoader = new ResourceDetailLoader(ge.getId(), UserCache.userEntity, baseActivity,
					new Service() {

						@Override
						public Object service(Object obj) throws Exception {
							
							 // Posted from the loader's run(), after downloadPath has been set.
							 UIUtils.sendMessage2Handler(resourceHandler, 1);
							return null;
						}
					});
			resourceDetailLoader.loader();
			break;
		}
		
	}
	Handler resourceHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bundle bundle = new Bundle();
				
				// The type comes from resourceEntity after the detail load. A null or non-numeric
				// value makes parseInt throw.
				String type = resourceEntity.getType();
				// 阅读距离
				int level = 0;
				bundle.putSerializable("resource", resourceEntity);
				// 跳转
				
				int resourceType = Integer.parseInt(type);
				// Both branches pick the activity the same way; the video branch only adds level 0
				// to the bundle.
				if (ResourceType.VEDIO.getValue() == resourceType) {
					// 视频
					bundle.putInt("level", level);
					
					// 根据后台配置决定是哪个IEnterActivity
					ResourceTypeFromServer rtf = AppCache.ResourceTypes.get(resourceType);
					UIUtils.nextPage(activity, ResourceTypeToActivity.get(rtf.playType), bundle);
				} else {
					// 根据后台配置决定是哪个IEnterActivity
					ResourceTypeFromServer rtf = AppCache.ResourceTypes.get(resourceType);
					UIUtils.nextPage(activity, ResourceTypeToActivity.get(rtf.playType),bundle);
				}
				break;
			case 5000:

				showPromptForTokenTimeout();
				break;
			default:
				break;
			}
		}
	};
	class ResourceDetailLoader extends AbstractDataLoader {

		private String resourceId;
		/**
		 * Two-step lookup from resource type to file format. Example: BOOK maps to "book", which
		 * maps to "epub"; VEDIO maps to "mp4", which maps to "dq".
		 */
		private Map<Integer,String> resourceType2ResourceFileType = new HashMap<Integer, String>();
		private Map<String, String> resourceFileType2ResourceFormat = new HashMap<String, String>();

		ResourceDetailLoader(String id, User userEntity, BaseActivity activity,
				Service service) {

			super(activity, userEntity, service);
			resourceId = id;
			resourceType2ResourceFileType.put(ResourceType.VEDIO.getValue(),
					"mp4");

			resourceType2ResourceFileType.put(ResourceType.BOOK.getValue(),
					"book");
			resourceType2ResourceFileType.put(ResourceType.ARTICLE.getValue(),
					"book");

			resourceType2ResourceFileType.put(ResourceType.KNOWLEDGE.getValue(),
					"json");
			resourceFileType2ResourceFormat.put("mp4", "dq");
			resourceFileType2ResourceFormat.put("book", "epub");
			resourceFileType2ResourceFormat.put("book", "epub");

			resourceFileType2ResourceFormat.put("json", "json");

		}

		public void run() {
			
			Map<String, String> para = new HashMap<String, String>();
			para.put("id", resourceId);

			String url = getUrl(R.string.loadResourceDetail);
			
			Parameters parameters = new Parameters(url, para);
			// The follow-up steps, including the callback, run only when load returns true.
			boolean isError = super.load(parameters, resourceEntity);
			if (isError) {
				String resourceConfigUrl = resourceEntity.getResourceUrl();

				Hashtable<String, String> ht = null; // 存储文件路径
				// A type outside the four mapped values gives a null fileType and a null format.
				int type = Integer.parseInt(resourceEntity.type);
				
				// 文件类型
				String fileType = resourceType2ResourceFileType.get(type);
				
				String fileRealFromat = resourceFileType2ResourceFormat
						.get(fileType);

				// Fetches the text of the resource's config file from its resource URL.
				String xml = super.load(resourceConfigUrl);

				Log.i(tag, "xml = " + xml);
				try {
					// Parse exceptions are only printed. ht then stays null, and downloadPath
					// keeps its previous value.
					ht = XMLParser.newInstance().parserXML2Map(xml,
							fileType, new String[] { fileRealFromat });
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (ht != null) {
					// The parsed path is appended to the domain from AppCache.DOMAIN.getOther().
					downloadPath = AppCache.DOMAIN.getOther() + ht.get(fileRealFromat);
				}
				if (service != null) {
					try {
						// The callback is called here directly. Any exception it throws is printed
						// and not passed on.
						service.service(null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
