/*
 * Shows the user's custom opinion categories in a list and keeps it in step with create, edit and
 * delete actions. initUI binds an Adapter to opinionCategoryData.opinionCategorys and sets
 * OpinionCategoryLoader as its data loader. It also attaches a row publisher that sends clicks
 * back to this class, then starts loading. The loader's callback posts 10000, and handle routes
 * 10000 to updateData, which toggles the empty hint and refreshes the adapter. Row clicks and the
 * new-item menu open OpinionRuleDetailActivity with request code 21, and onActivityResult merges
 * the returned column into the same list. Delete asks for confirmation, runs
 * OpinionCustomizedDelete, and removes the entry once that loader's callback fires.
 */
package com.common.uiservice.zenvador;

import android.content.Intent;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.base.entity.User;
import com.android.base.utils.UIUtils;
import com.android.base.utils.UtilsLog;
import com.android.base.view.AbstractUIService;
import com.android.base.view.BaseActivity;
import com.android.common.communication.http.Parameters;
import com.common.adapter.AbstractDataLoader;
import com.common.adapter.Adapter;
import com.common.adapter.OpinionCategoryLoader;
import com.common.adapter.OpinionCategoryPublisher;
import com.common.adapter.OpinionType;
import com.common.cache.UserCache;
import com.common.entity.Data;
import com.common.entity.OpinionCategoryData;
import com.common.entity.OpinionCategoryEntity;
import com.common.entity.OpinionColumnEntity;
import com.common.service.Service;
import com.common.service.TokenFailureService;
import com.common.uiservice.DataUpdateUIService;
import com.norvenix.literary.activity.CommonUI;
import com.norvenix.literary.activity.OpinionRuleDetailActivity;
import com.norvenix.literary.activity.R;

import java.util.HashMap;
import java.util.Map;

