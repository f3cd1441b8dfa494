/*
 * Renders Browse items from the inherited list into item_list_packageinfo rows. An item flagged
 * isNoMore hides the whole content block. Any other item shows that block and fills four text
 * fields, each hidden when its string is empty. A reused row keeps its holder in the tag and has
 * every visibility reset on bind.
 */
package com.oblevel.credit.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblevel.credit.R;
import com.oblevel.credit.model.entity.Browse;
import com.oblevel.credit.view.adapter.base.MyBaseAdapter;

public class PackageInfoAdapter extends MyBaseAdapter<Browse> {

	public PackageInfoAdapter(Context context) {
		super(context);
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_packageinfo, null);
			holderView = new HolderView(convertView);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		Browse browse = list.get(position);

		if (!browse.isNoMore) {
			// a recycled row may have been hidden as a "no more" item
			holderView.textView_linearLayout1.setVisibility(View.VISIBLE);

			String monitorName = browse.codename;
			// The name line joins codename and title, so "A" and "B" give "AB"; it is hidden
			// whenever codename is empty, even if title has text.
			if (!"".equals(monitorName)) {
				holderView.textView_monitorName.setVisibility(View.VISIBLE);
				holderView.textView_monitorName.setText(monitorName + browse.title);
			} else {
				holderView.textView_monitorName.setVisibility(View.GONE);
			}

			String id = browse.code;
			if (!"".equals(id)) {
				holderView.textView_id.setVisibility(View.VISIBLE);
				holderView.textView_id.setText(id);
			} else {
				holderView.textView_id.setVisibility(View.GONE);
			}

			String time = browse.tabletime;
			if (!"".equals(time)) {
				holderView.textView_time.setVisibility(View.VISIBLE);
				holderView.textView_time.setText(time);
			} else {
				holderView.textView_time.setVisibility(View.GONE);
			}

			String packageError = browse.error;
			if (!"".equals(packageError)) {
				holderView.textView_packageError.setVisibility(View.VISIBLE);
				holderView.textView_packageError.setText(packageError);
			} else {
				holderView.textView_packageError.setVisibility(View.GONE);
			}
		} else {
			// Only the container is hidden; the inner fields keep their last values and are
			// rewritten when the row next binds a normal item.
			holderView.textView_linearLayout1.setVisibility(View.GONE);
		}

		return convertView;
	}

	public class HolderView {
		public TextView textView_monitorName;// 标题
		public TextView textView_id;
		public TextView textView_time;
		public TextView textView_packageError;
		public LinearLayout textView_linearLayout1;

		public HolderView(View view) {
			textView_monitorName = (TextView) view.findViewById(R.id.textView_monitorName);
			textView_id = (TextView) view.findViewById(R.id.textView_id);
			textView_time = (TextView) view.findViewById(R.id.textView_time);
			textView_packageError = (TextView) view.findViewById(R.id.textView_packageError);
			textView_linearLayout1 = (LinearLayout) view.findViewById(R.id.textView_linearLayout1);
		}
	}
}
