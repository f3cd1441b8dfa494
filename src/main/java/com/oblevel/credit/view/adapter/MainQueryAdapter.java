/*
 * Binds Browse items from the inherited list into item_list_browse rows. Each of the nine text
 * fields follows one rule: an empty string hides its TextView with GONE so the row collapses, and
 * any other value makes it visible and writes the text. Title and q also have their <em> and </em>
 * markers removed before display. Rows are recycled through a holder in the view's tag, so every
 * field is set to visible or gone on each bind.
 */
package com.oblevel.credit.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblevel.credit.R;
import com.oblevel.credit.model.entity.Browse;
import com.oblevel.credit.view.adapter.base.MyBaseAdapter;

public class MainQueryAdapter extends MyBaseAdapter<Browse> {

	public MainQueryAdapter(Context context) {
		super(context);
	}

	/**
	 * Receives a position into the inherited list; findViewById lookups happen only when a row is
	 * first inflated.
	 */
	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_browse, null);
			holderView = new HolderView(convertView);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		Browse browse = list.get(position);
		
		// Visibility is set in both branches because a recycled row that showed an error for an
		// earlier item would otherwise keep showing it.
		if(!"".equals(browse.error)){
			holderView.tv_item_error.setVisibility(View.VISIBLE);
			holderView.tv_item_error.setText(browse.error);
		}else{
			holderView.tv_item_error.setVisibility(View.GONE);
		}
		
		
		// Only the markers are removed, not the text between them, so "x <em>y</em> z" becomes "x
		// y z".
		if (!"".equals(browse.title)){
			holderView.tv_item_browseTitle.setVisibility(View.VISIBLE);
			holderView.tv_item_browseTitle.setText(browse.title.replaceAll("<em>", "").replaceAll("</em>", ""));
		}else{
			holderView.tv_item_browseTitle.setVisibility(View.GONE);
		}

		if (!"".equals(browse.codename)){
			holderView.tv_item_browseCodename.setVisibility(View.VISIBLE);
			holderView.tv_item_browseCodename.setText(browse.codename);
		}else
			{
			holderView.tv_item_browseCodename.setVisibility(View.GONE);
		}

		if (!"".equals(browse.code)){
			holderView.tv_item_browseCode.setVisibility(View.VISIBLE);
			holderView.tv_item_browseCode.setText(browse.code);
		}else{
			holderView.tv_item_browseCode.setVisibility(View.GONE);
		}

		if (!"".equals(browse.court)){
			holderView.tv_item_browseCourt.setVisibility(View.VISIBLE);
			holderView.tv_item_browseCourt.setText(browse.court);
		}else{
			holderView.tv_item_browseCourt.setVisibility(View.GONE);
		}

		if (!"".equals(browse.tabletimename)){
			holderView.tv_item_browseTabletimename.setVisibility(View.VISIBLE);
			holderView.tv_item_browseTabletimename.setText(browse.tabletimename);
		}else{
			holderView.tv_item_browseTabletimename.setVisibility(View.GONE);
		}
		
		// q is stripped of the same markers as title, while t below is shown unchanged.
		if (!"".equals(browse.q)){
			holderView.tv_item_q.setVisibility(View.VISIBLE);
			holderView.tv_item_q.setText(browse.q.replaceAll("<em>", "").replaceAll("</em>", ""));
		}else{
			holderView.tv_item_q.setVisibility(View.GONE);
		}
		
		if (!"".equals(browse.t)){
			holderView.tv_item_t.setVisibility(View.VISIBLE);
			holderView.tv_item_t.setText(browse.t);
		}else{
			holderView.tv_item_t.setVisibility(View.GONE);
		}
		

		// The tabletime value and its tabletimename label are hidden independently, so either one
		// can show without the other.
		if (!"".equals(browse.tabletime)){
			holderView.tv_item_browseTabletime.setVisibility(View.VISIBLE);
			holderView.tv_item_browseTabletime.setText(browse.tabletime);
		}else{
			holderView.tv_item_browseTabletime.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * Holds the nine TextViews found once per inflated row.
	 */
	public class HolderView {
		public TextView tv_item_browseTitle;
		public TextView tv_item_browseCodename;
		public TextView tv_item_browseCode;
		public TextView tv_item_browseCourt;
		public TextView tv_item_browseTabletime;
		public TextView tv_item_browseTabletimename;
		public TextView tv_item_q;
		public TextView tv_item_t;
		public TextView tv_item_error;

		public HolderView(View view) {
			tv_item_browseTitle = (TextView) view.findViewById(R.id.tv_item_browseTitle);
			tv_item_browseCodename = (TextView) view.findViewById(R.id.tv_item_browseCodename);
			tv_item_browseCode = (TextView) view.findViewById(R.id.tv_item_browseCode);
			tv_item_browseCourt = (TextView) view.findViewById(R.id.tv_item_browseCourt);
			tv_item_browseTabletime = (TextView) view.findViewById(R.id.tv_item_browseTabletime);
			tv_item_browseTabletimename = (TextView) view.findViewById(R.id.tv_item_browseTabletimename);
			tv_item_q = (TextView) view.findViewById(R.id.tv_item_q);
			tv_item_t = (TextView) view.findViewById(R.id.tv_item_t);
			tv_item_error = (TextView) view.findViewById(R.id.tv_item_error);
		}
	}
}
