/*
 * Application subclass that acts as a process-wide singleton. onCreate stores the instance for
 * getInstance and starts JPush. The instance also holds the current user, a string map of global
 * data and a bitmap cache. As a Parcelable it writes and reads only the global data map.
 */
package com.oblevel.credit;

import android.app.Application;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import cn.jpush.android.api.JPushInterface;

import com.oblevel.credit.credit.utils.LogUtil;
import com.oblevel.credit.model.entity.User;

import java.util.HashMap;
import java.util.Map;

public class MyApplication extends Application implements Parcelable {
	public 	User user = null;//默认的user
	/**
	 * Set in onCreate, so getInstance returns null for any code that runs before the application
	 * is created.
	 */
	private static MyApplication application;
	private Map<String, String> globalData = new HashMap<String, String>();// 全局缓存
	private HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();// 图片缓存

	public static MyApplication getInstance() {
		return application;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The instance is stored before JPush starts, so getInstance is already usable once
		// initialisation begins.
		application = this;
		JPushInterface.init(this);
		LogUtil.debug("MyApplication--> onCreate()");
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		LogUtil.debug("MyApplication--> onTerminate()");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogUtil.debug("MyApplication--> onConfigurationChanged()");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	public void putGlobalData(Map<String, String> dataTypeMap) {
		// Replaces the whole map by reference rather than merging into it, so later changes the
		// caller makes to its own map show up here.
		this.globalData = dataTypeMap;
	}

	public Object getGlobalData() {
		return this.globalData;
	}


	public static final Parcelable.Creator<MyApplication> CREATOR = new Parcelable.Creator<MyApplication>() {
		@Override
		public MyApplication createFromParcel(Parcel source) {
			// Parcelling builds a new, separate instance rather than the running application; only
			// its global map is filled, and user and bitmapCache stay at their defaults.
			MyApplication myApplication = new MyApplication();
			source.readMap(myApplication.globalData, HashMap.class.getClassLoader());
			return myApplication;
		}

		@Override
		public MyApplication[] newArray(int size) {
			return null;
		}
	};

	@Override
	public int describeContents() {
		// Zero means the parcelled content holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must stay in step with createFromParcel, which reads back exactly this one map.
		dest.writeMap(globalData);
	}
}
