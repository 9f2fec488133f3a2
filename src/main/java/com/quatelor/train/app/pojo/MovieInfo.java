/*
 * Holds one movie's data for the players as a plain bean. id is an int and every other field is
 * text, with no checks.
 */
package com.quatelor.train.app.pojo;

/**
 * A movie as the players show it.
 */
public class MovieInfo {

	/**
	 * id reads 0 when unset; QueryMovie also names a movie by an int id.
	 */
	private int id;
	private String title;
	private String types;
	/**
	 * path and imgURL are stored as given; they are not checked as URLs or files.
	 */
	private String path;
	private String imgURL;
	private String describe;
	private String director;
	private String roles;
	/**
	 * totalTime and sectionnum are text, so any arithmetic on the duration or the part count means
	 * parsing them first.
	 */
	private String totalTime;
	private String sectionnum;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTypes() {
		return types;
	}

	public void setTypes(String types) {
		this.types = types;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getImgURL() {
		return imgURL;
	}

	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public String getRoles() {
		return roles;
	}

	public void setRoles(String roles) {
		this.roles = roles;
	}

	public String getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(String totalTime) {
		this.totalTime = totalTime;
	}

	public String getSectionnum() {
		return sectionnum;
	}

	public void setSectionnum(String sectionnum) {
		this.sectionnum = sectionnum;
	}
}
