/*
 * Carries three integer status values from a comment reply, each defaulting to 0 and read or
 * written only through its own accessor pair.
 */
package com.ellaza.android.pad.datamodel;

public class CommentReturnInfo {
	private int commentCentState;
	private int commentState;
	private int commentCent;
	
	//评论汇总返回 星级
	public int getCommentCentState() {
		return commentCentState;
	}
	public void setCommentCentState(int commentCentState) {
		this.commentCentState = commentCentState;
	}

	//评论返回状态
	public int getCommentState() {
		return commentState;
	}
	public void setCommentState(int commentState) {
		this.commentState = commentState;
	}
	
	//用户积分状态
	public int getCommentCent() {
		return commentCent;
	}
	public void setCommentCent(int commentCent) {
		this.commentCent = commentCent;
	}
}
