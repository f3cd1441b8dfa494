/*
 * Lists TotalNumber filter entries in item_list_filter rows, marking checked ones by background
 * color and labelling each with its type and count.
 */
package com.oblevel.credit.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblevel.credit.R;
import com.oblevel.credit.model.entity.TotalNumber;
import com.oblevel.credit.view.adapter.base.MyBaseAdapter;

import java.util.List;

/**
 * Filter rows. Each TotalNumber shows as "type(number)", with background 0xff4a4c4f while isCheck
 * is set, else the popup's 0xff303240.
 */
public class SearchAllFilterAdapter extends MyBaseAdapter<TotalNumber> {

	/**
	 * The caller's list object replaces the inherited one, so the adapter reads whatever that list
	 * holds at bind time.
	 */
	public SearchAllFilterAdapter(Context context, List<TotalNumber> listT) {
		super(context);
		this.list = listT;
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_filter, null);
			holderView = new HolderView(convertView);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		TotalNumber totalNumber = list.get(position);
		
		// Both colors are set explicitly so a recycled row drops the previous item's highlight.
		if(totalNumber.isCheck){
			holderView.view_search_item.setBackgroundColor(0xff4a4c4f);
		}else{
			holderView.view_search_item.setBackgroundColor(0xff303240);
		}
		
		// For example, type "A" with number 5 is shown as "A(5)".
		holderView.textView_itemFilter.setText(totalNumber.type + "("+totalNumber.number+")");

		return convertView;
	}

	public class HolderView {
		public TextView textView_itemFilter;
		public View view_search_item;
		
		public HolderView(View view) {
			textView_itemFilter = (TextView) view.findViewById(R.id.textView_itemFilter);
			// Both fields look up the same id, so the background color is applied to the label
			// TextView itself.
			view_search_item = view.findViewById(R.id.textView_itemFilter);
		}
	}
}
