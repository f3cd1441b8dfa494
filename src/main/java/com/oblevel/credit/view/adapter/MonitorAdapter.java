/*
 * Shows Monitors items from the inherited list as item_list_monitor rows, each with a title and an
 * error line that are hidden with GONE when their string is empty and shown otherwise.
 */
package com.oblevel.credit.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblevel.credit.R;
import com.oblevel.credit.model.entity.Monitors;
import com.oblevel.credit.view.adapter.base.MyBaseAdapter;

public class MonitorAdapter extends MyBaseAdapter<Monitors> {

	public MonitorAdapter(Context context) {
		super(context);
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		// The holder is inflated and tagged on first use, and recycled rows reuse it.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.item_list_monitor, null);
			holderView=new HolderView(convertView);
			convertView.setTag(holderView);
		}else{
			holderView=(HolderView) convertView.getTag();
		}
		
		Monitors monitors = list.get(position);
		// Both branches set visibility because a recycled row may still hold the previous item's
		// state.
		if(!"".equals(monitors.title)){
			holderView.textView_monitorName.setVisibility(View.VISIBLE);
			holderView.textView_monitorName.setText(monitors.title);
		}else{
			holderView.textView_monitorName.setVisibility(View.GONE);
		}
		
		if(!"".equals(monitors.error)){
			holderView.textView_error.setVisibility(View.VISIBLE);
			holderView.textView_error.setText(monitors.error);
		}else{
			holderView.textView_error.setVisibility(View.GONE);
		}
		
		
		return convertView;
	}

	public class HolderView {
		public TextView textView_monitorName;// 标题
		public TextView textView_error;
		public HolderView(View view){
			textView_monitorName=(TextView) view.findViewById(R.id.textView_monitorName);
			textView_error=(TextView) view.findViewById(R.id.textView_error);
		}
	}
}
