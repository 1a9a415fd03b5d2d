/*
 * Declares four actions a host implements to open opinion views: default (company or personal),
 * all, or customized.
 */
package com.common.activity;

public interface OpinionAction {
	
	//打开默认观点（公司）
	public abstract void loadCompanyForOpinion();
	
	//打开默认观点（个人）
	public abstract void loadCompanyForPersion();
	
	//打开所有观点
	public abstract void loadallOpinion();
	
	//打开自定义观点
	public abstract void showOpinionCustomized();

}
