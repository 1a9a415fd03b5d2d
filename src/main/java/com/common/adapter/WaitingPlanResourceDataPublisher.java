/*
 * Binds plan detail items to list rows for an adapter. publishToView inflates or reuses a row,
 * fills whichever optional text, image and button views the layout contains, and tags each
 * clickable view with the item so one click listener can find it. That listener is either the
 * caller's or this object, whose onClick reads the tag back and opens the resource detail screen
 * with the item's courseware id. A row button looks selected when its row index is in the app-wide
 * AppInit.position_list, and an optional callback runs after the default binding.
 */
package com.common.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.base.utils.UIUtils;
import com.android.base.utils.UtilsLog;
import com.common.entity.PlanDetailEntity;
import com.common.entity.ResourceEntity;
import com.common.entity.ResourceType;
import com.common.utils.GeneralEntry;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.norvenix.literary.activity.AppInit;
import com.norvenix.literary.activity.R;
import com.norvenix.literary.activity.ResourceDetailActivity;
import com.norvenix.literary.activity.service.AnimateFirstDisplayListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WaitingPlanResourceDataPublisher implements DataPublisher, OnClickListener {
	/**
	 * These constants repeat the ids used as tag keys in publishToView, so a listener can read the
	 * row index (position), the bound item (resource) and the button's selected flag
	 * (rowbuttonflag) from a clicked view.
	 */
	public static final int position = R.id.author;
	public static final int resource = com.pelteria.R.id.title;
	public static final int rowbuttonflag = R.id.rowbutton;
	/**
	 * Maps a resource type value, as a string, to the string resource shown as its type label; the
	 * two video types share one label, and BOOK and RICH_MEDIA_LIB share another.
	 */
	private static Map<String, Integer> resourceTypeEn2Cn = new HashMap<String, Integer>();
	static {
		resourceTypeEn2Cn.put(String.valueOf(ResourceType.KNOWLEDGE.getValue()),
				R.string.search_type_knowledge);
		resourceTypeEn2Cn.put(String.valueOf(ResourceType.VEDIO.getValue()),
				R.string.search_type_video);
		resourceTypeEn2Cn.put(String.valueOf(ResourceType.MICVEDIO.getValue()),
				R.string.search_type_video);
		resourceTypeEn2Cn.put(String.valueOf(ResourceType.BOOK.getValue()),
				R.string.search_type_book);
		resourceTypeEn2Cn.put(String.valueOf(ResourceType.ARTICLE.getValue()),
				R.string.search_type_article);
		resourceTypeEn2Cn.put(String.valueOf(ResourceType.RICH_MEDIA_LIB.getValue()),
				R.string.search_type_book);
	}

	private final String tag = getClass().getName();
	private Activity activity;
	private DataPublishCallBack dataPublishCallBack;
	private Integer rowLayoutId;
	private int prefixResourceId;
	private OnClickListener clickListener;
	/**
	 * Holds the row indexes shown as selected; each bind of a row button replaces it with
	 * AppInit.position_list.
	 */
	private List<Integer> redList = new ArrayList<Integer>();

	/**
	 * True by default: a title that fits on one line is centered, a longer one is left aligned.
	 */
	private boolean isCenterOnlyOneRowTitle = true;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	DisplayImageOptions options;

	/**
	 * Leaves rowLayoutId null, so publishToView binds nothing for an object built this way and
	 * returns the passed row as it is.
	 */
	public WaitingPlanResourceDataPublisher(Activity activity) {
		this.activity = activity;

		// The same placeholder shows while loading, for an empty URI and on failure; images are
		// cached in memory and on disk and drawn with a corner radius of 20.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.imageloading)
				.showImageForEmptyUri(R.drawable.imageloading)
				.showImageOnFail(R.drawable.imageloading)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
	}

	public WaitingPlanResourceDataPublisher(Integer rowLayoutId,
			Activity activity, OnClickListener clickListener,
			boolean isCenterOnlyOneRowTitle) {
		this.rowLayoutId = rowLayoutId;
		this.activity = activity;
		// With no listener given, this object handles the clicks itself, so tapping a bound view
		// opens the resource detail screen.
		if (clickListener == null) {
			this.clickListener = this;
		} else {
			this.clickListener = clickListener;
		}
		this.isCenterOnlyOneRowTitle = isCenterOnlyOneRowTitle;

		// Same options as the first constructor, but with a corner radius of 5.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.imageloading)
				.showImageForEmptyUri(R.drawable.imageloading)
				.showImageOnFail(R.drawable.imageloading)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(5)).build();
	}

	/**
	 * Stores the listener as given, with no fallback to this object, so a null listener leaves the
	 * bound views without a click handler.
	 */
	public WaitingPlanResourceDataPublisher(Integer rowLayoutId,
			Integer firstRowLayoutId, Activity activity,
			OnClickListener clickListener) {
		this.rowLayoutId = rowLayoutId;
		this.activity = activity;
		this.clickListener = clickListener;
	}

	@Override
	public View publishToView(int position, View rowView, Adapter adapter) {
		// Without a row layout nothing is inflated, and the passed row is returned unchanged,
		// possibly null.
		if (rowLayoutId != null) {
			// An empty adapter is asked to load more before the item is read.
			if (adapter.getCount() == 0) {
				adapter.loadMore();
			}
			ViewHolder hodler;
			// A new row looks up each child view once and keeps them in a ViewHolder under the
			// view's default tag, and a recycled row reuses that holder. A child the layout lacks
			// stays null, so each field is checked before use below.
			if (rowView == null) {
				LayoutInflater inflater = activity.getLayoutInflater();
				hodler = new ViewHolder();
				rowView = inflater.inflate(rowLayoutId, null);
				rowView.setTag(hodler);
				hodler.prefix = (TextView) rowView.findViewById(R.id.prefix);
				hodler.number = (TextView) rowView.findViewById(R.id.number);
				hodler.thumbnail = (ImageView) rowView
						.findViewById(R.id.thumbnail);
				hodler.title = (TextView) rowView.findViewById(com.pelteria.R.id.title);
				hodler.author = (TextView) rowView.findViewById(R.id.author);
				hodler.type = (TextView) rowView.findViewById(R.id.type);
				hodler.status = (TextView) rowView.findViewById(R.id.status);
				hodler.schedule = (TextView) rowView.findViewById(R.id.schedule);
				hodler.relatePercent = (TextView) rowView
						.findViewById(R.id.relatePercent);
				hodler.publisher = (TextView) rowView
						.findViewById(R.id.publisher);
				hodler.other = (TextView) rowView.findViewById(R.id.other);
				hodler.other2 = (TextView) rowView.findViewById(R.id.other2);
				hodler.rowButton = (TextView) rowView.findViewById(R.id.rowbutton);
			} else {
				hodler = (ViewHolder) rowView.getTag();
			}
			// The adapter's items are cast to PlanDetailEntity.
			PlanDetailEntity entity = (PlanDetailEntity) adapter
					.getItem(position);

			if (hodler.number != null) {
				// Shows a one-based number: position 0 reads 1.
				hodler.number.setText(String.valueOf(position + 1));
			}
			if (hodler.title != null) {
				hodler.title.setText(entity.title);
				hodler.title.setOnClickListener(clickListener);
				// Every clickable view carries the item under the key com.pelteria.R.id.title, and
				// onClick reads it back from there.
				hodler.title.setTag(com.pelteria.R.id.title, entity);
				// Both gravities are set each time because a recycled row keeps the gravity left
				// by the item it showed before.
				if (isCenterOnlyOneRowTitle) {
					if (hodler.title.getLineCount() == 1) {
						hodler.title.setGravity(Gravity.CENTER_HORIZONTAL);
					} else {
						hodler.title.setGravity(Gravity.LEFT);
					}
				} else {
					hodler.title.setGravity(Gravity.LEFT);
				}

			}
			if (hodler.prefix != null) {
				hodler.prefix.setBackgroundResource(prefixResourceId);
			}

			if (hodler.author != null) {
				// A missing author, or the text null in any case, is replaced with a fixed default
				// that is written back into the item itself before display.
				if (null == entity.author
						|| "null".equalsIgnoreCase(entity.author)) {
					entity.author = "资源中心";
				}
				hodler.author.setText("作者: " + entity.author);
				hodler.author.setOnClickListener(clickListener);
				hodler.author.setTag(com.pelteria.R.id.title, entity);

			}
			if (hodler.type != null) {
				// 资源Type转换
				Integer resourceTypeNumber = resourceTypeEn2Cn.get(entity.type);
				// A type equal to ResourceType.BOOK's value gets the book label; an unknown or
				// null type looks up nothing and shows an empty string after the prefix.
				String string2 = resourceTypeNumber == null ? "" : activity.getResources().getString(
						resourceTypeNumber);
				hodler.type.setText("类型: " + string2);
				hodler.type.setOnClickListener(clickListener);
				hodler.type.setTag(com.pelteria.R.id.title, entity);

			}
			if (hodler.status != null) {
				hodler.status.setText("学时: " + entity.score);
				hodler.status.setOnClickListener(clickListener);
				hodler.status.setTag(com.pelteria.R.id.title, entity);
			}

			if (hodler.thumbnail != null) {
				// Loads entity.imageUrl into the thumbnail with the options built in the
				// constructor, and the listener is told as the load progresses.
				ImageLoader.getInstance().displayImage(entity.imageUrl, hodler.thumbnail,
						options, animateFirstListener);
			}

			// other and other2 get no text here, only the listener and the item tag.
			if (hodler.other != null) {
				hodler.other.setOnClickListener(clickListener);
				hodler.other.setTag(com.pelteria.R.id.title, entity);
			}
			if (hodler.other2 != null) {
				hodler.other2.setOnClickListener(clickListener);
				hodler.other2.setTag(com.pelteria.R.id.title, entity);
			}
			if (hodler.rowButton != null) {
				// Selection is read from the shared AppInit.position_list on every bind. With a
				// list [0, 2], row 2 gets the selected background and the flag true, and row 1
				// gets the unselected one and false. A null list marks every row unselected.
				redList = AppInit.position_list;
				if(redList!=null){
					if(redList.contains(position)){
						hodler.rowButton.setBackgroundResource(R.drawable.common_button_bg_selected);
						hodler.rowButton.setTag(R.id.rowbutton, true);
					}else{
						hodler.rowButton.setBackgroundResource(R.drawable.common_button_bg_unselected);
						hodler.rowButton.setTag(R.id.rowbutton, false);
					}
				}else{
					hodler.rowButton.setBackgroundResource(R.drawable.common_button_bg_unselected);
					hodler.rowButton.setTag(R.id.rowbutton, false);
				}
				
				// The row index goes under R.id.author so a listener can tell which row's button
				// was tapped.
				hodler.rowButton.setTag(R.id.author, position);
				hodler.rowButton.setOnClickListener(clickListener);
				hodler.rowButton.setTag(com.pelteria.R.id.title, entity);
			}

			// Runs after all the default binding, so the callback can override what was set; it
			// receives the holder, the row index and the adapter.
			if (dataPublishCallBack != null) {
				dataPublishCallBack.callBack(hodler, position, adapter);
			}

			// The whole row also carries the item under the same key, next to the holder kept
			// under the default tag.
			rowView.setTag(com.pelteria.R.id.title, entity);
		}
		return rowView;
	}

	/**
	 * Background drawable for the prefix view, applied on each bind; it is 0 until set.
	 */
	public void setPrefixResourceId(int prefixResourceId) {
		this.prefixResourceId = prefixResourceId;
	}

	public void setDataPublishCallBack(DataPublishCallBack dataPublishCallBack) {
		this.dataPublishCallBack = dataPublishCallBack;
	}

	public OnClickListener getClickListener() {
		return clickListener;
	}

	public void setClickListener(OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onClick(View paramView) {
		// Reads the item that publishToView stored under this key, logs a ResourceId entry holding
		// its courseware id, and passes that entry to the detail screen.
		ResourceEntity entity = (ResourceEntity) paramView.getTag(com.pelteria.R.id.title);
		Map.Entry<String, String> resourceEntity = new GeneralEntry<String, String>("ResourceId",
				entity.getCoursewareId());
		UtilsLog.e(resourceEntity.toString());
		UIUtils.nextPage(this.activity, ResourceDetailActivity.class, resourceEntity);

	}
}
