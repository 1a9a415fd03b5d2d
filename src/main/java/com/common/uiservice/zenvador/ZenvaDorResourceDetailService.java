/*
 * Runs a resource detail screen: initUI loads the layout, wires click listeners and starts
 * ResourceDetailLoader, which fills the shared resourceEntity from the detail request and then
 * reads a config XML to build downloadPath. The loader's callback posts message 10000, so handle()
 * calls updateToView, which fills the views and then asks the server for the favourite state.
 * onClick routes the user's actions. Reading picks a viewer by resource type, and video first goes
 * through a quality dialog fed by getVedioPath. Downloading queues a FileDownLoader job, and
 * adding to a plan opens a plan ListDialog loaded by PlanDataLoader and saved by
 * SaveResourceAddToPlan. resourceEntity, downloadPath, ht and url0..url2 are written on background
 * threads and read on the UI thread.
 */
package com.common.uiservice.zenvador;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.base.entity.User;
import com.android.base.exception.DeviceException;
import com.android.base.utils.InfoUtils;
import com.android.base.utils.UIUtils;
import com.android.base.utils.UtilsLog;
import com.android.base.view.BaseActivity;
import com.android.common.communication.http.Parameters;
import com.android.common.db.DefaultDownDBService;
import com.android.common.exception.DataParseException;
import com.android.common.exception.HttpException;
import com.android.common.exception.HttpIOException;
import com.android.common.service.HttpService;
import com.common.adapter.AbstractDataLoader;
import com.common.adapter.Adapter;
import com.common.adapter.DataPublisher;
import com.common.adapter.PlanDataLoader;
import com.common.adapter.PlanListForResourcePublisher;
import com.common.cache.AppCache;
import com.common.cache.UserCache;
import com.common.entity.Data;
import com.common.entity.PlanData;
import com.common.entity.PlanEntity;
import com.common.entity.PlanType;
import com.common.entity.ResourceEntity;
import com.common.entity.ResourceType;
import com.common.entity.ResourcesChildTypeEntity;
import com.common.parser.XMLParser;
import com.common.service.Service;
import com.common.service.TokenFailureService;
import com.common.service.download.DownDBService;
import com.common.service.download.DownLoad;
import com.common.service.download.DownLoadInfo;
import com.common.service.download.FileDownLoader;
import com.common.uiservice.AbstractViewPagerUIService;
import com.common.uiservice.ResourceDetailService;
import com.common.uiservice.dialog.ListDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.norvenix.literary.activity.CommonUI;
import com.norvenix.literary.activity.DownloadManagerActivity;
import com.norvenix.literary.activity.MainActivity;
import com.norvenix.literary.activity.R;
import com.norvenix.literary.activity.RelateResultActivity;
import com.norvenix.literary.activity.reader.BookReaderActivity;
import com.norvenix.literary.activity.reader.KnowledgeActivity;
import com.norvenix.literary.activity.reader.MediaReaderActivity;
import com.norvenix.literary.activity.reader.S_BookHtmlActivity;
import com.norvenix.literary.activity.reader.VideoPlayerActivity;
import com.norvenix.literary.newfunction.activity.BookMainActivity;
import com.norvenix.literary.utils.SpUtil;
import com.norvenix.literary.widget.AsyncHttpRequest;
import com.norvenix.literary.widget.NetCallBack;
import com.norvenix.literary.widget.URLUtils;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class ZenvaDorResourceDetailService extends AbstractViewPagerUIService implements ResourceDetailService,View.OnClickListener{

	/**
	 * Log tag used by ResourceDetailLoader when it prints the fetched config XML.
	 */
	final String tag = getClass().getSimpleName();
	
	/**
	 * Maps the four related-search buttons to the resource type that onClick passes to
	 * relateSearch; a button routed to that case without an entry here yields null, and
	 * relateSearch would then fail on type.getValue().
	 */
	private static Map<Integer,ResourceType> ViewIdToResourceTyhpe = new HashMap<Integer, ResourceType>();
	static{
		ViewIdToResourceTyhpe.put(R.id.relative_map, ResourceType.KNOWLEDGE);
		ViewIdToResourceTyhpe.put(R.id.relative_video, ResourceType.VEDIO);
		ViewIdToResourceTyhpe.put(R.id.relative_book, ResourceType.BOOK);
		ViewIdToResourceTyhpe.put(R.id.relative_article, ResourceType.ARTICLE);
	}
	
	private static Map<String,Class<? extends Activity>>  ResourceTypeToActivity = new HashMap<String,Class<? extends Activity>>();
	private static Map<String,String>  resourceTypeToReadMethods = new HashMap<String,String>();
	static{
		resourceTypeToReadMethods.put("1", "1");
		resourceTypeToReadMethods.put("2", "2");
		resourceTypeToReadMethods.put("3", "3");
		resourceTypeToReadMethods.put("4", "4");
		resourceTypeToReadMethods.put("5", "5");
		resourceTypeToReadMethods.put("6", "6");
		resourceTypeToReadMethods.put("7", "6");
		resourceTypeToReadMethods.put("8", "7");
		
		ResourceTypeToActivity.put("1", MediaReaderActivity.class);
		ResourceTypeToActivity.put("2", VideoPlayerActivity.class);
		ResourceTypeToActivity.put("3", VideoPlayerActivity.class);
		ResourceTypeToActivity.put("4", VideoPlayerActivity.class);
		ResourceTypeToActivity.put("5", KnowledgeActivity.class);
		// The activity for key "6" depends on the device model, read once when the class loads;
		// readResource makes the same model check again when it chooses a reader.
		String model = android.os.Build.MODEL;
		if(model.toLowerCase().contains("eben")) {
			ResourceTypeToActivity.put("6", BookReaderActivity.class);
		} else {
			ResourceTypeToActivity.put("6", BookMainActivity.class);
		}
		ResourceTypeToActivity.put("7", KnowledgeActivity.class);
	}
	
	/**
	 * Same object as activity, cast once in initUI; the loaders use it as their context and
	 * several paths call finish() on it.
	 */
	private BaseActivity baseActivity;
	
	private ImageView thumbnail;
	private TextView title;
	private TextView author;
	private TextView publisher;
	private TextView detail;
	private TextView read;
	private TextView tdown;
	private TextView collection;
	
	private ResourceDetailLoader resourceDetailLoader;
	
	/**
	 * Shared by the loader thread, which fills it from the detail response, and the UI thread,
	 * which reads it on every click; initUI sets only the courseware id before loading starts.
	 */
	private ResourceEntity resourceEntity = new ResourceEntity();
	private PlanData planData = new PlanData();
	
	/**
	 * Full download URL, made from the AppCache "other" domain plus the path found in the config
	 * XML; while it is null the read button does nothing, and the download button reports a bad
	 * address through TextUtils.isEmpty.
	 */
	private String downloadPath;
	/**
	 * Favourite flag; isCollection() can set it to true, and changCollection() flips it only after
	 * a successful request.
	 */
	private boolean isCollection = false;
	/**
	 * Courseware id sent to the favourite endpoints; it is assigned in updateToView, so it is
	 * still null if favourite is toggled before the details arrive.
	 */
	private String requestid;
	
	DisplayImageOptions options;
	
	/**
	 * Both are created in showPlanListDialog; the addToPlan, planRow and refreshPlanList paths
	 * dereference them, so those paths assume the plan dialog has been opened first.
	 */
	ListDialog listDialog = null;
	PlanListForResourcePublisher planListForResourcePublisher = null;
	
	/**
	 * Quality table parsed by getVedioPath from the mp4 element of the resource config; it is
	 * written on that method's background thread.
	 */
	Hashtable<String,String> ht = null;
	
	/**
	 * Stream URLs for the dq, pq and gq attributes, which match list positions 0, 1 and 2 of the
	 * quality dialog; they are volatile because getVedioPath's thread writes them while the
	 * dialog's click handler reads them on the UI thread.
	 */
	volatile String url0 = null;
	volatile String url1 = null;
	volatile String url2 = null;
	TextView back;
	
	@Override
	public void initUI() {
		// The layout must be set before any findViewById call below, or every lookup returns null.
		activity.setContentView(R.layout.resource_detail);
		
		baseActivity = (BaseActivity) activity;
		
		ActionBar actionBar = activity.getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		// Whether the loaded layout contains R.id.isLarge decides between hiding the action bar
		// and showing the up arrow with the custom background.
		TextView isLarge = (TextView)activity.findViewById(R.id.isLarge);
		
		if(isLarge!=null) {
			actionBar.hide();
		} else {
			actionBar.setDisplayHomeAsUpEnabled(true);
			CommonUI.setActionBarBackground(activity);
		}
		
		Intent intent = activity.getIntent();
		
		// Requires a "ResourceId" extra; getExtras() returns null when the intent carries no
		// extras, and this line would then throw.
		String id = intent.getExtras().getString("ResourceId");
		resourceEntity.setCoursewareId(id);
		
		thumbnail = (ImageView)activity.findViewById(R.id.thumbnail);
		title = (TextView)activity.findViewById(com.pelteria.R.id.title);
		author = (TextView)activity.findViewById(R.id.author);
		publisher = (TextView)activity.findViewById(R.id.publisher);
		detail = (TextView)activity.findViewById(R.id.detail);
		read = (TextView)activity.findViewById(R.id.read);
		tdown = (TextView)activity.findViewById(R.id.download);
		collection = (TextView)activity.findViewById(R.id.collection);
		collection.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				changCollection();
			}
		});
		
		// Ids missing from a layout variant are skipped by the null check, but the thumbnail and
		// collection views are used without a check, so every layout must contain them.
		int[] ids = new int[]{R.id.read,R.id.addPlan,R.id.download,R.id.closeDetail,
				R.id.relative_map,R.id.relative_video,R.id.relative_book,
				R.id.relative_article};
		for (int i = 0; i < ids.length; i++) {
			TextView tv = (TextView)activity.findViewById(ids[i]);
			if(tv!=null){
				tv.setOnClickListener(this);
			}
		}
		thumbnail.setOnClickListener(this);
		
		// The callback is invoked from ResourceDetailLoader.run() once loading and config parsing
		// finish; the label change goes through runOnUiThread and the view update goes through the
		// handler, so neither touches views directly from the caller's thread.
		resourceDetailLoader = new ResourceDetailLoader(id, UserCache.userEntity,baseActivity,new Service() {
			
			@Override
			public Object service(Object object) throws Exception {
				if(downloadPath!=null){
					// A non-zero status from loadDownLoadInfoStatus means a job already exists for
					// this URL and user; onClick uses the same test for both the read and download
					// buttons.
					if(DefaultDownDBService.getInstance(activity).loadDownLoadInfoStatus(downloadPath, UserCache.userEntity.getUserName())!=0){
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								tdown.setText("已下载");
							}
						});
					}
				}
				
				// Message 10000 reaches handle(), which calls updateToView with this entity.
				UIUtils.sendMessage2Handler(handler,10000, resourceEntity);
				UIUtils.sendMessage2Handler(handler,4000);
				return null;
			}
		});
		// Codes 3000 before a load and 4000 in its callback bracket each request in this class;
		// handle() below does not act on either code.
		UIUtils.sendMessage2Handler(handler,3000);
		resourceDetailLoader.loader();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.imageloading).
			showImageForEmptyUri(R.drawable.imageloading).
			showImageOnFail(R.drawable.imageloading).
			cacheInMemory(true).
			cacheOnDisk(true).
			considerExifParams(true).
			displayer(new RoundedBitmapDisplayer(10)).
			build();
	}
	
	/**
	 * The current isCollection value picks the cancel or add endpoint, and libType is always "1".
	 * The flag and the label change only in onMySuccess, so a failed request shows a toast and
	 * leaves both as they were.
	 */
	protected void changCollection() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", requestid);
		params.put("libType", "1");
		String url = null;
		if(isCollection){
			url = URLUtils.create(R.string.cancleCollection, params);
		}else{
			url = URLUtils.create(R.string.addCollection, params);
		}
		
		AsyncHttpRequest.get(activity,url, new NetCallBack() {
		@Override
			public void onMyStart() {
			}
			@Override
			public void onMySuccess(String result) {
				if(isCollection){
					isCollection=false;
					Toast.makeText(activity, "取消收藏", Toast.LENGTH_SHORT).show();
					collection.setText("添加收藏");
				}else{
					isCollection=true;
					Toast.makeText(activity, "收藏成功", Toast.LENGTH_SHORT).show();
					collection.setText("已收藏");
				}
			}
			
			@Override
			public void onMyFailure(Throwable arg0) {
				Toast.makeText(activity, "收藏失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Asks the server whether this resource is a favourite, using requestid. An "isfavt" value of
	 * "1" sets the flag and the saved label; any other value shows the add label but does not
	 * reset the flag; a failed request changes nothing.
	 */
	private void isCollection() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", requestid);
		params.put("libType", "1");
		String url = URLUtils.create(R.string.isCollection, params);
		
		AsyncHttpRequest.get(activity,url, new NetCallBack() {
		@Override
			public void onMyStart() {
			}
			@Override
			public void onMySuccess(String result) {
				
				JSONObject jsonObject = (JSONObject) JSON.parse(result);
				String isco= jsonObject.getString("isfavt");
				if("1".equals(isco)){
					isCollection = true;
					collection.setText("已收藏");
				}else{
					collection.setText("添加收藏");
				}
			}
			
			@Override
			public void onMyFailure(Throwable arg0) {
			}
		});
	}

	@Override
	public void showMessage(String message) {
		UIUtils.popDialog(activity,message,"确定",null,new Service() {
			
			@Override
			public Object service(Object object) throws Exception {
				activity.finish();
				return null;
			}
		},null);
	}
	
	@Override
	public void showPromptForTokenTimeout() {
		Service serivce = new Service() {
			
			@Override
			public Object service(Object object) throws Exception {
				if(resourceDetailLoader!=null)
					resourceDetailLoader.loader();
				return null;
			}
		};

		showTokenTimeoutDialog(serivce);
	}
	/**
	 * 提示登录超时，确认后执行传入的服务以重新加载数据
	 */

	public void showTokenTimeoutDialog(Service serivce){
		new TokenFailureService(activity).notifyTokenFailure(com.android.base.R.string.sessionTimeout,serivce);
	}
	
	@Override
	public void updateToView(ResourceEntity resource) {
		ImageLoader.getInstance().displayImage(resource.imageUrl, thumbnail, options);
	
		title.setText(resource.title);
		if(resource.author == null || "null".equalsIgnoreCase(resource.author)){
			resource.author = "资源中心";
		}
		if(resource.producer == null || "null".equalsIgnoreCase(resource.producer)){
			resource.producer = "资源中心";
		}
		// The entity stores its type as a string, so the enum's numeric value is turned into a
		// string before comparing, for example 2 becomes "2".
		if(String.valueOf(ResourceType.VEDIO.getValue()).equals(resource.getType()) || 
				String.valueOf(ResourceType.MICVEDIO.getValue()).equals(resource.getType())){
			read.setText(R.string.resource_detail_btn_play_video);
		}
		author.setText("作者: " + resource.author);
		publisher.setText("出品人: " + resource.producer);
		if(resource.getInfo() != null){
			// The info field is rendered as HTML, so markup from the server shows as formatted
			// text.
			detail.setText(Html.fromHtml(resource.getInfo()));
		}
		requestid=resource.getCoursewareId();
		isCollection();
	}

	@Override
	public void onClick(View v) {	
		int viewId = v.getId();
		switch (viewId) {
		case R.id.read:
			// While downloadPath is null this button does nothing. If a download job exists, the
			// dialog offers local viewing, which loads the stored record and opens its file
			// through jumpViewPage, or online viewing through readResource.
			if(downloadPath!=null){
				if(DefaultDownDBService.getInstance(activity).loadDownLoadInfoStatus(downloadPath, UserCache.userEntity.getUserName())!=0){//已有相同的地址的下载任务
					UIUtils.popDialog(activity, "该文件已经在下载任务中,选择你要观看的类型?", "本地观看", "在线观看", new Service() {
						
						@Override
						public Object service(Object object) throws Exception {
							
							DownLoadInfo downLoadInfo = new DownLoadInfo();
							downLoadInfo.url = downloadPath;
							downLoadInfo.user = UserCache.userEntity.getUserName();
							DownLoadInfo down = DefaultDownDBService.getInstance(activity).loadDownLoadInfo(downLoadInfo);
							if(down != null){
								jumpViewPage(activity, down);
							}
							return null;
						}
					},new Service() {
						
						@Override
						public Object service(Object object) throws Exception {
							readResource();
							return null;
						}
					},-1);
				}else{
					readResource();
				}
			}
			
			break;
		case R.id.back:
			activity.finish();
			break;
		case R.id.addPlan:
			showPlanListDialog();
			break;
		case R.id.download:
			// Refuses an empty address and a URL this user has already queued; otherwise it queues
			// the job, relabels the clicked view and offers a jump to the download manager.
			if(TextUtils.isEmpty(downloadPath)){
				UIUtils.showMsg(activity, "该课件下载地址异常，无法下载");
			}else{
				if(DefaultDownDBService.getInstance(activity).loadDownLoadInfoStatus(downloadPath, UserCache.userEntity.getUserName())!=0){
					UIUtils.showMsg(activity, "该课件已下载，不能重复下载");
				}else{
					String localAddress = null;
					// The save folder is the app download path plus "/" plus the user id; if
					// getDownLoadPath throws, the job is still queued with a null save path.
					try {
						localAddress = new StringBuilder(String.valueOf(InfoUtils.getDownLoadPath(activity))).append("/").append(UserCache.userEntity.getUser_id()).toString();
					} catch (DeviceException e) {
						e.printStackTrace();
					}
					downloadResource(resourceEntity, downloadPath, localAddress,UserCache.userEntity.getUserName());
					Toast.makeText(activity, "已添加“"+resourceEntity.title+"”到下载列表中！",Toast.LENGTH_SHORT).show();
					// v is the download view itself, and it is relabelled as soon as the job is
					// queued, without waiting for the transfer.
					TextView home = (((TextView)v));
					home.setText("已下载");
					UIUtils.popDialog(activity, "已经放入下载任务中,立即去下载管理中查看吗?", "确定", "关闭", new Service() {
						
						@Override
						public Object service(Object object) throws Exception {
							Intent intent = new Intent();
							intent.setClass(activity, DownloadManagerActivity.class);
							activity.startActivity(intent);
							return null;
						}
					}, null, -1);
				}
			}
			break;
		case R.id.closeDetail:
			activity.finish();
			break;
		case R.id.relative_map:
		case R.id.relative_video:
		case R.id.relative_book:
		case R.id.relative_article:
			// The clicked button's id selects the resource type through the static map, and the
			// current title is used as the search text.
			relateSearch(ViewIdToResourceTyhpe.get(viewId),resourceEntity.title);
			break;
		case R.id.addToPlan:
			// With no plan selected, a visible empty-list label sends the user to main tab index 2
			// and closes this screen; otherwise the user is asked to choose a plan. With a plan
			// selected, the save callback posts 11, and showAddToPlanMessage then closes the
			// dialog.
			PlanEntity planEntity = planListForResourcePublisher.getPlan();
			if(planEntity==null){
				if(listDialog.noData.getVisibility() == View.VISIBLE){
					MainActivity.setTabIndex(2);
					activity.finish();
				}else{
					UIUtils.showMsg(activity, "请选择学习计划");
				}
			}else{
				Data data = new Data();
				SaveResourceAddToPlan save = new SaveResourceAddToPlan(UserCache.userEntity, planEntity, data, resourceEntity, baseActivity,new Service() {
					
					@Override
					public Object service(Object object) throws Exception {
						UIUtils.sendMessage2Handler(handler,11,"添加成功");
						// The source value set here is what readResource later stores in SpUtil
						// before opening a reader.
						resourceEntity.source="1";
						UIUtils.sendMessage2Handler(handler,4000);
						return null;
					}
				});
				UIUtils.sendMessage2Handler(handler,3000);
				save.loader();
			}
			break;
		case R.id.cancleAddToPlan:
			listDialog.close();
			break;
		case R.id.planRow:
		case R.id.planTitle:
		case R.id.planCheck:
			// Each plan row carries its PlanEntity as a tag under R.id.planRow; clicking the row,
			// its title or its check box replaces the single selected plan and redraws the list.
			PlanEntity plan = (PlanEntity)v.getTag(R.id.planRow);
			planListForResourcePublisher.setPlan(plan);
			refreshPlanList();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Opens a finished download only when its path is an existing regular file, for example
	 * savePath "/sd/down/7" and saveFileName "a.epub" give "/sd/down/7/a.epub". A minimal entity
	 * holding id, type, local path and title is built from the record.
	 */
	public void jumpViewPage(Context context,DownLoadInfo info){
		String path = new StringBuilder(String.valueOf(info.savePath)).append(File.separator).append(info.saveFileName).toString();
		System.out.println("path下载自自" + path);
		File f = new File(path);
		if (f != null && f.exists() && !f.isDirectory()) {
			ResourceEntity re = new ResourceEntity();
			re.setCoursewareId(info.coursewareId);
			re.setType(info.type);
			re.setLocalResourceUrl(new StringBuilder(String.valueOf(info.savePath)).append(File.separator).append(info.saveFileName).toString());
			re.setTitle(info.fileName);
			jumpViewPageBase(context,re);
		} else {
			UIUtils.showMsg((Activity)context, "下载文件不存在，请阅读其他课件");
		}
	}
	
	/**
	 * Integer.parseInt throws on a non-numeric type, and types other than knowledge, video,
	 * micro-video, book or article open nothing. Local .epub files are opened by path after the
	 * reading state is stored in SpUtil; other book or article files pass the whole entity as
	 * "cdata".
	 */
	private void jumpViewPageBase(Context context, ResourceEntity re) {
		Intent in = new Intent();
		if (ResourceType.KNOWLEDGE.getValue() == Integer.parseInt(re.getType())) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("resource", re);
			bundle.putString("from", "downfile");
			UIUtils.nextPage(context, KnowledgeActivity.class, bundle);
		} else if (ResourceType.VEDIO.getValue() == Integer.parseInt(re.getType()) || ResourceType.MICVEDIO.getValue() == Integer.parseInt(re.getType())) {
			// 播放视频
			in.putExtra("resourceUrl", re.localResourceUrl);
			in.putExtra("resource", re);
			in.putExtra("localvideo", "localvideo");
			context.startActivity(in.setClass(context, VideoPlayerActivity.class));
		} else if (ResourceType.BOOK.getValue() == Integer.parseInt(re.getType()) || ResourceType.ARTICLE.getValue() == Integer.parseInt(re.getType())) {
			if(re.getLocalResourceUrl() != null && re.getLocalResourceUrl().toLowerCase().endsWith(".epub")){
				SpUtil.put("iiid", re.getCoursewareId());
				SpUtil.put("source", re.getSource());
				// Position is stored as text with "_" appended, the same form readResource writes.
				SpUtil.put("position", re.getPosition()+"_");
				in.putExtra("path", re.getLocalResourceUrl());
				context.startActivity(in.setClass(context, BookMainActivity.class));
			}else{
				in.putExtra("cdata",re);
				context.startActivity(in.setClass(context, BookMainActivity.class));
			}
		}
	}
	
	
	/**
	 * A null type does nothing. Video starts the URL fetch and opens the quality dialog. Knowledge
	 * resolves its URL on a worker thread. All other types pick a reader by device model, store
	 * id, source and position in SpUtil, and close this screen.
	 */
	protected void readResource(){
		Bundle bundle = new Bundle();
		
		bundle.putSerializable("resource", resourceEntity);
		
		final String type = resourceEntity.getType();
		
		if(type != null){
			int resourceType = Integer.parseInt(type);
			
			if(ResourceType.VEDIO.getValue() == resourceType || ResourceType.MICVEDIO.getValue()== resourceType){
				// getVedioPath fills url0..url2 on a background thread while the quality dialog
				// opens at once; a pick whose URL is still null is ignored.
				getVedioPath(resourceEntity);
				showVideoLevelDialog();
			}
			else if (ResourceType.KNOWLEDGE.getValue() == resourceType){
				// The config fetch runs off the UI thread, and nextPage and finish are also called
				// from that worker thread; on a parse or IO error nothing opens and this screen
				// stays.
				new Thread(){
					public void run(){
						try {
							// The returned URL may be null when the entity has no resource URL or
							// the config has no usable json path, and it is passed on unchanged.
							String resourceUrl = loadPelteRiaUrl(resourceEntity);
							bundle.putString("resourceUrl", resourceUrl);
							System.out.println("知识地图"+resourceUrl);
							UIUtils.nextPage(activity, KnowledgeActivity.class, bundle);
							baseActivity.finish();
						} catch (XmlPullParserException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
			else {
				String model = android.os.Build.MODEL;
				if (model.toLowerCase().contains("eben")) {
					SpUtil.put("iiid", resourceEntity.getCoursewareId());
					SpUtil.put("source", resourceEntity.getSource());
					SpUtil.put("position", resourceEntity.getPosition()+"_");
					UIUtils.nextPage(activity, BookReaderActivity.class, bundle);
				} else {
					SpUtil.put("iiid", resourceEntity.getCoursewareId());
					SpUtil.put("source", resourceEntity.getSource());
					SpUtil.put("position", resourceEntity.getPosition()+"_");
					UIUtils.nextPage(activity, S_BookHtmlActivity.class, bundle);
				}
				baseActivity.finish();
			}
		}
		return;
	}
	
	@Override
	public void handle(Message msg) {
		// Dispatches handler messages: 5000 shows the token timeout prompt, 10000 fills the views,
		// 10 redraws the plan list, and 11 shows the add-to-plan result; any other code is
		// ignored.
		switch (msg.what) {
		case 5000:
			showPromptForTokenTimeout();
			break;
		case 10000:
			updateToView((ResourceEntity)msg.obj);
			break;
		case 10:
			refreshPlanList();
			break;
		case 11:
			showAddToPlanMessage((String) msg.obj);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a WAITING job with two threads, the current time and the resource's id, type, title
	 * and image, then initialises the FileDownLoader on a new thread; a failed init is only
	 * printed. The info object is returned before that thread runs.
	 */
	private DownLoadInfo downloadResource(ResourceEntity re,final String remoteAddress,final String localAddress,final String userName){
		final DownLoadInfo downLoadInfo = new DownLoadInfo();
		downLoadInfo.savePath=localAddress;
		downLoadInfo.status.set(DownLoad.WAITING.getValue());
		downLoadInfo.fileName=re.getTitle();
		downLoadInfo.threadNum=2;
		downLoadInfo.imageUrl=re.getImageUrl();
		downLoadInfo.url=remoteAddress;
		downLoadInfo.coursewareId = re.coursewareId;
		downLoadInfo.type = re.type;
		downLoadInfo.times = new Timestamp(System.currentTimeMillis());
		downLoadInfo.user = userName;
		final DownDBService downDBService = DefaultDownDBService.getInstance(activity);
		final FileDownLoader downLoader = new FileDownLoader(downLoadInfo, downDBService);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					downLoader.init();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				List<DownLoadInfo> list = downDBService.loadDownLoads(userName);
				list.add(0, downLoadInfo);
			}
		}).start();
		return downLoadInfo;
	}
	
	
	/**
	 * For each resource type, the two maps name the config XML element and the attribute that
	 * holds the file path. For example, video maps to element "mp4" and then to attribute "dq",
	 * and book maps to "book" and then to "epub".
	 */
	class ResourceDetailLoader extends  AbstractDataLoader{
		private Map<Integer,String> resourceType2ResourceFileType = new HashMap<Integer,String>();//资源类型到资源文件类型的映射  比如 视频到mp4
		private Map<String,String> resourceFileType2ResourceFormat = new HashMap<String,String>();//资源文件类型到格式的映射 mp4为key 它的格式在文档中配置dq低清  pq普清 gq高清
		private String resourceId;
		
		ResourceDetailLoader(String id,User user,BaseActivity activity,Service loadService){
			super(activity ,user,loadService);
			resourceId = id;
			resourceType2ResourceFileType.put(ResourceType.VEDIO.getValue(),"mp4");//视频默认从mp4文件中取dq属性
			resourceType2ResourceFileType.put(ResourceType.MICVEDIO.getValue(),"mp4");
			resourceType2ResourceFileType.put(ResourceType.BOOK.getValue(),"book");//电子书默认从book文件中取epub属性
			resourceType2ResourceFileType.put(ResourceType.ARTICLE.getValue(),"book");//文档默认从book文件中取epub属性
			resourceType2ResourceFileType.put(ResourceType.KNOWLEDGE.getValue(),"json");
			
			resourceFileType2ResourceFormat.put("mp4","dq");
			resourceFileType2ResourceFormat.put("book","epub");
			resourceFileType2ResourceFormat.put("book","epub");
			resourceFileType2ResourceFormat.put("json","json");
		}
		

		
		@Override
		public void run() {
			Map<String,String> para = new HashMap<String, String>();
			para.put("id",resourceId);
			
			String url = getUrl(R.string.loadResourceDetail);
			
			Parameters parameters = new Parameters(url, para);
			
			// The detail response is parsed into the shared resourceEntity, and the config step
			// runs only when load returns true; otherwise the callback is skipped and the views
			// are never filled.
			boolean isError = super.load(parameters, resourceEntity);
			if(isError){
				String resourceConfigUrl = resourceEntity.getResourceUrl();
				
				// parseInt throws on a non-numeric type; a type missing from the map gives a null
				// element and attribute name for the parser.
				int type = Integer.parseInt(resourceEntity.type);
				String fileType =  resourceType2ResourceFileType.get(type);
				String fileRealFromat = resourceFileType2ResourceFormat.get(fileType);
				
				//从配置文件中获取要下载的地址 比如'/12/0/12.epub'
				Hashtable<String,String> ht = null;
				// The config XML comes from the entity's resource URL. For example, an attribute
				// value "/12/0/12.epub" becomes downloadPath = DOMAIN.getOther() +
				// "/12/0/12.epub".
				String xml = super.load(resourceConfigUrl);
				Log.i(ZenvaDorResourceDetailService.this.tag, "xml = " + xml);
				try {
					ht = XMLParser.newInstance().parserXML2Map(xml,
							fileType, new String[] { fileRealFromat });
				} catch (XmlPullParserException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// If parsing throws, ht stays null and downloadPath keeps its previous value, but
				// the callback below still runs.
				if (ht != null) {
					downloadPath = new StringBuilder(
							String.valueOf(AppCache.DOMAIN.getOther()))
							.append(ht.get(fileRealFromat)).toString();
				}
				// service is the callback handed to the constructor, here the one defined in
				// initUI.
				if(service != null){
					try {
						service.service(null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
	}
	

	@Override
	public void showAddToPlanMessage(String string) {
		listDialog.close();
		UIUtils.showMsg(activity, string);
		
	}

	//打开一个学习计划选择对话框
	public void showPlanListDialog(){
		// The plan list is cleared first so the dialog starts empty. The two buttons and the rows
		// route clicks to this class's onClick. PlanDataLoader fills planData and posts 10, so
		// handle() redraws the list. loadMore starts that load.
		planData.plans.clear();

		int[] ids = new int[] { R.id.cancleAddToPlan, R.id.addToPlan };
		listDialog = new ListDialog(this, R.layout.resource_detail_plan_pop,ids,R.id.planList,activity);
		Adapter adapter = new Adapter<PlanEntity>(activity,planData.plans,-1,null);
		listDialog.setAdapter(adapter);
		listDialog.createDialog();
		listDialog.getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		PlanDataLoader planDataLoader = new PlanDataLoader(PlanType.Persion.getValue(), UserCache.userEntity, planData,new Service() {
			
			@Override
			public Object service(Object object) throws Exception {
				UIUtils.sendMessage2Handler(handler,10);
				UIUtils.sendMessage2Handler(handler,4000);
				return null;
			}
		},baseActivity);
		adapter.setDataLoader(planDataLoader);
		
		planListForResourcePublisher = new PlanListForResourcePublisher( R.layout.resource_detail_plan_pop_row,this,activity);
		adapter.setDataPublisher(planListForResourcePublisher);
		
		UIUtils.sendMessage2Handler(handler,3000);
		adapter.loadMore();
	}
	


	public void showVideoLevelDialog(){
		// The three labels keep the order dq, pq and gq, so a clicked position indexes url0..url2
		// directly. A click on a quality whose URL is still null, because it has not been fetched
		// yet or is absent from the config, is ignored and the dialog stays open.
		ListDialog levelDialog = new ListDialog(this, R.layout.video_level, null, R.id.videoLevelList, activity);
		List<String> level = new ArrayList<String>();
		level.add("低清视频");
		level.add("普清视频");
		level.add("高清视频");
		
		Adapter adapter = new Adapter<String>(activity,level,-1,null);
		levelDialog.setAdapter(adapter);
		levelDialog.createDialog();
		levelDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String[] urlArray = {url0,url1,url2};
				if(urlArray[position] == null){
					return;
				}
				final CheckBox box = (CheckBox) view.findViewById(R.id.planCheck);
				box.setChecked(true);
				box.setButtonDrawable(R.drawable.common_radio_focus);
				
				final int levelVideo = position;
				
				Bundle bundle = new Bundle();
				bundle.putSerializable("resource", resourceEntity);
				bundle.putInt("level", levelVideo);
				bundle.putString("resourceUrl", url0);
				// The player receives the chosen level together with the full URL array, taken as
				// one snapshot at click time.
				bundle.putStringArray("urlArray", urlArray);
				String type = resourceEntity.getType();
				int resourceType = Integer.parseInt(type);
				UIUtils.nextPage(activity, VideoPlayerActivity.class, bundle);
				baseActivity.finish();
				levelDialog.close();
				
			}
		});
		VideoLevelPublisher publisher = new VideoLevelPublisher();
		adapter.setDataPublisher(publisher);
	}
	
	@Override
    public void refreshPlanList(){
		if(planData.plans.isEmpty()){
			listDialog.noData.setVisibility(View.VISIBLE);
		}else{
			listDialog.noData.setVisibility(View.INVISIBLE);
		}
		listDialog.refresh();
	}
	
	//保存课件到学习计划
	class SaveResourceAddToPlan extends AbstractDataLoader{
		private final String tag = getClass().getName();
		
		private PlanEntity plan;
		private ResourceEntity resourceEntity;
		
		SaveResourceAddToPlan(User user,PlanEntity plan,Data data,ResourceEntity resourceEntity,BaseActivity activity,Service loadService){
			super(activity ,user,loadService);
			this.plan = plan;
			this.resourceEntity = resourceEntity;
			this.data = data;
		}
		
		
		@Override
		public void run() {
			Map<String,String> para = new HashMap<String, String>();
			para.put("courseIds", resourceEntity.coursewareId);
			para.put("planId", plan.getPlanId());
			
			String url = getUrl(R.string.saveResourceAddToPlan);
			
			Log.i(tag, "url = " + url);
			
			Parameters parameters = new Parameters(url, para);
			
			super.load(parameters, data);
		}
		
	}
	
	
	//跳到与我搜索
	private void relateSearch(ResourceType type,String title) {
		Intent in = new Intent();
		in.putExtra("id", resourceEntity.coursewareId);
		in.putExtra("type", String.valueOf(type.getValue()));
		in.putExtra("title", title);
		in.setClass(activity, RelateResultActivity.class);
		activity.startActivity(in);
	}
	
	
	/**
	 * Fills the quality dialog rows, reusing the plan row layout and a ViewHolder kept in the view
	 * tag. Each bind resets the check box to unchecked, so the check set in the click handler
	 * shows only until the row is bound again.
	 */
	class VideoLevelPublisher implements DataPublisher {
		@Override
		public View publishToView(int position, View view, Adapter adapter) {
			ViewHolder viewHolder = null;
			if (view == null) {
				view = LayoutInflater.from(activity).inflate(R.layout.resource_detail_plan_pop_row,null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) view.findViewById(R.id.planTitle);
				viewHolder.check = (CheckBox) view.findViewById(R.id.planCheck);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			viewHolder.check.setChecked(false);
			viewHolder.check.setButtonDrawable(R.drawable.common_radio_unfocus);
			viewHolder.title.setText((String) adapter.getItem(position));

			return view;
		}
		
		public class ViewHolder{
			public TextView title;
			public CheckBox check;
		}
	}
	
	@Override
	public boolean optionsActionsHandle(MenuItem item) {
		boolean rt = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			activity.onBackPressed();
			rt = true;
			break;
		}
		return rt;
	}
	
	/**
	 * Returns null when the entity has no resource URL, or when the config has no "json" attribute
	 * ending in "json". For example, "/5/map.json" becomes DOMAIN.getOther() + "/5/map.json". A
	 * failed fetch leaves xml null, and that null goes to the parser.
	 */
	public String loadPelteRiaUrl(ResourceEntity re) throws XmlPullParserException, IOException{
		String s = null;
		if(re.getResourceUrl()==null||"".equals(re.getResourceUrl())){

		}else{
			UtilsLog.e("re.getResourceUrl()=="+re.getResourceUrl());
			String xml = null;
			
			try {
				xml = HttpService.instance().loadNetWorkData(re.getResourceUrl());
			} catch (Exception e) {
				e.printStackTrace();
			} 
			UtilsLog.e("xml=="+xml);

			String[] endsWithCheck = new String[]{"json"};
			Hashtable<String,String> ht = XMLParser.newInstance().parserXML2Map(xml,"json",endsWithCheck);//通过传入的内容把指定的节点属性和属性值放在hashtable中
			if (ht.get("json") != null
					&& (ht.get("json").endsWith("json"))) {
				s = AppCache.DOMAIN.getOther() + ht.get("json");
			} else {
				s = null;
			}
		}
		return s;
	}
		
	//视频路径
	private void getVedioPath(final ResourceEntity entity){
		new Thread(){
			public void run(){
				try {
					// Android 4.0 and later (API level 14 and up) take the first branch.
					final int check = android.os.Build.VERSION.SDK_INT - android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH;
					if(check >= 0){
						UtilsLog.e("start");
						String xmlContent = HttpService.instance().loadNetWorkData(entity.getResourceUrl());
						UtilsLog.e("xmlContent=="+xmlContent);
						String[] endsWithCheck = new String[]{"dq","pq","gq"};
						ht = XMLParser.newInstance().parserXML2Map(xmlContent,"mp4",endsWithCheck);//通过传入的内容把指定的节点属性和属性值放在hashtable中
						
						String mp40 = ht.get("dq");
						if (mp40 == null || "".equals(mp40)) {
							
						} else {
							url0 = AppCache.DOMAIN.getM3u8()+mp40;
						}
						
						String mp41 = ht.get("pq");
						if (mp41 == null || "".equals(mp41)) {
							
						} else {
							url1 = AppCache.DOMAIN.getM3u8()+mp41;
						}
						
						String mp42 = ht.get("gq");
						if (mp42 == null || "".equals(mp42)) {
							
						} else {
							url2 = AppCache.DOMAIN.getM3u8()+mp42;
						}
						
					} else {
						// Below API 14 the table is parsed but no url field is set, so every pick
						// in the quality dialog is ignored.
						String xmlContent = HttpService.instance().loadNetWorkData(entity.getResourceUrl());
						String[] endsWithCheck = new String[]{"dq","pq","gq"};
						ht = XMLParser.newInstance().parserXML2Map(xmlContent,"mp4",endsWithCheck);//通过传入的内容把指定的节点属性和属性值放在hashtable中
					}
				} catch (Exception e) {
					UtilsLog.e("catch"+url0);
				}
				
			}
		}.start();
	}

	//观看视频记录id
	public void loadIdOfPlayHistory(final String cid,final String source,final String position){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String,String> para = new HashMap<String, String>();
				para.put("cid", cid);
				para.put("source",source);
				para.put("postion",position);
				
				String loadIdOfPlayHistoryUrl = UIUtils.getUrl(activity, R.string.loadIdOfPlayHistory);
				loadIdOfPlayHistoryUrl+="&token="+UserCache.userEntity.getToken();
				Parameters parameters = new Parameters(loadIdOfPlayHistoryUrl,para);
				
				ResourcesChildTypeEntity resourcesChildType = new ResourcesChildTypeEntity();
				try {
					HttpService.instance().loadNetWorkData(parameters, resourcesChildType, null);
				} catch (HttpException e) {
					e.printStackTrace();
				} catch (DataParseException e) {
					e.printStackTrace();
				} catch (HttpIOException e) {
					e.printStackTrace();
				}
				
				UtilsLog.e("提交播放历史的ID"+resourcesChildType.id);
				resourceEntity.setCoursewareId(resourcesChildType.id);
			}
		}).start();
		
	}
}
