package com.lorvono.booster.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Named list of Child items with a size label. Name, size and Items stay null until set, and
 * getItems hands back the stored list itself.
 */
public class Group implements Serializable {

	private String Name;
	private String size;
	

	private ArrayList<Child> Items;


	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public ArrayList<Child> getItems() {
		return Items;
	}

	public void setItems(ArrayList<Child> items) {
		Items = items;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}
	
	
}
