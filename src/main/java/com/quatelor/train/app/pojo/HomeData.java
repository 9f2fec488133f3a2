/*
 * Holds one request to the home/discover API as thirteen string fields with plain accessors.
 * Fields that are not set stay null, and any number is passed as its decimal text.
 */
package com.quatelor.train.app.pojo;

/**
 * Request body for the home/discover API (ads by position, discover lists, station map).
 */
public class HomeData {

	private String sys;
	private String mass;
	/**
	 * pos is text here, while CommentQuery keeps its pos as an int.
	 */
	private String pos;
	private String nocache;
	private String aid;
	private String mid;
	private String ws;
	/**
	 * psize and p are kept as text like every other field.
	 */
	private String psize;
	private String p;
	private String trainno;
	/**
	 * lat and lng are strings, so the coordinates go out in whatever text form the caller writes;
	 * no range check is made.
	 */
	private String lat;
	private String lng;
	private String pass;

	public String getSys() {
		return sys;
	}

	public void setSys(String sys) {
		this.sys = sys;
	}

	public String getMass() {
		return mass;
	}

	public void setMass(String mass) {
		this.mass = mass;
	}

	public String getPos() {
		return pos;
	}

	public void setPos(String pos) {
		this.pos = pos;
	}

	public String getNocache() {
		return nocache;
	}

	public void setNocache(String nocache) {
		this.nocache = nocache;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getWs() {
		return ws;
	}

	public void setWs(String ws) {
		this.ws = ws;
	}

	public String getPsize() {
		return psize;
	}

	public void setPsize(String psize) {
		this.psize = psize;
	}

	public String getP() {
		return p;
	}

	public void setP(String p) {
		this.p = p;
	}

	public String getTrainno() {
		return trainno;
	}

	public void setTrainno(String trainno) {
		this.trainno = trainno;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}
}
