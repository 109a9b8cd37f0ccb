/*
 * Holds one named battery profile: brightness (automatic or a fixed level), screen timeout, the
 * Wi-Fi, Bluetooth, data, auto-sync and vibrate switches, and whether the profile may be edited.
 * The four constructors differ only in which fields they take, and every field they don't take
 * keeps its default. The class is Serializable, so a whole profile can travel through Java
 * serialization, for example as a Bundle extra. BatteryModeAlarmReceiver fetches a profile by id
 * and hands it to SettingUtils.applyMode.
 */
package com.lorvono.booster.model;

import java.io.Serializable;

public class BatteryMode implements Serializable{

	/**
	 * Constructors without an id argument leave this at 0, and BatteryModeAlarmReceiver looks
	 * profiles up by this value.
	 */
	private int id;
	private String name;
	private boolean isBrightnessAuto;
	private int brightnessLevel;
	private int screenTimeout;
	private boolean isWifi;
	private boolean isBluetooth;
	private boolean isData;
	private boolean isAutosync;
	private boolean isVibrate;
	/**
	 * Starts true through this initializer, so only the eleven-argument constructor or setEditable
	 * can make a profile read-only.
	 */
	private boolean isEditable = true;

	/**
	 * Everything is off and the name is empty rather than null; screenTimeout, at 15000, is the
	 * only non-zero default.
	 */
	public BatteryMode() {
		this.id = 0;
		this.name = "";
		this.isBrightnessAuto = false;
		this.brightnessLevel = 0;
		this.screenTimeout = 15000;
		this.isWifi = false;
		this.isBluetooth = false;
		this.isData = false;
		this.isAutosync = false;
		this.isVibrate = false;
	
	}

	/**
	 * Leaves isEditable at its initializer value, true.
	 */
	public BatteryMode(int id, String name, boolean isBrightnessAuto, int brightnessLevel, int screenTimeout,
					   boolean isWifi, boolean isBluetooth, boolean isData,
					   boolean isAutosync, boolean isVibrate) {
		super();
		this.id = id;
		this.name = name;
		this.isBrightnessAuto = isBrightnessAuto;
		this.brightnessLevel = brightnessLevel;
		this.screenTimeout = screenTimeout;
		this.isWifi = isWifi;
		this.isBluetooth = isBluetooth;
		this.isData = isData;
		this.isAutosync = isAutosync;
		this.isVibrate = isVibrate;
	
	}
	
	public BatteryMode(int id, String name, boolean isBrightnessAuto, int brightnessLevel, int screenTimeout,
			boolean isWifi, boolean isBluetooth, boolean isData,
			boolean isAutosync, boolean isVibrate, boolean isEditable ) {
		super();
		this.id = id;
		this.name = name;
		this.isBrightnessAuto = isBrightnessAuto;
		this.brightnessLevel = brightnessLevel;
		this.screenTimeout = screenTimeout;
		this.isWifi = isWifi;
		this.isBluetooth = isBluetooth;
		this.isData = isData;
		this.isAutosync = isAutosync;
		this.isVibrate = isVibrate;
		this.isEditable = isEditable;
	}


	/**
	 * For a profile that has no id yet: id is set to 0 and isEditable stays true.
	 */
	public BatteryMode( String name, boolean isBrightnessAuto, int brightnessLevel, int screenTimeout,
					   boolean isWifi, boolean isBluetooth, boolean isData,
					   boolean isAutosync, boolean isVibrate) {
		super();
		this.id = 0;
		this.name = name;
		this.isBrightnessAuto = isBrightnessAuto;
		this.brightnessLevel = brightnessLevel;
		this.screenTimeout = screenTimeout;
		this.isWifi = isWifi;
		this.isBluetooth = isBluetooth;
		this.isData = isData;
		this.isAutosync = isAutosync;
		this.isVibrate = isVibrate;
	}
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isBrightnessAuto() {
		return isBrightnessAuto;
	}
	
	public void setBrightnessAuto(boolean isBrightnessAuto) {
		this.isBrightnessAuto = isBrightnessAuto;
	}
	public int getBrightnessLevel() {
		return brightnessLevel;
	}
	public void setBrightnessLevel(int brightnessLevel) {
		this.brightnessLevel = brightnessLevel;
	}
	public int getScreenTimeout() {
		return screenTimeout;
	}
	public void setScreenTimeout(int screenTimeout) {
		this.screenTimeout = screenTimeout;
	}

	public boolean isWifi() {
		return isWifi;
	}
	public void setWifi(boolean isWifi) {
		this.isWifi = isWifi;
	}
	public boolean isBluetooth() {
		return isBluetooth;
	}
	public void setBluetooth(boolean isBluetooth) {
		this.isBluetooth = isBluetooth;
	}
	public boolean isData() {
		return isData;
	}
	public void setData(boolean isData) {
		this.isData = isData;
	}
	public boolean isAutosync() {
		return isAutosync;
	}
	public void setAutosync(boolean isAutosync) {
		this.isAutosync = isAutosync;
	}
	public boolean isVibrate() {
		return isVibrate;
	}
	public void setVibrate(boolean isVibrate) {
		this.isVibrate = isVibrate;
	}
	public boolean isEditable() {
		return isEditable;
	}

	/**
	 * The parameter name differs from the field name, so the assignment needs no this prefix.
	 */
	public void setEditable(boolean editable) {
		isEditable = editable;
	}

}
