package com.lorvono.booster.cache.cleaner.model;

import android.graphics.drawable.Drawable;

/**
 * One file found by the junk scan. Two items are equal when their keys are equal: the package name
 * for an APK of an installed app, the file path otherwise.
 */
public class AppsListItem {

    private String mKey;
    private String mApplicationName;
    private Drawable mIcon;
    private long mSize;
    private int mCategory;
    private boolean mInstalled;
    private String mPath;

    public AppsListItem(String key, String applicationName, Drawable icon, long size, int category, boolean installed, String path) {
        mKey = key;
        mApplicationName = applicationName;
        mIcon = icon;
        mSize = size;
        mCategory = category;
        mInstalled = installed;
        mPath = path;
    }

    public String getApplicationName() {
        return mApplicationName;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public long getSize() {
        return mSize;
    }

    public int getCategory() {
        return mCategory;
    }

    public String getPath() {
        return mPath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AppsListItem)) {
            return false;
        }
        return mKey.equals(((AppsListItem) o).mKey);
    }

    @Override
    public int hashCode() {
        return mKey.hashCode();
    }
}
