/*
 * Binds a list of Module items to grid cells inflated from item_home_module, showing a title, a
 * numeric hint and an icon loaded with Glide. Cells are recycled through a ViewHolder kept as the
 * view's tag. A tap on a cell's row is passed, with the item position, to the GridonClickListener
 * given to the constructor.
 */
package com.norvenix.literary.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.android.base.view.BaseListAdapter;
import com.norvenix.literary.activity.R;

import java.util.List;

public class GeneralGridAdapter extends BaseListAdapter<Module> {
    int layoutId;

    /**
     * Keeps the child views of one inflated cell, so a recycled cell skips the findViewById
     * lookups.
     */
    public class ViewHolder {

        public RelativeLayout row;
        public TextView title;
        public TextView hint;
        public ImageView ivPhoto;
    }
    GridonClickListener listener;
    public interface GridonClickListener{
    	public void click(View v, int position);
    }

    Context context;
    public GeneralGridAdapter(Context context,
    		List<Module> values,
    		GridonClickListener listener) {
    	super(context,values);
        this.context = context;
        this.listener = listener;
        imageLoaderService = new ImageLoaderService(-1, 5);
    }

 
    private ImageLoaderService imageLoaderService;

    @Override
    protected View getItemView(View convertView,final int pos) {
    	final ViewHolder holder;
    	
    	// A null convertView means there is no cell to recycle, so one is inflated and its holder
    	// stored as the tag; otherwise the stored holder is reused.
    	if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.item_home_module, null);
            holder.ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.row = (RelativeLayout) convertView.findViewById(R.id.row);
            holder.hint=(TextView)convertView.findViewById(R.id.hint);
		
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}	

		Module messageData = mValues.get(pos);
		
		// The row carries the bound Module as its plain tag and the holder under tag_first, so
		// code holding the view can reach either.
		holder.row.setTag(messageData);
	    holder.row.setTag(R.id.tag_first, holder);
		final ViewHolder holder1 = holder;
	    // The listener is set again on every bind, so the captured pos always matches the item now
	    // in a recycled cell.
	    holder.row.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				listener.click(holder1.row, pos);
				
			}
		});
        // These null checks let layouts that lack one of the views still bind.
        if(holder.title != null){
            holder.title.setText(messageData.getName());
        }
        if(holder.hint != null){
            // "0" clears the hint, values above 99 show "..." and others show as given; e.g. "5"
            // shows 5 and "120" shows "...". A non-numeric hint makes parseInt throw
            // NumberFormatException.
            if(!messageData.getHint().equals("0")){
            	if(Integer.parseInt(messageData.getHint())>99){
            		holder.hint.setText("...");
            	}else{
            		holder.hint.setText(messageData.getHint());
            	}
            }else{
            	holder.hint.setText("");
            }
        }
        
        if(holder.ivPhoto != null){
        	Glide.with(context).load(messageData.getIcon()).into(holder.ivPhoto);
        }
        return convertView;
    }



}
