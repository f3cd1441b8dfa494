package com.oblevel.credit.view.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over list; subclasses build the rows in getItemView.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
	protected List<T> list = new ArrayList<T>();
	protected LayoutInflater inflater;

	public MyBaseAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public List<T> getData() {
		return list;
	}

	/**
	 * Puts the rows above the others; clear first drops all rows, as a new search or refresh needs.
	 */
	public void addTop(List<T> data, boolean clear) {
		if (clear) {
			list.clear();
		}
		if (data != null) {
			list.addAll(0, data);
		}
		notifyDataSetChanged();
	}

	/**
	 * Puts the rows below the others, as the next page; clear as in addTop.
	 */
	public void addBottom(List<T> data, boolean clear) {
		if (clear) {
			list.clear();
		}
		if (data != null) {
			list.addAll(data);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(position, convertView, parent);
	}

	public abstract View getItemView(int position, View convertView, ViewGroup parent);
}
