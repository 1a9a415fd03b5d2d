/*
 * For broadcasts whose resource_type is "VIEW_BOOK_DETAIL", copies the book extras into a
 * ResourceEntity and opens the resource detail screen with that entity's courseware id.
 */
package com.common.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.common.entity.ResourceEntity;
import com.norvenix.literary.activity.ResourceDetailActivity;

public class ShowReceiver extends BroadcastReceiver {
	
	public static final String RESOURCE_TYPE = "resource_type";
	
	private String tag = this.getClass().getName();

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// A missing intent or missing extras ends handling without any action.
		if(intent == null){
			
			return;
		}
		
		Bundle bundle = intent.getExtras();
		
		if(bundle == null){
			
			return;
		}
		
		String resource_type = bundle.getString(RESOURCE_TYPE);
		
		if("VIEW_BOOK_DETAIL".equals(resource_type)){
			
			ResourceEntity bookEntity = new ResourceEntity();
			
			bookEntity.setAuthor(bundle.getString("author"));
			
			bookEntity.setTitle(bundle.getString("title"));
			
			bookEntity.setAuthor(bundle.getString("author"));
			
			bookEntity.setResourceUrl(bundle.getString("resourceUrl"));
			
			bookEntity.setImageUrl(bundle.getString("imageUrl"));
			
			// A missing coursewareId reads as 0 and a missing type as -1, and each is stored as a
			// String.
			bookEntity.setCoursewareId(bundle.getInt("coursewareId",0) + "");
			
			bookEntity.setType(bundle.getInt("type", -1) + "");
			
			Intent startDetailIntent = new Intent(context,ResourceDetailActivity.class);
			
			startDetailIntent.putExtra("ResourceId", bookEntity.getCoursewareId());
			
			// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver's context,
			// which is not an Activity.
			startDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			context.startActivity(startDetailIntent);
			
		}else if("VIEW_NEWS_DETAIL".equals(resource_type)){
			
		}
	}

}
