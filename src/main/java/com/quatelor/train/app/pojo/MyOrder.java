/*
 * Holds an order query: an auth object plus order number, order state, page, page size, version
 * and user guid, all text, each with a plain getter and setter. toString builds a bracketed
 * summary for logging or sending.
 */
package com.quatelor.train.app.pojo;

public class MyOrder {
	
	private OrderAuth auth;
	//订单号
	private String orderNum;
	//订单状态
	private String orderClassify;
	//第几页
	private String page;
	//每页多少
	private String pageSize;
	//版本
	private String version;
	//用户guid
	private String userGuid;
	
	public OrderAuth getAuth() {
		return auth;
	}
	public void setAuth(OrderAuth auth) {
		this.auth = auth;
	}
	public String getOrderNum() {
		return orderNum;
	}
	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}
	public String getOrderClassify() {
		return orderClassify;
	}
	public void setOrderClassify(String orderClassify) {
		this.orderClassify = orderClassify;
	}
	public String getPage() {
		return page;
	}
	public void setPage(String page) {
		this.page = page;
	}
	public String getPageSize() {
		return pageSize;
	}
	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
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
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		// auth is always printed, so a null auth appears as the text auth=null.
		sb.append("auth="+auth);
			// Each remaining field is appended only when it is neither null nor empty, in
			// declaration order; e.g. orderNum "A1" and page "2" with the rest unset gives
			// [auth=null, orderNum=A1, page=2].
			if(orderNum!=null&&!"".equals(orderNum)){
				sb.append(", orderNum="+orderNum);
			}
			if(orderClassify!=null&&!"".equals(orderClassify)){
				sb.append(", orderClassify="+orderClassify);
			}
			if(page!=null&&!"".equals(page)){
				sb.append(", page="+page);
			}
			if(pageSize!=null&&!"".equals(pageSize)){
				sb.append(", pageSize="+pageSize);
			}
			if(version!=null&&!"".equals(version)){
				sb.append(", version="+version);
			}
			if(userGuid!=null&&!"".equals(userGuid)){
				sb.append(", userGuid="+userGuid);
			}
		sb.append("]");
		return sb.toString();
	}

	
}
