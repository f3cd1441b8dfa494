/*
 * Feeds an ExpandableListView with a two-level list: each group header is a string from groups,
 * and the rows under it are the UserService entries at the same index in childs. Group and child
 * views are inflated once and then recycled through a holder kept in the view's tag. Every bind
 * rewrites each field, so a reused row carries nothing over from the item it showed before. Both
 * lists are read by position in every call, so they must stay aligned, with childs holding an
 * entry for every group index.
 */
package com.oblevel.credit.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.oblevel.credit.R;
import com.oblevel.credit.model.entity.UserService;

import java.util.List;

public class HavePackageAdapter extends BaseExpandableListAdapter {

	/**
	 * Indexed by group position first, then by child position; childs.get(g) must exist for every
	 * g below groups.size(), or getChildrenCount and getChildView throw.
	 */
	private List<List<UserService>> childs;// 二级列表数据
	private List<String> groups;
	private LayoutInflater inflater;

	/**
	 * Both lists are stored as given, and the context is used only to obtain the inflater.
	 */
	public HavePackageAdapter(Context context, List<String> groups, List<List<UserService>> list) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.childs = list;
		this.groups = groups;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childs.get(groupPosition).get(childPosition);
	}

	/**
	 * Ids are plain child positions and repeat in every group; hasStableIds returns false, so the
	 * list does not treat them as stable.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// A new row builds its holder once, and a recycled row reuses the holder stored in its
		// tag.
		HolderView holderView = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_userservice, null);
			holderView = new HolderView(convertView);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		UserService service = childs.get(groupPosition).get(childPosition);

		// The four caption labels show their text only when userservice_allError is exactly a
		// single space; any other value, including an empty string, blanks them to a space. For
		// example, allError " " shows the captions, while allError "x" leaves only the values and
		// the error text. Both branches set all four labels because a recycled row may hold the
		// other state.
		if(" ".equals(service.userservice_allError)){
			holderView.userservice_startTT.setText("起始时间：");
			holderView.userservice_endTT.setText("结束时间：");
			holderView.userservice_seeCountT.setText("查看篇数：");
			holderView.userservice_allCountT.setText("套餐篇数：");
		}else{
			holderView.userservice_startTT.setText(" ");
			holderView.userservice_endTT.setText(" ");
			holderView.userservice_seeCountT.setText(" ");
			holderView.userservice_allCountT.setText(" ");
		}
		// The error text is written even when it is the single space, so this field always matches
		// the current item.
		holderView.userservice_allError.setText(service.userservice_allError);
		holderView.userservice_title.setText(service.projectContentTitle);
		holderView.userservice_startT.setText(service.startDay);
		holderView.userservice_endT.setText(service.endDay);
		holderView.userservice_seeCount.setText(service.totalNumber);
		holderView.userservice_allCount.setText(service.totalMaxNumber);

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
		// Every child row accepts selection.
		return true;
	}

	/**
	 * Caches the row's ten TextViews so binding skips repeated findViewById calls; each *TT field
	 * holds a caption and its *T partner holds the matching value.
	 */
	public class HolderView {
		public TextView userservice_title;
		public TextView userservice_startTT;
		public TextView userservice_startT;
		public TextView userservice_endT;
		public TextView userservice_endTT;
		public TextView userservice_seeCountT;
		public TextView userservice_seeCount;
		public TextView userservice_allCountT;
		public TextView userservice_allCount;
		public TextView userservice_allError;
		
		public HolderView(View view) {
			userservice_title = (TextView) view.findViewById(R.id.userservice_title);
			userservice_startTT = (TextView) view.findViewById(R.id.userservice_startTT);
			userservice_startT = (TextView) view.findViewById(R.id.userservice_startT);
			userservice_endT = (TextView) view.findViewById(R.id.userservice_endT);
			userservice_endTT = (TextView) view.findViewById(R.id.userservice_endTT);
			userservice_seeCountT = (TextView) view.findViewById(R.id.userservice_seeCountT);
			userservice_seeCount = (TextView) view.findViewById(R.id.userservice_seeCount);
			userservice_allCountT = (TextView) view.findViewById(R.id.userservice_allCountT);
			userservice_allCount = (TextView) view.findViewById(R.id.userservice_allCount);
			userservice_allError = (TextView) view.findViewById(R.id.userservice_allError);
		}
	}

	public class HolderGroupView {
		public TextView tv;

		public HolderGroupView(View view) {
			tv = (TextView) view.findViewById(R.id.payPackage_title_group);
		}
	}

}
