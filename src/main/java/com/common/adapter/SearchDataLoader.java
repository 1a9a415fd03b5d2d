/*
 * Loads one page of search results. `run` writes the current page number into the caller's
 * parameter map and builds the request from the search URL. It then hands the request to the
 * inherited `load`, which fills `resourceData.resources` from the response entries named
 * "resource". `setPageNo` should be called before each `run`.
 */
package com.common.adapter;

import com.android.base.entity.User;
import com.android.base.view.BaseActivity;
import com.android.common.communication.http.Parameters;
import com.common.entity.ResourceData;
import com.common.entity.ResourceEntity;
import com.common.service.Service;
import com.norvenix.literary.activity.R;

import java.util.Map;

public class SearchDataLoader extends AbstractDataLoader {

    private final String tag = getClass().getSimpleName();
    
    private ResourceData resourceData;
    
    private Map<String, String> params;
    
    private String pageNo;
    
    public SearchDataLoader(User user, 
    		ResourceData resourceData, BaseActivity activity,
            Map<String, String> params, Service service) {
        super(activity, user, service);
        this.user = user;
        this.resourceData = resourceData;
        // The map is kept by reference, not copied, so changes the caller makes later are sent
        // with the next request.
        this.params = params;
    }

    public void run() {
        String url = getUrl(R.string.loadSearchResult);
        // Overwrites any earlier "pageNo" in the caller's map. If `setPageNo` was never called,
        // null is put for the page.
        params.put("pageNo", pageNo);
        Parameters parameters = new Parameters(url, params);
        super.load(parameters, resourceData, "resource", 
                new ResourceEntity(), resourceData.resources);
    }

    public String getPageNo() {
        return pageNo;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }
}
