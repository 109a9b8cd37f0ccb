package com.lorvono.booster.model;

import android.graphics.drawable.Drawable;

/**
 * One app offered by the whitelist picker: its label, icon, APK size in bytes, whether the row is
 * checked, and the package name that is stored when it is added. It holds what a phone boost row
 * holds.
 */
public class AddWhitelistItem extends PhoneBoostItem {

	public AddWhitelistItem(String name, Drawable image, long size, boolean check, String packageName) {
		super(name, image, size, check, packageName);
	}
}
