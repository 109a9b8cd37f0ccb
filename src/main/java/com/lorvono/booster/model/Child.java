package com.lorvono.booster.model;

import java.io.Serializable;

/**
 * One app row of the app manager and the whitelist. The image field holds the app's package
 * name, from which the adapters load the icon.
 */
public class Child implements Serializable {

	private String Name;
	private String Image;
	private String size;
	private boolean isSystem;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getImage() {
		return Image;
	}

	public void setImage(String image) {
		Image = image;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public boolean isSystem() {
		return isSystem;
	}

	public void setSystem(boolean system) {
		isSystem = system;
	}
}
