package com.oblevel.credit.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.oblevel.credit.R;
import com.oblevel.credit.model.entity.PayPackage;

import java.util.List;

/**
 * Expandable list of the packages for sale. groups.get(i) is the header of group i and
 * childs.get(i) holds its PayPackage rows.
 */
public class PayPackageAdapter extends BaseExpandableListAdapter {

	private List<List<PayPackage>> childs;// 二级列表数据
	private List<String> groups;
	private LayoutInflater inflater;

	public PayPackageAdapter(Context context, List<String> groups, List<List<PayPackage>> list) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.childs = list;
		this.groups = groups;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childs.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_paypackage, null);
			holderView = new HolderView(convertView);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		PayPackage payPackage = childs.get(groupPosition).get(childPosition);
		holderView.payPackage_title.setText(payPackage.projectContentName);
		holderView.payPackage_totalMaxNumber.setText(payPackage.totalMaxNumber);
		holderView.payPackage_dayMaxNumber.setText(payPackage.dayMaxNumber);
		// remark already starts with "有效期："
		holderView.payPackage_remark.setText(payPackage.remark);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childs.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		HolderGroupView holderView = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_paypackage_group, null);
			holderView = new HolderGroupView(convertView);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderGroupView) convertView.getTag();
		}

		holderView.tv.setText(groups.get(groupPosition));
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children must be selectable for child click listeners to fire.
		return true;
	}

	public class HolderView {
		public TextView payPackage_title;
		public TextView payPackage_totalMaxNumber;
		public TextView payPackage_dayMaxNumber;
		public TextView payPackage_remark;

		public HolderView(View view) {
			payPackage_title = (TextView) view.findViewById(R.id.payPackage_title);
			payPackage_totalMaxNumber = (TextView) view.findViewById(R.id.payPackage_totalMaxNumber);
			payPackage_dayMaxNumber = (TextView) view.findViewById(R.id.payPackage_dayMaxNumber);
			payPackage_remark = (TextView) view.findViewById(R.id.payPackage_remark);
		}
	}

	public class HolderGroupView {
		public TextView tv;

		public HolderGroupView(View view) {
			tv = (TextView) view.findViewById(R.id.payPackage_title_group);
		}
	}
}
