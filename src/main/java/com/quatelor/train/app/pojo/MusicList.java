package com.quatelor.train.app.pojo;

/**
 * Request body for a page of music, an album or a singer's songs.
 */
public class MusicList {

	private int id;
	private int page;
	private int singerid;

	public MusicList() {
	}

	public MusicList(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getSingerid() {
		return singerid;
	}

	public void setSingerid(int singerid) {
		this.singerid = singerid;
	}
}
