/*
 * Holds one page of comment results: the next-page marker, two comment lists, the current user's
 * comment data and a list of comment entities.
 */
package com.norvenix.literary.web;

import com.android.base.entity.Data;

import java.util.ArrayList;
import java.util.List;

public class CommentData extends Data{

	/**
	 * Serialization version for this class.
	 */
	private static final long serialVersionUID = 1L;
	public String nextpage;
	/**
	 * Lists start empty, so the getters don't return null unless a setter was given null.
	 */
	public List <CommentList> commentList=new ArrayList<CommentList>();
	
	public CommentForMedata myCommentData = new CommentForMedata();

	
	/**
	 * Has no getter or setter here, so it is reached only through the public field.
	 */
	public List <CommentEntity> cmts = new ArrayList<CommentEntity>();
	
	public String getNextpage() {
		return nextpage;
	}
	public void setNextpage(String nextpage) {
		this.nextpage = nextpage;
	}
	public List<CommentList> getCommentList() {
		return commentList;
	}
	public void setCommentList(List<CommentList> commentList) {
		this.commentList = commentList;
	}
	public CommentForMedata getMyCommentData() {
		return myCommentData;
	}
	public void setMyCommentData(CommentForMedata myCommentData) {
		this.myCommentData = myCommentData;
	}
	
	
	
}
