/*
 * Holds one goods item as a flat bean with two groups of fields. The first group follows the
 * server's recommendation form and keeps its underscores in product_img and original_price. The
 * second group is filled for an order. Nothing in this class copies pid into goodsId or price into
 * goodsPrice, so building an order from a recommendation means copying them by hand. Every field
 * except limit is a string, and no setter checks or converts its value.
 */
package com.quatelor.train.app.pojo;

/**
 * A goods item: as the server sends it for recommendations (pid, name, tag, product_img,
 * ticket, price, original_price), and as the order screen fills it for an order.
 */
public class CommodityInfo {

	/**
	 * Server form: prices are text, so comparing or adding price and original_price means parsing
	 * them first.
	 */
	private String pid;
	private String name;
	private String tag;
	private String product_img;
	private String ticket;
	private String price;
	private String original_price;
	/**
	 * Order form: goodsPrice, goodsNum and totalPrice are text too, and totalPrice is stored as
	 * given, not worked out from goodsPrice and goodsNum.
	 */
	private String goodsId;
	private String goodsName;
	private String goodsType;
	private String goodsDetail;
	private String goodsPrice;
	private String goodsNum;
	/**
	 * limit is the only int field, so it reads 0 when never set, and that 0 can't be told apart
	 * from a limit of zero.
	 */
	private int limit;
	/**
	 * The activity times and goingTime are kept as text; nothing checks that the start comes
	 * before the end.
	 */
	private String activityStartTime;
	private String activityEndTime;
	private String activityTime;
	private String goingTime;
	private String ticketId;
	private String totalPrice;
	private String version;
	/**
	 * userGuid and userMobile name the buyer on the order and are set apart from any sign.
	 */
	private String userGuid;
	private String userMobile;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getProduct_img() {
		return product_img;
	}

	public void setProduct_img(String product_img) {
		this.product_img = product_img;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOriginal_price() {
		return original_price;
	}

	public void setOriginal_price(String original_price) {
		this.original_price = original_price;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(String goodsType) {
		this.goodsType = goodsType;
	}

	public String getGoodsDetail() {
		return goodsDetail;
	}

	public void setGoodsDetail(String goodsDetail) {
		this.goodsDetail = goodsDetail;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public String getGoodsNum() {
		return goodsNum;
	}

	public void setGoodsNum(String goodsNum) {
		this.goodsNum = goodsNum;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public String getActivityStartTime() {
		return activityStartTime;
	}

	public void setActivityStartTime(String activityStartTime) {
		this.activityStartTime = activityStartTime;
	}

	public String getActivityEndTime() {
		return activityEndTime;
	}

	public void setActivityEndTime(String activityEndTime) {
		this.activityEndTime = activityEndTime;
	}

	public String getActivityTime() {
		return activityTime;
	}

	public void setActivityTime(String activityTime) {
		this.activityTime = activityTime;
	}

	public String getGoingTime() {
		return goingTime;
	}

	public void setGoingTime(String goingTime) {
		this.goingTime = goingTime;
	}

	public String getTicketId() {
		return ticketId;
	}

	public void setTicketId(String ticketId) {
		this.ticketId = ticketId;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUserGuid() {
		return userGuid;
	}

	public void setUserGuid(String userGuid) {
		this.userGuid = userGuid;
	}

	public String getUserMobile() {
		return userMobile;
	}

	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}
}
