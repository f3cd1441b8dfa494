package com.oblevel.credit.credit.model.biz;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadCount{
	private String totalNum;//总条数
	private String newNum;//新的条数
	public interface countCallback{
		public void callbackCount(String totalNum,String newNum);
	}
	/**
	 * Passes the TotalNum and NewNum strings to the listener. On no answer (null), bad JSON or a
	 * missing field the listener is never called.
	 */
	public void loadCount(String json,countCallback listener){
		JSONObject jsonObject;
		if (json == null)
			return;
		try {
			jsonObject = new JSONObject(json);
			totalNum = jsonObject.getString("TotalNum");
			newNum = jsonObject.getString("NewNum");
			listener.callbackCount(totalNum, newNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
