/*
 * Carries one comment as three strings: the item it belongs to (fid), the author's username and
 * the text. Nothing is validated, so unset fields stay null.
 */
package com.quatelor.train.app.pojo;

/**
 * A comment message to synchronise.
 */
public class CommentMessage {

	private String fid;
	private String username;
	private String content;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
