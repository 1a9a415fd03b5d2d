/*
 * Binds `ResourceEntity` items from an `Adapter` into list rows. The row layout is inflated once,
 * and its child views are cached in a `ViewHolder` stored as the row's plain tag. Each child that
 * the layout contains gets text from the entity and the current click listener. It also gets the
 * entity under the keyed tag `com.pelteria.R.id.title`, so any clicked child or row can find its
 * item. When a constructor that checks for null receives no listener, the publisher handles clicks
 * itself and opens `ResourceDetailActivity` with the item's courseware id. An optional callback
 * sees each filled holder last, and thumbnails load through `ImageLoader` with the shared display
 * options.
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
import com.common.entity.ResourceEntity;
import com.common.entity.ResourceType;
import com.common.utils.GeneralEntry;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.norvenix.literary.activity.R;
import com.norvenix.literary.activity.ResourceDetailActivity;
import com.norvenix.literary.activity.service.AnimateFirstDisplayListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 描述ListView行以及行内的内容
 *
 */
public class ResourceDataPublisher implements DataPublisher, OnClickListener {

    private final String tag = getClass().getName();

    /**
     * Defaults to true; only the constructors that take the flag can change it.
     */
    private boolean isCenterOnlyOneRowTitle = true;

    private DataPublishCallBack dataPublishCallBack;

    private Activity activity;

    private Integer rowLayoutId;

    private OnClickListener clickListener;

    /**
     * Stays 0 until `setPrefixResourceId` is called, and 0 passed to `setBackgroundResource`
     * clears the prefix background.
     */
    private int prefixResourceId;
    
    /**
     * Maps the string form of each `ResourceType` value to a label string resource. The keys are
     * compared with `ResourceEntity.type`, so the entity must carry the same string form.
     */
    private static Map<String, Integer> resourceTypeEn2Cn = new HashMap<String, Integer>();
    
    private String flag;// 为 "0" 时隐藏删除按钮
    
    public static final int resource = com.pelteria.R.id.title;
    
    static {
        // Both video kinds share one label, and books and the rich media library share the book
        // label.
        resourceTypeEn2Cn.put(String.valueOf(ResourceType.KNOWLEDGE.getValue()), R.string.search_type_knowledge);
        resourceTypeEn2Cn.put(String.valueOf(ResourceType.VEDIO.getValue()), R.string.search_type_video);
        resourceTypeEn2Cn.put(String.valueOf(ResourceType.MICVEDIO.getValue()), R.string.search_type_video);
        resourceTypeEn2Cn.put(String.valueOf(ResourceType.BOOK.getValue()), R.string.search_type_book);
        resourceTypeEn2Cn.put(String.valueOf(ResourceType.ARTICLE.getValue()), R.string.search_type_article);
        resourceTypeEn2Cn.put(String.valueOf(ResourceType.RICH_MEDIA_LIB.getValue()), R.string.search_type_book);
    }

