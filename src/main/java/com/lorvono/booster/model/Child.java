package com.lorvono.booster.model;

import java.io.Serializable;

/**
 * One app row of the app manager and the whitelist. The image field holds the app's package
 * name, from which the adapters load the icon.
 */
public class Child implements Serializable {

	private String name;
	private String image;
	private String size;
	private boolean isSystem;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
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
