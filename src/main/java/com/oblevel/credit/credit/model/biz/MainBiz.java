/*
 * Parses a JSON array into DataTypes objects, taking each element's T as an int and TName as a
 * string.
 */
package com.oblevel.credit.credit.model.biz;

import android.content.Context;

import com.oblevel.credit.model.entity.DataTypes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainBiz {
	
	public MainBiz(Context context) {
		
	}
	
	/**
	 * Returns null for null input. On a JSONException it returns the entries parsed before the
	 * failure, so bad JSON gives an empty or partial list.
	 */
	public List<DataTypes> loadDataTypes(String json){
		List<DataTypes> list = new ArrayList<DataTypes>();
		if(json==null)
			list = null;
		else{
			JSONArray array;
			try {
				array = new JSONArray(json);
				for (int i = 0; i < array.length(); i++) {
					DataTypes dataTypes = new DataTypes();
					JSONObject jsonobject = array.getJSONObject(i);
					dataTypes.t = jsonobject.getInt("T");
					dataTypes.tname = jsonobject.getString("TName");
					list.add(dataTypes);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return list;
	}
}
