/*
 * Ranking screen that supplies ZenvaDorRankService as its UI service and MessageServiceCustom for
 * messages, typed on Integer.
 */
package com.norvenix.literary.activity;

import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.uiservice.zenvador.ZenvaDorRankService;
import com.norvenix.literary.activity.service.MessageServiceCustom;

/**
 * 排行榜
 */
public class RankActivity extends BaseDataUpdateActivity<Integer>{
   /**
    * The ranking screen's content comes from ZenvaDorRankService.
    */
   @Override
    public UIService newUIServiceInstance() {
        return new ZenvaDorRankService();
    }

    @Override
    public MessageService getMessageService() {
        // A new MessageServiceCustom bound to this activity is created on each call.
        return new MessageServiceCustom(this);
    }

}
