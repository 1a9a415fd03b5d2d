/*
 * Binds a single-choice list of plans, where each row shows the plan title and a checkbox. The
 * checkbox is checked, with the focus radio drawable, only when the plan's id matches the
 * currently selected plan held in plan. The row, the title and the checkbox all carry the
 * PlanEntity under planRow and share one click listener. A click on any of them therefore reaches
 * the listener with the entity at hand.
 */
package com.common.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.common.entity.PlanEntity;
import com.norvenix.literary.activity.R;

/*
 * 可选计划列表发布者
 */
public class PlanListForResourcePublisher implements DataPublisher {
	private Integer rowLayoutId;
	private View.OnClickListener clickListener;
	private Activity activity;
	private PlanEntity plan;

	public PlanListForResourcePublisher(Integer rowLayoutId, View.OnClickListener clickListener, Activity activity) {
		this.rowLayoutId = rowLayoutId;
		this.activity = activity;
		this.clickListener = clickListener;
	}

	@Override
	public View publishToView(int position, View rowView, Adapter adapter) {
		if (null != rowLayoutId) {
			ViewHolder viewHolder = null;
			if (null == rowView) {
				LayoutInflater inflater = activity.getLayoutInflater();
				viewHolder = new ViewHolder();
				rowView = inflater.inflate(rowLayoutId, null);
				viewHolder.title = (TextView) rowView.findViewById(R.id.planTitle);
				viewHolder.check = (CheckBox) rowView.findViewById(R.id.planCheck);
				rowView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) rowView.getTag();
			}
			
			PlanEntity me = (PlanEntity) adapter.getItem(position);
			viewHolder.title.setText(me.title);
			// With no plan selected every row is unchecked; the checked state and drawable are set
			// on every bind so a recycled row does not keep another plan's selection.
			if (null != plan && plan.getPlanId().equals(me.planId)) {
				viewHolder.check.setChecked(true);
				viewHolder.check.setButtonDrawable(R.drawable.common_radio_focus);
			} else {// 否则取消选中
				viewHolder.check.setChecked(false);
				viewHolder.check.setButtonDrawable(R.drawable.common_radio_unfocus);
			}
			rowView.setTag(R.id.planRow, me);
			viewHolder.title.setTag(R.id.planRow, me);
			viewHolder.check.setTag(R.id.planRow, me);
			viewHolder.check.setOnClickListener(clickListener);
			viewHolder.title.setOnClickListener(clickListener);
			rowView.setOnClickListener(clickListener);
		}
		return rowView;
	}

	/**
	 * Rows already on screen keep their check state until they are bound again.
	 */
	public void setPlan(PlanEntity plan) {
		this.plan = plan;
	}

	public PlanEntity getPlan() {
		return plan;
	}

	public class ViewHolder {
		public TextView title;
		public CheckBox check;
	}
}
