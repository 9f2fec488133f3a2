package com.quatelor.train.app.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cart items keyed by dish name, plus a running total in money. Each new cart replaces the static
 * shoppingCart reference.
 */
public class ShoppingCart implements Serializable{
public static ShoppingCart shoppingCart;//购物车
	
	private String list;//购物车中食物的JSON
	
	private Map<String,FoodDishInfo> foodList;
	
	
	/**
	 * @return the car
	 */
	public String getCar() {
		return car;
	}

	/**
	 * @param car 车
	 */
	public void setCar(String car) {
		this.car = car;
	}

	/**
	 * @return the seat
	 */
	public String getSeat() {
		return seat;
	}

	/**
	 * @param seat 座位
	 */
	public void setSeat(String seat) {
		this.seat = seat;
	}

	private String userid;
	
	private String car;//车号
	
	private String seat; //座位
	
	private double money = 0 ;//购物车中的钱

	
	
	public ShoppingCart(String userId){
		this.userid = userId;
		foodList = new HashMap<String,FoodDishInfo>();
		// The static field always points at the most recently constructed cart.
		shoppingCart = this;
	}
	

	/**
	 * 计算总金额
	 * 添加食物,如果存在则数量加foodsnumber（不超过库存），不存在则添加进集合
	 */
	public void addFoodDish(FoodDishInfo foodDish,int foodsnumber){
		// A dish already in the cart keeps its stored count as the base. A negative foodsnumber is
		// always applied. A positive one is applied only while the stored count plus foodsnumber
		// stays within the dish's inventory, and otherwise count and money stay as they were. Example: stored count
		// 2, inventory 10, price 5.5, add 1 gives count 3 and money up by 5.5.
		if(foodList.containsKey(foodDish.getName())){
			if(foodsnumber<0){
				money = money+foodDish.getPrice()*foodsnumber;
				foodDish.setNum(foodList.get(foodDish.getName()).getNum() + foodsnumber);
			}else{
				if(foodList.get(foodDish.getName()).getNum() + foodsnumber <= foodDish.getInventory()){
					money = money+foodDish.getPrice()*foodsnumber;
					foodDish.setNum(foodList.get(foodDish.getName()).getNum() + foodsnumber);
				}else{
					foodDish.setNum(foodList.get(foodDish.getName()).getNum());	
				}
			}
		
		}else{
			// A dish not yet in the cart takes foodsnumber as its count, with no inventory check.
			foodDish.setNum(foodsnumber);
			money = money+foodDish.getPrice() * foodsnumber;
		}
		// The passed-in object replaces the stored one even when the count did not change.
		foodList.put(foodDish.getName(),foodDish);
		
	}


	/*
	 * 清空购物车
	 * */
	
	public void cleanCart(){
		foodList.clear();
		// money is reset along with the items, so the total matches an empty cart.
		money = 0;
	}
	
	
	/**
	 * 获取购物车中食物JSON
	 */
	public JSONArray getFoodJson(){
		// Besides returning the array, this also stores its text in list. The order follows the
		// HashMap and is not fixed. A JSONException skips only that one dish.
		JSONArray jsonlist = new JSONArray();
		Set<String> keysSet = foodList.keySet();
		Iterator<String> iter = keysSet.iterator();
		while(iter.hasNext()){
			String key = iter.next();
			FoodDishInfo fd = foodList.get(key);
			try {
				JSONObject obj = new JSONObject();
				obj.put("id",fd.getId() );
				obj.put("name",fd.getName());
				obj.put("price",fd.getPrice());
				obj.put("imgPath", fd.getImgPath());
				obj.put("foodsnumber", fd.getNum());
				jsonlist.put(obj);					
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		list = jsonlist.toString();		
		return jsonlist;		
	}
	
	
	/**
	 * 获取value的list
	 */
	public List<FoodDishInfo> getFoodMapKey(){
		List<FoodDishInfo> list = new ArrayList<FoodDishInfo>();
		Set<String> keysSet = foodList.keySet();
		Iterator<String> iter = keysSet.iterator();
		while(iter.hasNext()){
			String key = iter.next();
			FoodDishInfo fd = foodList.get(key);
			list.add(fd);
		}
		return list;		
	}
	
	
	/**
	 * 根据食物名称删除食物
	 */
	public void removeFood(String fname){
		FoodDishInfo removed = foodList.remove(fname);
		if (removed != null) {
			money = money - removed.getPrice() * removed.getNum();
		}
	}
	
	
	
	
	public boolean isHave(FoodDishInfo dish){
		return dish != null && foodList.containsKey(dish.getName()); 
	}
	
	/**
	 * 根据食物名得到食物数量
	 */
	public int getFoodNum(String fname){
		// fname must be in the cart, because a missing name throws NullPointerException.
		return foodList.get(fname).getNum();
		
	}
	
	/**
	 * 获取食物数量
	 */
	public int getFoodCount(){
		// Counts distinct dishes, not the sum of their quantities.
		return foodList.size();
	}
	
	/**
	 * 获取用户Id
	 */
	public String getUserId(){
		return userid;
	}
	
	
	/**
	 * @return the money
	 */
	public double getMoney() {
		return money;
	}

	/**
	 * @param money the money to set
	 */
	public void setMoney(double money) {
		this.money = money;
	}
	

	public String getList() {
		return list;
	}


	public void setList(String list) {
		this.list = list;
	}
	
	

}
