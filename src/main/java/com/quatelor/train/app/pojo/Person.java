/*
 * Holds one contact with a selected flag. clone makes a copy field by field, so the flag can be
 * changed on the copy without touching the original.
 */
package com.quatelor.train.app.pojo;

/**
 * A ticket holder (contact) for orders.
 */
public class Person {

	private int userId;
	private String name;
	private String teles;
	private String idNumber;
	private int IDType;
	private boolean selected;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTeles() {
		return teles;
	}

	public void setTeles(String teles) {
		this.teles = teles;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public int getIDType() {
		return IDType;
	}

	public void setIDType(int IDType) {
		this.IDType = IDType;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** A copy of this contact (SelectPersonActivity keeps copies to restore on back). */
	@Override
	public Person clone() {
		// Builds the copy with new Person() rather than super.clone(), so it can't throw
		// CloneNotSupportedException, even though Person does not implement Cloneable.
		Person person = new Person();
		person.userId = userId;
		// The strings are shared rather than duplicated, which is enough because String is
		// immutable; the int and boolean fields are copied by value.
		person.name = name;
		person.teles = teles;
		person.idNumber = idNumber;
		person.IDType = IDType;
		person.selected = selected;
		return person;
	}
}
