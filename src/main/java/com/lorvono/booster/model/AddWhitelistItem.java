package com.lorvono.booster.model;

import android.graphics.drawable.Drawable;

/**
 * One app offered by the whitelist picker: its label, icon, APK size in bytes, whether the row is
 * checked, and the package name that is stored when it is added.
 */
public class AddWhitelistItem {

	private String name;
	private Drawable image;
	private long size;
	private boolean check;
	private String packageName;

	public AddWhitelistItem(String name, Drawable image, long size, boolean check, String packageName) {
		this.name = name;
		this.image = image;
		this.size = size;
		this.check = check;
		this.packageName = packageName;
	}

	public String getName() {
		return name;
	}

	public Drawable getImage() {
		return image;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public String getPackageName() {
		return packageName;
	}
}
