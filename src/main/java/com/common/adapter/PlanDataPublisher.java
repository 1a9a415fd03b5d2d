/*
 * Binds study plan rows for either company or personal plans, chosen at construction by isCompany.
 * Child views are looked up once per inflated row and kept in a ViewHolder in the row's tag.
 * Labels also depend on the static STATE, which setState shares across every instance, so it must
 * be set before the list is bound. Clicks on the row and on its action view go to one listener
 * that reads the PlanEntity from the planRow tag.
 */
package com.common.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.base.utils.DisplayUtil;
import com.android.base.utils.UIUtils;
import com.common.entity.PlanEntity;
import com.norvenix.literary.activity.R;

public class PlanDataPublisher implements DataPublisher {
	private Integer rowLayoutId;
	private View.OnClickListener clickListener;
	private Activity activity;
	private boolean isCompany;
	/**
	 * Static, so one value serves all publishers; "1", "2" and "3" pick the selection, study and
	 * finished wording below, and any other value, including null, falls to the default branches.
	 */
	private static String STATE;

	public PlanDataPublisher(Integer rowLayoutId, Activity activity, boolean isCompany) {
		this.rowLayoutId = rowLayoutId;
		this.activity = activity;
		this.isCompany = isCompany;
	}

	@Override
	public View publishToView(int position, View rowView, Adapter adapter) {
		if (null != rowLayoutId) {
			if (adapter.getCount() == 0) {
				adapter.loadMore();
			}
			ViewHolder viewHolder = null;
			if (null == rowView) {
				LayoutInflater inflater = activity.getLayoutInflater();
				viewHolder = new ViewHolder();
				rowView = inflater.inflate(rowLayoutId, null);
				viewHolder.text_gname = (TextView) rowView.findViewById(R.id.person_studyplan_list_row_name);
				viewHolder.text_year = (TextView) rowView.findViewById(R.id.person_studyplan_list_row_year);// 选课
				viewHolder.text_selectNotice = (TextView) rowView.findViewById(R.id.person_studyplan_list_row_selectnotice);// 请选课提醒
				viewHolder.text_kaohe = (TextView) rowView.findViewById(R.id.person_studyplan_list_row_kaohe);
				viewHolder.text_delete = (TextView) rowView.findViewById(R.id.person_studyplan_list_row_delete);
				viewHolder.text_sechduleName = (TextView) rowView.findViewById(R.id.person_studyplan_list_row_sechdule_name);
				viewHolder.text_sechduleInfo = (TextView) rowView.findViewById(R.id.person_studyplan_list_row_sechdule_info);
				viewHolder.text_time = (TextView) rowView.findViewById(R.id.person_studyplan_list_row_time);
				viewHolder.text_info = (TextView) rowView.findViewById(R.id.person_studyplan_list_row_info);
				viewHolder.target = (TextView) rowView.findViewById(R.id.target_display);
				rowView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) rowView.getTag();
			}
			// Reset on every bind so a recycled row does not show the previous plan's target
			// marker.
			viewHolder.target.setVisibility(View.GONE);

			PlanEntity me = (PlanEntity) adapter.getItem(position);
			viewHolder.text_gname.setText(me.title);
			if(isCompany){
				viewHolder.text_year.setVisibility(View.VISIBLE);
				
				viewHolder.text_year.setText("学年：" + me.getYear());
				// text_kaohe is shown for hard-target plans and hidden for the others.
				if ("1".equals(me.getIsQuota()))// 是不是硬性考核指标
				{
					viewHolder.text_kaohe.setVisibility(View.VISIBLE);
					viewHolder.text_kaohe.setText("硬性考核指标");
				} else {
					viewHolder.text_kaohe.setVisibility(View.GONE);
				}
				
				// A company plan the user may start studying shows the start button.
				if ("1".equals(me.getIsStudy())) {
					viewHolder.text_delete.setVisibility(View.VISIBLE);
					viewHolder.text_delete.setText("开始学习");
				} else {
					viewHolder.text_delete.setVisibility(View.GONE);
				}
			}else if(!isCompany){
				viewHolder.text_year.setVisibility(View.VISIBLE);
				viewHolder.text_selectNotice.setVisibility(View.INVISIBLE);// 请选课提醒
				if (TextUtils.isEmpty(me.getSelNum()) || Integer.valueOf(me.getSelNum()) ==0) {
					viewHolder.text_year.setText("已选择：0门；");
					viewHolder.text_selectNotice.setVisibility(View.VISIBLE);
					viewHolder.text_selectNotice.setText("(请点“选课”按钮,为计划选内容!)");
				}else {
					viewHolder.text_year.setText("已选择：" + me.getSelNum() + "门；" + "已完成：" + me.getFinishNum()+"门；");
				}
				viewHolder.text_delete.setText("删除");
				viewHolder.text_delete.setVisibility(View.VISIBLE);
			}
			// Company plans in state "1" use the course-selection wording; every other case keeps
			// the study wording, which prefixes both the progress label and the time label.
			String name = "学习";
			if (isCompany) {
				if ("1".equals(STATE)) {
					name = "选课";
				}else if ("2".equals(STATE) || "3".equals(STATE)) {
					name = "学习";
				}
			}
			viewHolder.text_sechduleName.setText(name + "进度：");
			DisplayMetrics dm = UIUtils.getDisplayMetrics(activity);
			int pWidth = dm.widthPixels - DisplayUtil.dip2px(379, dm.density);
			int i = Integer.valueOf(me.getSchedule()) * pWidth / 100;
			viewHolder.text_sechduleInfo.setText(me.getSchedule() + "%");
			// Finished company plans show earned credits for htype "0" or earned hours for htype
			// "1" instead of dates; any other htype leaves text_time as it was.
			if (isCompany && "3".equals(STATE)) {
				if (me.getHtype().equals("0")) {
					viewHolder.text_time.setText("获得学分：" + me.getScore());
				} else if (me.getHtype().equals("1")) {
					viewHolder.text_time.setText("获得学时：" + me.getScore());
				}
				
				// The target drawable follows isTarget, while the view is made invisible and
				// text_info is cleared in both cases.
				if ("1".equals(me.getIsTarget())) {
					viewHolder.target.setVisibility(View.INVISIBLE);
					viewHolder.target.setBackgroundResource(R.drawable.plan_ok_yes);
					viewHolder.text_info.setText("");
				}else {
					viewHolder.target.setVisibility(View.INVISIBLE);
					viewHolder.target.setBackgroundResource(R.drawable.plan_ok_no);
					viewHolder.text_info.setText("");
				}
			} else {
				// Otherwise the row shows the date range and days left; personal plans in state
				// "2" or "3" hide the days left, since 8 is View.GONE.
				viewHolder.text_time.setText(name + "时间：" + me.getStartTime()+ " 至 " + me.getEndTime());
				viewHolder.text_info.setText("剩余" + me.getLastDay() + "天");
				if (!isCompany && ("2".equals(STATE) || "3".equals(STATE))) {
					viewHolder.text_info.setVisibility(8);
				}
			}
			
			// The row and text_delete both carry the entity under planRow, so the shared listener
			// gets the same plan from either view.
			rowView.setTag(R.id.planRow, me);
			rowView.setOnClickListener(clickListener);
			viewHolder.text_delete.setTag(R.id.planRow, me);
			viewHolder.text_delete.setOnClickListener(clickListener);
		}
		return rowView;
	}

	/**
	 * @param clickListener
	 *            the clickListener to set
	 */
	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	/**
	 * Affects every instance, and only rows bound after the call.
	 */
	public static void setState(String state) {
		STATE = state;
	}

	public class ViewHolder {
		public TextView text_gname;
		public TextView text_year;
		public TextView text_selectNotice;
		public TextView text_kaohe;// 考核指标
		public TextView text_delete;// 删除
		public TextView text_sechduleName;// 学习进度
		public TextView text_sechduleInfo;// 学习进度详细信息
		public TextView text_time;// 时间或所获学分/学时
		public TextView text_info;// 剩余XX天
		public TextView target;// 是否达到指标
	}
}