public class ZenvaDorOpinionRuleService extends AbstractUIService implements DataUpdateUIService<Object>,
		View.OnClickListener {

	private final String tag = getClass().getName();

	/**
	 * The single list that the adapter displays and that the loader, delete callback and
	 * onActivityResult all change. Every change must be followed by updateData so the adapter
	 * redraws.
	 */
	private OpinionCategoryData opinionCategoryData = new OpinionCategoryData();
	private Adapter<OpinionCategoryEntity> opinioinCategoryAdapter;

	private BaseActivity baseActivity;

	private TextView noData;

	@Override
	public void initUI() {
		activity.getActionBar().setDisplayHomeAsUpEnabled(true);
		CommonUI.setActionBarBackground(activity);
		baseActivity = (BaseActivity) activity;
		activity.setContentView(R.layout.opinion_list);
		ListView listView = (ListView) activity.findViewById(R.id.list_content);
		noData = (TextView) activity.findViewById(R.id.noData);
		// The adapter wraps the opinionCategorys list of the same opinionCategoryData handed to
		// the loader below, so notifyDataSetChanged in updateData is enough to show new contents.
		opinioinCategoryAdapter = new Adapter<OpinionCategoryEntity>(activity,
				opinionCategoryData.opinionCategorys, 1,
				null);
		listView.setAdapter(opinioinCategoryAdapter);
		OpinionCategoryLoader opinionDataLoader = new OpinionCategoryLoader(OpinionType.person,
				UserCache.userEntity, opinionCategoryData, baseActivity, new Service() {
					public Object service(Object object) throws Exception {
						// 10000 is posted before 4000, so updateData runs on the handler before
						// the 4000 message is handled.
						UIUtils.sendMessage2Handler(handler, 10000);
						UIUtils.sendMessage2Handler(handler, 4000);

						return null;
					}
				});
		OpinionCategoryPublisher opinionResourcePublisher = new OpinionCategoryPublisher(
				R.layout.opinion_category_row, true, activity);
		opinionResourcePublisher.setClickListener(this);
		opinioinCategoryAdapter.setDataPublisher(opinionResourcePublisher);
		opinioinCategoryAdapter.setDataLoader(opinionDataLoader);

		// Message 3000 is queued before loadMore starts, so it is handled ahead of the loader's
		// completion messages.
		UIUtils.sendMessage2Handler(handler, 3000);

		opinioinCategoryAdapter.loadMore();

	}

	@Override
	public void handle(Message msg) {
		switch (msg.what) {
		case 5000:
			this.showPromptForTokenTimeout();
			break;
		case 10000:
			// The cast accepts a null obj. The value is ignored anyway, because updateData reads
			// only opinionCategoryData.
			String t = (String) msg.obj;
			updateData(t);
			break;
		default:
			break;
		}
	}

	@Override
	public void updateData(Object data) {
		// An empty list shows the no-data hint; otherwise the hint is set INVISIBLE, so it keeps
		// its layout space.
		if (opinionCategoryData.opinionCategorys.isEmpty()) {
			noData.setVisibility(View.VISIBLE);
			noData.setText(R.string.noOpinionCategoryHint);
		} else {
			noData.setVisibility(View.INVISIBLE);
		}
		opinioinCategoryAdapter.notifyDataSetChanged();
	}

	@Override
	public void showPromptForTokenTimeout() {
		Service serivce = new Service() {
			public Object service(Object object) throws Exception {
				UIUtils.sendMessage2Handler(handler, 3000);
				return null;
			}
		};
		showTokenTimeoutDialog(serivce);
	}

	public void showTokenTimeoutDialog(Service continueUse) {
		TokenFailureService tokenFailureHandle = new TokenFailureService(activity);
		tokenFailureHandle.notifyTokenFailure(com.android.base.R.string.sessionTimeout, continueUse);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.opinion_category_row:
			// A row carries its entity in the tag keyed R.id.planRow, while the delete button
			// below uses its plain tag. The publisher's row layout must set both for these casts
			// to work.
			OpinionCategoryEntity opinionCategory = (OpinionCategoryEntity) v.getTag(R.id.planRow);
			Intent in = new Intent();
			in.setClass(activity, OpinionRuleDetailActivity.class);
			in.putExtra("object", opinionCategory);
			UtilsLog.e(opinionCategory.toString());
			activity.startActivityForResult(in, 21);
			break;
		case R.id.delete:
			final OpinionCategoryEntity category = (OpinionCategoryEntity) v.getTag();
			// The Service passed here is what performs the delete: it posts 3000, then starts the
			// delete loader. Only that loader's callback changes the list, so the list is never
			// changed here directly.
			UIUtils.popDialog(activity, "是否真的删除吗?", "删除", "不删除", new Service() {
				public Object service(Object object) throws Exception {
					UIUtils.sendMessage2Handler(handler, 3000);
					OpinionCustomizedDelete delete = new OpinionCustomizedDelete(category, UserCache.userEntity,
							baseActivity, new Service() {
								public Object service(Object object) throws Exception {
									// Removal uses the entity's equals on the captured category.
									// The 10000 message then refreshes the empty hint and the
									// adapter.
									opinionCategoryData.opinionCategorys.remove(category);
									UIUtils.sendMessage2Handler(handler, 10000);
									UIUtils.sendMessage2Handler(handler, 4000);
									return null;
								}
							});
					delete.loader();
					return null;
				}
			}, null);

			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Neither requestCode nor resultCode is checked, so any returned intent is treated as
		// carrying an OpinionColumnEntity under "object".
		if (intent != null) {
			OpinionColumnEntity opinionColumnEntity = (OpinionColumnEntity) intent.getSerializableExtra("object");
			OpinionCategoryEntity opinionCategory = new OpinionCategoryEntity();
			// An edited column keeps its row; a new one is added.
			for (OpinionCategoryEntity shown : opinionCategoryData.opinionCategorys) {
				// Rows are matched by column_id. With a returned id of "7", a shown row with id
				// "7" is renamed in place; with no match, the fresh entity from above is filled in
				// and appended. If several match, the last one wins.
				if (shown.getColumn_id().equals(opinionColumnEntity.getColumn_id())) {
					opinionCategory = shown;
				}
			}
			opinionCategory.setColumn_name(opinionColumnEntity.getColumn_name());
			opinionCategory.setColumn_id(opinionColumnEntity.getColumn_id());
			// The contains check keeps an edited row from being added a second time. updateData
			// then redraws either way.
			if (!opinionCategoryData.opinionCategorys.contains(opinionCategory)) {
				opinionCategoryData.opinionCategorys.add(opinionCategory);
			}
			updateData(null);
		}
	}

	class OpinionCustomizedDelete extends AbstractDataLoader {

		private OpinionCategoryEntity opinionCategory;

		public OpinionCustomizedDelete(OpinionCategoryEntity opinionCategory, User user, BaseActivity activity,
				Service service) {
			super(activity, user, service);
			this.opinionCategory = opinionCategory;
		}

		/**
		 * Sends only the category's column_id to the deleteOpinionCustomized URL. The server reply
		 * is parsed into a throwaway Data, so only the loader's success callback matters.
		 */
		public void run() {
			Map<String, String> param = new HashMap<String, String>();
			param.put("column_id", opinionCategory.getColumn_id());
			String url = getUrl(R.string.deleteOpinionCustomized);
			Parameters parameters = new Parameters(url, param);
			super.load(parameters, new Data());
		}
	}

	@Override
	public int getOptionsActionsID() {
		return R.menu.opinion_customize_list_actions;
	}

	@Override
	public boolean optionsActionsHandle(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			activity.onBackPressed();
			break;
		// Opens the detail screen with no "object" extra and the same request code 21, so the
		// created column comes back through onActivityResult like an edit does.
		case R.id.newOpinionCustomized: {
			Intent in = new Intent();
			in.setClass(activity, OpinionRuleDetailActivity.class);
			activity.startActivityForResult(in, 21);
			break;
		}
		default:
			break;
		}
		return true;
	}
}
