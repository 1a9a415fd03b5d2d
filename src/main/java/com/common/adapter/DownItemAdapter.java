/*
 * Shows the current user's saved downloads as list rows, lets the user pause, resume, retry,
 * delete or open each one, and re-sorts the list by type or by id. The constructor loads the
 * records from DefaultDownDBService for UserCache.userEntity, so that user must be set before
 * construction. getView builds one row per position, keeps it in viewCache, and records its
 * ViewHolder in views under the download id. service(Object) later uses that map to refresh one
 * row when a progress Intent arrives. Clicks come back to onClick, which changes the DownLoadInfo
 * status, repaints the row and writes the record back through downDBService.
 */
package com.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.base.utils.UIUtils;
import com.android.common.db.DefaultDownDBService;
import com.common.cache.UserCache;
import com.common.entity.ResourceEntity;
import com.common.entity.ResourceType;
import com.common.service.Service;
import com.common.service.download.DownDBService;
import com.common.service.download.DownLoad;
import com.common.service.download.DownLoadInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.norvenix.literary.activity.R;
import com.norvenix.literary.activity.reader.KnowledgeActivity;
import com.norvenix.literary.activity.reader.S_E_EPUBActivity;
import com.norvenix.literary.activity.reader.VideoPlayerActivity;
import com.norvenix.literary.utils.SpUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class DownItemAdapter extends BaseAdapter implements View.OnClickListener, Service {
	 
	private final String tag = getClass().getName(); 
	private boolean isEditing = false;
	private Activity mActivity;
	private LayoutInflater in;
	private List<DownLoadInfo> infos;
	/**
	 * Row views keyed by list position rather than recycled through convertView, so each position
	 * keeps its own inflated row for the adapter's lifetime.
	 */
	private SparseArray<View> viewCache;
    private DownDBService downDBService;  
    /**
     * Maps a download id to the holder last bound to it; filled in getView and read by
     * service(Object) to find the row to refresh.
     */
    private Map<Long, ViewHolder> views = new HashMap<Long, ViewHolder>();
    private DownLoadSortComparator type = new DownLoadSortComparator(Sort.TYPE);
    private DownLoadSortComparator time = new DownLoadSortComparator(Sort.TIME);
    /**
     * Default path read by loadPelteRiaUrl; it is static, so a call that supplies a local URL
     * replaces it for every instance.
     */
    public static String XMLFILENAME = "test.json";
    /**
     * Maps a status value to the label shown in txt_state, with one entry per DownLoad constant.
     */
    public static Map<Integer, String> status = new HashMap<Integer, String>();
    static{
    	status.put(DownLoad.WAITING.getValue(), "等待下载中");
    	status.put(DownLoad.PAUSE.getValue(), "暂停下载");
    	status.put(DownLoad.ING.getValue(), "正在下载中");
    	status.put(DownLoad.FINISH.getValue(), "下载完成");
    	status.put(DownLoad.FAILURE.getValue(), "下载失败");
    }
	public DownItemAdapter(Activity context) {
		mActivity             = context;
        in                    = LayoutInflater.from(mActivity);
        infos                 = new ArrayList<DownLoadInfo>();
        viewCache   = new SparseArray<View>();
        downDBService = DefaultDownDBService.getInstance(context);
        infos = downDBService.loadDownLoads(UserCache.userEntity.getUserName());
        options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.imageloading) //设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.imageloading)//设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.imageloading)  //设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)//设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
		.considerExifParams(true)  //是否考虑JPEG图像EXIF参数（旋转，翻转）
		.displayer(new RoundedBitmapDisplayer(10))//是否设置为圆角，弧度为多少
		.build();//构建完成
	}

 

	/**
	 * Each view's tag must hold what its case casts to. The action button and delete carry the
	 * ViewHolder, while the icon and read views carry the DownLoadInfo, as set in getView and
	 * setTextForDownLoadStatus.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action:
			ViewHolder vh = (ViewHolder) v.getTag();
			DownLoadInfo downLoadInfo = vh.downLoadInfo;
			if(downLoadInfo != null){
				// Failed or paused goes back to WAITING, and the button then offers pause. Waiting
				// or running goes to PAUSE, and the button then offers continue. FINISH matches
				// neither branch but is still written back below.
				if(downLoadInfo.status.get()==DownLoad.FAILURE.getValue() || downLoadInfo.status.get()==DownLoad.PAUSE.getValue()){
					downLoadInfo.status.set(DownLoad.WAITING.getValue());
					vh.txt_state.setText(status.get(downLoadInfo.status.get()));
					vh.action.setText("暂停");
				}else if(downLoadInfo.status.get()==DownLoad.WAITING.getValue() || downLoadInfo.status.get()==DownLoad.ING.getValue()){
					downLoadInfo.status.set(DownLoad.PAUSE.getValue());
					vh.txt_state.setText(status.get(downLoadInfo.status.get()));
					vh.action.setText("继续");
				}
				// Persists the changed status through the DB service; the two extra arguments are
				// passed as null.
				downDBService.updateDownloadInfo(downLoadInfo, null,null);
			}
			break;
		case R.id.downloadmanager_item_icon:
		case R.id.read:
			DownLoadInfo info = (DownLoadInfo) v.getTag();
			if(info != null){
				jumpViewPage(mActivity, info);
			}
			break;
		case R.id.delete:
			vh = (ViewHolder) v.getTag(); 
			final DownLoadInfo dli = vh.downLoadInfo;
			if(dli != null){
				// Deletion runs only from the confirm callback. The record is removed from the
				// database, then from the in-memory list, and notifyDataSetChanged redraws the
				// rows.
				UIUtils.popDialog(mActivity,"是否真的删除这个资源吗？\n删除后将无法恢复!!", "删除", "不删除", new Service(){
					@Override
					public Object service(Object object) {
						downDBService.deleteDownloadInfo(dli);
						infos.remove(dli);
						notifyDataSetChanged();
						return null;
					}
				}, null, -1);
			}
			break;
		}
    }
	/**
	 * Builds the full path from savePath and saveFileName and shows a message if the file is
	 * missing or is a directory. Otherwise it copies the id, type, path and title into a
	 * ResourceEntity for dispatch. context must be an Activity, because it is cast for the
	 * message.
	 */
	public void jumpViewPage(Context context,DownLoadInfo info){
		String path = info.savePath + File.separator + info.saveFileName;
		File f = new File(path);
		if(f== null || !f.exists() || f.isDirectory()){
			UIUtils.showMsg((Activity) context, "下载文件不存在，请阅读其他课件");
			return;
		}
		ResourceEntity re = new ResourceEntity();
		re.setCoursewareId(info.coursewareId);
		re.setType(info.type);
		re.setLocalResourceUrl(info.savePath + File.separator + info.saveFileName);
		re.setTitle(info.fileName);
		jumpViewPageBase(context, re);
	}
	@SuppressWarnings("unused")
	private void jumpViewPageBase(Context context,ResourceEntity re) {
		Intent in = new Intent();
		// re.getType() must parse as an integer, or NumberFormatException is thrown here.
		// Knowledge items open through UIUtils.nextPage with the entity in a Bundle and "from" set
		// to "downfile".
		if(ResourceType.KNOWLEDGE.getValue() == Integer.parseInt(re.getType())){
			Bundle bundle = new Bundle();
	        bundle.putSerializable("resource", re);
	        bundle.putString("from", "downfile");
	        UIUtils.nextPage(context, KnowledgeActivity.class, bundle);
		}else if(ResourceType.VEDIO.getValue() == Integer.parseInt(re.getType()) || ResourceType.MICVEDIO.getValue() == Integer.parseInt(re.getType())){
			in.putExtra("resourceUrl", re.localResourceUrl);
			in.putExtra("resource", re);
			in.putExtra("localvideo", "localvideo");
			context.startActivity(in.setClass(context, VideoPlayerActivity.class));
		}else if(ResourceType.BOOK.getValue() == Integer.parseInt(re.getType()) || ResourceType.ARTICLE.getValue() == Integer.parseInt(re.getType())){
			// Only a path ending in .epub, checked case-insensitively, opens the EPUB reader.
			// Before that, the id, source and position are stored through SpUtil, with "_"
			// appended to the position.
			if (re.getLocalResourceUrl() != null&&re.getLocalResourceUrl().toLowerCase().endsWith(".epub")) {
				SpUtil.put("iiid",re.getCoursewareId());
				SpUtil.put("source",re.getSource());
				SpUtil.put("position",re.getPosition()+"_");
				in.putExtra("path",re.getLocalResourceUrl());
				context.startActivity(in.setClass(context, S_E_EPUBActivity.class));
			} else {
				in.putExtra("cdata",re);			}
		}
		
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown.
		return infos == null ? 0 : infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos == null ? null : infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
 
	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
	   
	    // The row comes from viewCache by position and ignores the recycled view in v. It is
	    // inflated and wired only the first time that position is drawn.
	    View convertView = viewCache.get(position);
	    final DownLoadInfo downLoadInfo = infos.get(position);
	    if (convertView == null) {
	        convertView = in.inflate(R.layout.downloadmanager_item, null); 
	        ViewHolder vh = new ViewHolder();
	        vh.txt_name = (TextView) convertView.findViewById(R.id.download_name);
	        vh.txt_state = (TextView) convertView.findViewById(R.id.download_status);
	        vh.txt_progress = (TextView) convertView.findViewById(R.id.download_progress);
	        vh.action = (TextView) convertView.findViewById(R.id.action);
	        // action and delete send their clicks to this adapter. action's tag is set per status
	        // later, while delete's tag is the holder itself.
	        vh.action.setOnClickListener(this);
	        vh.icon= (ImageView) convertView.findViewById(R.id.downloadmanager_item_icon);
	        vh.read = (TextView) convertView.findViewById(R.id.read);
	        vh.delete = (TextView) convertView.findViewById(R.id.delete);
	        vh.delete.setOnClickListener(this);
	        vh.delete.setTag(vh);
	        viewCache.put(position, convertView);
	        convertView.setTag(vh);
	    }   
	 
	    ViewHolder vh = (ViewHolder) convertView.getTag(); 
	    vh.downLoadInfo = downLoadInfo;
	    // The latest binding wins: if a holder is rebound to another download, the id map points
	    // that download at this row.
	    views.put(downLoadInfo.id, vh);
	    
	    vh.txt_name.setText(downLoadInfo.fileName);
	    // Centres the name when it fits on one line; getLineCount reflects the last layout pass.
	    if(vh.txt_name.getLineCount()==1)
	    	 vh.txt_name.setGravity(Gravity.CENTER_HORIZONTAL);
	    vh.txt_progress.setText(downLoadInfo.getPercentage() + "%");
	    vh.txt_progress.setTextColor(0xff00ff00);
	    
	    // Edit mode swaps the action button for the delete button; setEdit switches it.
	    if(isEditing){
	    	vh.action.setVisibility(View.INVISIBLE);
	    	vh.delete.setVisibility(View.VISIBLE);
	    }else{
	    	vh.delete.setVisibility(View.INVISIBLE);
	    	vh.action.setVisibility(View.VISIBLE);
	    }
	    setTextForDownLoadStatus(vh, downLoadInfo);
	    requestImage(vh.icon,downLoadInfo.imageUrl);
    	// Clears any row-level click so that only the inner views respond.
    	convertView.setOnClickListener(null);

	    return convertView;
	}
	private void setTextForDownLoadStatus(ViewHolder vh,DownLoadInfo downLoadInfo){
		// Status values are taken as 1-based: value n selects DownLoad.values()[n-1], so value 1
		// picks the first constant. A value of 0, or one above the constant count, throws
		// ArrayIndexOutOfBoundsException.
		DownLoad dl = DownLoad.values()[downLoadInfo.status.get()-1];
	    // The read and icon views are cleared on each bind because the row may previously have
	    // shown a finished download; only the FINISH case sets them again.
	    vh.read.setOnClickListener(null);
	    vh.read.setTag(null);
	    vh.read.setText("");
	    vh.icon.setOnClickListener(null);
	    vh.icon.setTag(null);
	    switch(dl){
	    case WAITING:
		case ING:
	    	vh.action.setTextColor(0xffff0000);
	    	vh.action.setText("暂停");
	    	vh.action.setTag(vh);
	    	break;
	    case PAUSE:
	    	vh.action.setTextColor(0xffff0000);
	    	vh.action.setText("继续");
	    	vh.action.setTag(vh);
	    	break;
	    case FINISH:
	    	vh.read.setTextColor(0xff0000ff);
	    	vh.read.setOnClickListener(this);
	    	vh.read.setText("观看");
	    	vh.read.setTag(downLoadInfo);
	        vh.icon.setTag(downLoadInfo);
	        vh.icon.setOnClickListener(this);
	    	
	    	// A finished download hides the action button, even outside edit mode where getView
	    	// has just made it visible.
	    	vh.action.setVisibility(View.INVISIBLE);
	    	break;
	    case FAILURE:
	    	vh.action.setTextColor(0xffff0000);
	    	vh.action.setText("重试");
	    	vh.action.setTag(vh);
	    	break;
	    }
	    
	    vh.txt_state.setText(status.get(downLoadInfo.status.get()));
	}
	 	private void requestImage(ImageView image,String url){
		 // Calls ImageLoader when the icon has no tag under the icon id, or when that tag differs
		 // from url. When the tag is set, equals is called on url, so url must not be null.
		 if(image.getTag(R.id.downloadmanager_item_icon) == null || (!url.equals((String)image.getTag(R.id.downloadmanager_item_icon)))){
			 ImageLoader.getInstance().displayImage(url, image,options);
		 }
	 }

	
	/**
	 * Redraws only when the mode actually changes.
	 */
	public void setEdit(boolean isEdit){
		if(isEditing != isEdit){
			isEditing = isEdit;
			notifyDataSetChanged();
		}
		
	}

	/**
	 * sort is a radio button id; any other id keeps the order unchanged but still refreshes the
	 * list.
	 */
	public void changeSort(int sort) {
		switch(sort){
		case R.id.radio_type:
			 Collections.sort(infos,type);
			break;
		case R.id.radio_time:
			 Collections.sort(infos,time);
			break;
		}
		notifyDataSetChanged();
	}

 
	@Override
	public Object service(Object object) {
		Intent i = (Intent)object;
		Long id = i.getBundleExtra("downLoad").getLong("id");
		Log.i(tag, "service id = " + id);
		ViewHolder vh = views.get(id);
		if(vh != null){
			vh.txt_progress.setText(vh.downLoadInfo.getPercentage() + "%");
			setTextForDownLoadStatus(vh,vh.downLoadInfo);
		}
		return null;
	}
	  /**
	   * Both orders are descending.
	   */
	  class DownLoadSortComparator implements Comparator<DownLoadInfo>{ 
		   
		  Sort sort;
		    DownLoadSortComparator( Sort sort){
		    	this.sort = sort;
		    }
			@Override
			public int compare(DownLoadInfo o1, DownLoadInfo o2) {
				int i = 0;
				switch(sort){
				case TIME:
					// Puts larger ids first: ids 5 and 9 give 9 - 5 = 4, so 9 comes before 5. The
					// long difference is cast to int, which keeps the order only while ids differ
					// by less than the int range.
					i = (int) (o2.id - o1.id);
					break;
				case TYPE:
					// Parses both types as integers and puts the higher type first; for example,
					// types "3" and "1" put 3 ahead.
					i = Integer.parseInt(o2.type) - Integer.parseInt(o1.type);
					break;
					default: break;
				}
				return i;
			}  
	    	
	    }
	  enum Sort{
		  TIME,
		  TYPE
	  }
	/**
	 * Holds a row's views plus the DownLoadInfo it currently shows, which onClick and service read
	 * back.
	 */
	class ViewHolder{
		 
	    public TextView txt_name;
	    public TextView txt_state;
	    public TextView txt_progress;
	    public TextView action;
	    public TextView read;
	    public TextView delete;
	    public TextView del;
	    public Button btn_del;
	    public ImageView icon;
	    
	    public DownLoadInfo downLoadInfo;
	}
	
	  
	 DisplayImageOptions options ;
	/**
	 * Uses the resource's local path as the file to read, or keeps the previous XMLFILENAME if
	 * there is none. Only a path ending in .json is read, and its whole content is returned as a
	 * String in the platform charset; any other path returns null.
	 */
	public String loadPelteRiaUrl(ResourceEntity re) throws XmlPullParserException, IOException {
		if(re.getLocalResourceUrl() != null)
			XMLFILENAME = re.getLocalResourceUrl();
		if(XMLFILENAME.endsWith(".json")){
			re = new ResourceEntity();

			InputStream is = new FileInputStream(XMLFILENAME);
			int count = 0;
			// ask the stream how many bytes it can read; an empty file gives 0
			 if (count == 0) {
               count = is.available();  
            }
            // The buffer is sized from available(), so the read covers only what the stream
            // reports. A 0-byte file skips the loop and returns an empty string.
            byte [] b =new byte[count];
             int readCount = 0;  
             while (readCount < count) {
                // read may return fewer bytes than asked, so the loop keeps filling from the
                // offset reached so far.
                readCount += is.read(b, readCount, count - readCount);
            }
             StringBuffer sb = new StringBuffer();
             sb.append(new String(b, 0, readCount));
			return sb.toString();
		}
		return null;
	}
	
}
