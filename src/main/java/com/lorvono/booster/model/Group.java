/*
 * Serializable holder of a name, a size stored as a String, and a list of Child items; each stays
 * null until its setter runs, and getItems hands back the stored list itself.
 */
package com.lorvono.booster.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Group implements Serializable {

	private String name;
	private String size;
	

	private ArrayList<Child> items;


	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<Child> getItems() {
		return items;
	}

	public void setItems(ArrayList<Child> items) {
		this.items = items;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}
	
	
}
