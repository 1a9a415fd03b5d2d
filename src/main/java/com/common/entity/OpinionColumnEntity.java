/*
 * Data record of an opinion column's settings, all held as strings and exposed both as public
 * fields and through getters and setters that only read or store the value.
 */
package com.common.entity;

/*

column_id栏目id
column_name栏目名称
opinion_scope舆情范围
trade行业
keyword_rule关键词规则
matching_keyword匹配关键词
mismatching_keyword不匹配关键词
hint_status是否打开推送（上报）
hint_keyword推送（上报）关键词

*/
public class OpinionColumnEntity extends Data {

	/**
	 * Fixes the serialized form's version id instead of letting Java derive it from the class
	 * shape.
	 */
	private static final long serialVersionUID = 975258402488401402L;

	public String column_id;
	public String column_name;
	public String opinion_scope;
	public String trade;
	public String keyword_rule;
	/**
	 * Matching and mismatching keywords are kept as single strings; no splitting or matching
	 * happens in this class.
	 */
	public String matching_keyword;
	public String mismatching_keyword;
	/**
	 * Held as a string, so its on and off values must agree with whatever fills it; nothing here
	 * checks them.
	 */
	public String hint_status;
	public String hint_keyword;
	
	
	public String getColumn_id() {
		return column_id;
	}
	public void setColumn_id(String column_id) {
		this.column_id = column_id;
	}
	public String getColumn_name() {
		return column_name;
	}
	public void setColumn_name(String column_name) {
		this.column_name = column_name;
	}
	public String getOpinion_scope() {
		return opinion_scope;
	}
	public void setOpinion_scope(String opinion_scope) {
		this.opinion_scope = opinion_scope;
	}
	public String getTrade() {
		return trade;
	}
	public void setTrade(String trade) {
		this.trade = trade;
	}
	public String getKeyword_rule() {
		return keyword_rule;
	}
	public void setKeyword_rule(String keyword_rule) {
		this.keyword_rule = keyword_rule;
	}
	public String getMatching_keyword() {
		return matching_keyword;
	}
	public void setMatching_keyword(String matching_keyword) {
		this.matching_keyword = matching_keyword;
	}
	public String getMismatching_keyword() {
		return mismatching_keyword;
	}
	public void setMismatching_keyword(String mismatching_keyword) {
		this.mismatching_keyword = mismatching_keyword;
	}
	public String getHint_status() {
		return hint_status;
	}
	public void setHint_status(String hint_status) {
		this.hint_status = hint_status;
	}
	public String getHint_keyword() {
		return hint_keyword;
	}
	public void setHint_keyword(String hint_keyword) {
		this.hint_keyword = hint_keyword;
	}
	
	
	
}