    /**
     * Leaves `rowLayoutId` null, so `publishToView` returns the given row view untouched.
     * Thumbnails here use a corner radius of 20 pixels, against 5 in the row constructors.
     */
    public ResourceDataPublisher(Activity activity) {
        this.activity = activity;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.imageloading)       // 设置图片再下载期间显示的图片
                .showImageForEmptyUri(R.drawable.imageloading)     // 设置图片Uri为空或是错误时显示的图片
                .showImageOnFail(R.drawable.imageloading)          // 设置图片加载或解码过程中发生错误显示的图片        
                .cacheInMemory(true)                               // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)                                 // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)                          // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .displayer(new RoundedBitmapDisplayer(20))         // 设置显示圆角图片
                .build();
    }

    /**
     * With a null listener the publisher handles clicks itself through `onClick`. A `flag` of "0"
     * hides the delete button on every row, and any other value, including null, shows it.
     */
    public ResourceDataPublisher(Integer rowLayoutId, Activity activity, OnClickListener clickListener, 
    		String flag,boolean isCenterOnlyOneRowTitle) {
        this.rowLayoutId = rowLayoutId;
        this.activity = activity;
        if (clickListener == null) {
            this.clickListener = this;
        } else {
            this.clickListener = clickListener;
        }
        this.isCenterOnlyOneRowTitle = isCenterOnlyOneRowTitle;
        this.flag = flag;
        options = new DisplayImageOptions.Builder()
        		.showImageOnLoading(R.drawable.imageloading)       // 设置图片再下载期间显示的图片
        		.showImageForEmptyUri(R.drawable.imageloading)     // 设置图片Uri为空或是错误时显示的图片
        		.showImageOnFail(R.drawable.imageloading)          // 设置图片加载或解码过程中发生错误显示的图片        
        		.cacheInMemory(true)                               // 设置下载的图片是否缓存在内存中
        		.cacheOnDisk(true)                                 // 设置下载的图片是否缓存在SD卡中
        		.considerExifParams(true)                          // 是否考虑JPEG图像EXIF参数（旋转，翻转）
        		.displayer(new RoundedBitmapDisplayer(5))         // 设置显示圆角图片
        		.build();
    }
    
    /**
     * Leaves `flag` null, so rows bound by this publisher always show the delete button when the
     * layout has one.
     */
    public ResourceDataPublisher(Integer rowLayoutId, Activity activity, OnClickListener clickListener, 
            boolean isCenterOnlyOneRowTitle) {
        this.rowLayoutId = rowLayoutId;
        this.activity = activity;
        if (clickListener == null) {
            this.clickListener = this;
        } else {
            this.clickListener = clickListener;
        }
        this.isCenterOnlyOneRowTitle = isCenterOnlyOneRowTitle;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.imageloading)       // 设置图片再下载期间显示的图片
                .showImageForEmptyUri(R.drawable.imageloading)     // 设置图片Uri为空或是错误时显示的图片
                .showImageOnFail(R.drawable.imageloading)          // 设置图片加载或解码过程中发生错误显示的图片        
                .cacheInMemory(true)                               // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)                                 // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)                          // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .displayer(new RoundedBitmapDisplayer(5))         // 设置显示圆角图片
                .build();
    }
    
    /**
     * Stores `clickListener` exactly as given, without the fallback to this publisher. The
     * first-row layout id is not kept.
     */
    public ResourceDataPublisher(Integer rowLayoutId, Integer firstRowLayoutId, Activity activity,
            OnClickListener clickListener) {
        this.rowLayoutId = rowLayoutId;
        this.activity = activity;
        this.clickListener = clickListener;
    }

    @Override
    public View publishToView(int position, View rowView, Adapter adapter) {
        if (rowLayoutId != null) {
            // An empty adapter asks for more data before the row is built.
            if (adapter.getCount() == 0) {
                adapter.loadMore();
            }
            ViewHolder viewHolder;
            // A null row view means there is nothing to recycle. The layout is inflated and its
            // children are looked up once; recycled rows reuse the holder found in their tag.
            if (rowView == null) {
                LayoutInflater factory = activity.getLayoutInflater();
                viewHolder = new ViewHolder();
                rowView = factory.inflate(rowLayoutId, null);
                rowView.setTag(viewHolder);

                viewHolder.prefix = (TextView) rowView.findViewById(R.id.prefix);
                viewHolder.number = (TextView) rowView.findViewById(R.id.number);
                viewHolder.thumbnail = (ImageView) rowView.findViewById(R.id.thumbnail);
                // Looked up with the same id that later serves as the key for the entity tag.
                viewHolder.title = (TextView) rowView.findViewById(com.pelteria.R.id.title);
                viewHolder.author = (TextView) rowView.findViewById(R.id.author);
                viewHolder.type = (TextView) rowView.findViewById(R.id.type);
                viewHolder.status = (TextView) rowView.findViewById(R.id.status);
                viewHolder.schedule = (TextView) rowView.findViewById(R.id.schedule);
                viewHolder.relatePercent = (TextView) rowView.findViewById(R.id.relatePercent);
                viewHolder.publisher = (TextView) rowView.findViewById(R.id.publisher);
                viewHolder.other = (TextView) rowView.findViewById(R.id.other);
                viewHolder.other2 = (TextView) rowView.findViewById(R.id.other2);
                viewHolder.deletePlanResource = (TextView) rowView.findViewById(R.id.deletePlanResource);
            } else {
                viewHolder = (ViewHolder) rowView.getTag();
            }
            // The adapter's items must be `ResourceEntity` instances, or this cast throws.
            ResourceEntity ge = (ResourceEntity) adapter.getItem(position);
            // 标题前方的数字
            if (viewHolder.number != null) {
                // Shows a 1-based rank: position 0 displays "1".
                viewHolder.number.setText(String.valueOf(position + 1));
            }
            // 标题
            if (viewHolder.title != null) {
                viewHolder.title.setText(ge.title);
                viewHolder.title.setOnClickListener(clickListener);
                // A keyed tag keeps the entity apart from the `ViewHolder`, which the row holds as
                // its plain tag. `onClick` reads the entity back from this key.
                viewHolder.title.setTag(com.pelteria.R.id.title, ge);
                // Line count is checked at bind time. A one-line title is centred, and a title of
                // two or more lines is left-aligned.
                if (isCenterOnlyOneRowTitle) {
                    if (viewHolder.title.getLineCount() == 1) {
                        viewHolder.title.setGravity(Gravity.CENTER_HORIZONTAL);
                    } else {
                        viewHolder.title.setGravity(Gravity.LEFT);
                    }
                } else {
                    viewHolder.title.setGravity(Gravity.LEFT);
                }
            }
            // 标题前方的内容图标
            if (viewHolder.prefix != null) {
                viewHolder.prefix.setBackgroundResource(prefixResourceId);
            }
            // 标题下方的作者
            if (viewHolder.author != null) {
                // A missing author, or the literal text "null" in any case, is replaced on the
                // entity itself. Later reads of `ge.author` therefore see the default too.
                if (ge.author == null || "null".equalsIgnoreCase(ge.author)){
                    ge.author = "资源中心";
                }
                viewHolder.author.setText("作者: " + ge.author);
                viewHolder.author.setOnClickListener(clickListener);
                viewHolder.author.setTag(com.pelteria.R.id.title, ge);
            }
            // 标题下方的类型
            if (viewHolder.type != null) {
                // When ge.type has no entry in the map, the type label is left empty.
                Integer cnId = resourceTypeEn2Cn.get(ge.type);
                String cn = cnId == null ? "" : activity.getResources().getString(cnId);
                viewHolder.type.setText("类型: " + cn);
                viewHolder.type.setOnClickListener(clickListener);
                viewHolder.type.setTag(com.pelteria.R.id.title, ge);
            }
            // 标题下方的添加时间
            if (viewHolder.createTime != null) {
                viewHolder.createTime.setText("上架时间: " + ge.created);
                viewHolder.createTime.setOnClickListener(clickListener);
                viewHolder.createTime.setTag(com.pelteria.R.id.title, ge);
            }
            // 标题下方的出品人
            if (viewHolder.publisher != null) {
                // Same defaulting as the author: null or "null" becomes the default producer,
                // written back into the entity.
                if (ge.producer == null || "null".equalsIgnoreCase(ge.producer)){
                    ge.producer = "资源中心";
                }
                viewHolder.publisher.setText("出品人: " + ge.producer);
                viewHolder.publisher.setOnClickListener(clickListener);
                viewHolder.publisher.setTag(com.pelteria.R.id.title, ge);
            }
            // 标题下方的进度
            if (viewHolder.schedule != null) {
                // The schedule text is parsed as a double and truncated: "87.6" gives 87 and shows
                // 87% with status unfinished, while "150" gives 150 and is shown as 100% finished.
                // Text that does not parse throws `NumberFormatException`. The status view is used
                // without a null check, so a layout that has a schedule view must also have a
                // status view.
                int schedule = (int) Double.parseDouble(ge.getSchedule());
                if (schedule >= 100) {
                    viewHolder.status.setText("状态：已完成");
                    viewHolder.schedule.setText("进度：" + "100%");
                } else {
                    viewHolder.status.setText("状态：未完成");
                    viewHolder.schedule.setText("进度：" + schedule + "%");
                }
                viewHolder.schedule.setOnClickListener(clickListener);
                viewHolder.schedule.setTag(com.pelteria.R.id.title, ge);
            }
            // 标题下方的相关度
            if (viewHolder.relatePercent != null) {
                viewHolder.relatePercent.setText("相关度: " + ge.rate);
                viewHolder.relatePercent.setOnClickListener(clickListener);
                viewHolder.relatePercent.setTag(com.pelteria.R.id.title, ge);
            }
            // 标题前方的缩略图
            if (viewHolder.thumbnail != null) {
                // 显示图片的配置
                ImageLoader.getInstance().displayImage(ge.imageUrl, 
                        viewHolder.thumbnail, options, animateFirstListener);
            }
            // These two extra views show no entity data; they only carry the listener and the
            // entity for click handling.
            if (viewHolder.other != null) {
                viewHolder.other.setOnClickListener(clickListener);
                viewHolder.other.setTag(com.pelteria.R.id.title, ge);
            }
            if (viewHolder.other2 != null) {
                viewHolder.other2.setOnClickListener(clickListener);
                viewHolder.other2.setTag(com.pelteria.R.id.title, ge);
            }
            if (viewHolder.deletePlanResource != null) {
            	viewHolder.deletePlanResource.setOnClickListener(clickListener);
                viewHolder.deletePlanResource.setTag(com.pelteria.R.id.title, ge);
                // Visibility is set in both branches because a recycled row may still carry the
                // state of the item it showed before.
                if ("0".equals(flag)) {
                	viewHolder.deletePlanResource.setVisibility(View.GONE);
                }else {
                	viewHolder.deletePlanResource.setVisibility(View.VISIBLE);
    			}
            }
            // Runs after all the default binding, so the callback can override any text, listener
            // or visibility set above.
            if (dataPublishCallBack != null) {
                dataPublishCallBack.callBack(viewHolder, position, adapter);
            }
            // The whole row is clickable too, with the same entity tag as its children.
            rowView.setOnClickListener(clickListener);
            rowView.setTag(com.pelteria.R.id.title, ge);
        }
        // When `rowLayoutId` is null, the row view given by the caller is returned unchanged, even
        // if it is null.
        return rowView;
    }

    /**
     * A single listener is shared by every thumbnail load this publisher starts.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * 图片显示配置参数
     */
    DisplayImageOptions options;

    /**
     * Read on every bind, so the value applies to rows bound after this call.
     */
    public void setPrefixResourceId(int prefixResourceId) {
        this.prefixResourceId = prefixResourceId;
    }

    /**
     * Called with the holder, position and adapter at the end of each bind.
     */
    public void setDataPublishCallBack(DataPublishCallBack dataPublishCallBack) {
        this.dataPublishCallBack = dataPublishCallBack;
    }

    public OnClickListener getClickListener() {
        return clickListener;
    }

    /**
     * Only rows bound after this call pick up the new listener; rows already on screen keep the
     * old one until they are rebound.
     */
    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        // Every view bound in `publishToView` carries the entity under this key, so the cast works
        // for any of them. The entity must have been stored, or `ge` is null and the next line
        // throws.
        ResourceEntity ge = (ResourceEntity)v.getTag(com.pelteria.R.id.title);
        // Passes the courseware id to the detail page under the extra key "ResourceId".
        Entry<String, String> entry = new GeneralEntry<String, String>("ResourceId", ge.getCoursewareId());
        UtilsLog.e(entry.toString());
        UIUtils.nextPage(activity, ResourceDetailActivity.class, entry);
    }
}
