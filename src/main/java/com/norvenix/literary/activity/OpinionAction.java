/*
 * Operations for loading opinions, companies and showing customized opinions.
 */
package com.norvenix.literary.activity;

public interface OpinionAction {
	public void loadallOpinion();
	public void loadCompanyForOpinion();
	public void loadCompanyForPersion();
	public void showOpinionCustomized();
}
