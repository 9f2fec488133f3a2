/*
 * Holds one cart dish. It is Serializable, so it can go through Java serialization as long as its
 * fields can.
 */
package com.quatelor.train.app.pojo;

import java.io.Serializable;

/**
 * A dish in the shopping cart.
 */
public class FoodDishInfo implements Serializable {

	private String id;
	private String name;
	/**
	 * price is a double, and this class computes no line total from price and num.
	 */
	private double price;
	private String imgPath;
	/**
	 * num is the count in the cart and inventory the stock; nothing here keeps num between 0 and
	 * inventory.
	 */
	private int num;
	private int inventory;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getInventory() {
		return inventory;
	}

	public void setInventory(int inventory) {
		this.inventory = inventory;
	}
}
