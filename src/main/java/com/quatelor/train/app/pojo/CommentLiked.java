package com.quatelor.train.app.pojo;

/**
 * A like on a discover item: who liked it (username, faceurl), when (ctime), and for a like
 * request the item (fid), flag "1" like / "0" unlike and the device (ip).
 */
public class CommentLiked {

	private String id;
	private String fid;
	private String username;
	private String faceurl;
	private String ctime;
	private String flag;
	private String ip;

	public CommentLiked() {
	}

	public CommentLiked(String faceurl) {
		this.faceurl = faceurl;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getFaceurl() {
		return faceurl;
	}

	public void setFaceurl(String faceurl) {
		this.faceurl = faceurl;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
}
