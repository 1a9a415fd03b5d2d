/*
 * Loads one page of resources for a market category column. It builds the query parameters and
 * passes them to AbstractDataLoader.load, together with resourceData, the "resource" key, a
 * ResourceEntity template and resourceData.resources. The page number and category can be changed
 * between runs through the setters.
 */
package com.common.adapter;

import com.android.base.entity.User;
import com.android.base.view.BaseActivity;
import com.android.common.communication.http.Parameters;
import com.common.entity.MarketCategoryEntity;
import com.common.entity.ResourceData;
import com.common.entity.ResourceEntity;
import com.common.service.Service;
import com.norvenix.literary.activity.R;
import com.norvenix.literary.widget.URLUtils;

import java.util.HashMap;
import java.util.Map;

public class MarketResourceDataLoader extends AbstractDataLoader {
	private final String tag = getClass().getSimpleName();
	private ResourceData resourceData;
	private MarketCategoryEntity marketCategory;
    private User user; 
	private String pageNo="1";
	/**
	 * mce must be a MarketCategoryEntity, or the cast throws ClassCastException; pageNo starts at
	 * "1".
	 */
	public MarketResourceDataLoader(User user,ResourceData resourceData,BaseActivity activity,Object mce,Service service) {
        super(activity, user, service);
        this.user = user;
        this.resourceData = resourceData;
        this.marketCategory = (MarketCategoryEntity) mce;
    }
	public MarketResourceDataLoader(User user,ResourceData resourceData,BaseActivity activity,Object mce,String pageNo,Service service) {
        super(activity, user, service);
        this.user = user;
        this.resourceData = resourceData;
        this.marketCategory = (MarketCategoryEntity) mce;
        this.pageNo = pageNo;
    }

	@Override
	public void run(){
		
    	Map<String,String> para = new HashMap<String, String>();
		para.put("userLevel", user.getSlevel());
		para.put("pageNo", pageNo); 
		para.put("pageSize", "50"); 
		para.put("columnId", marketCategory.columnId);
		 
				// This URL is only printed; the request itself uses getUrl with the same string id
				// and the same parameters.
				String urll = URLUtils.create(R.string.loadResourceByColumnId, para);
				System.out.println("超市页图片"+urll);
				String url = getUrl(R.string.loadResourceByColumnId);
				Parameters parameters = new Parameters(url, para);
				super.load(parameters,resourceData,"resource",new ResourceEntity(),resourceData.resources);
	}

 
	public void setMarketCategory(MarketCategoryEntity marketCategory) {
		this.marketCategory = marketCategory;
	}
	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}
 
}
