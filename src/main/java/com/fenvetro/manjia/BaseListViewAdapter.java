/*
 * Backs a list view with its own copy of the items. Subclasses only write getView, using
 * myInflater. The add methods change the copy and notify the view.
 */
package com.fenvetro.manjia;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表的Adapter基类：子类只需实现getView.
 */
public abstract class BaseListViewAdapter<T> extends BaseAdapter {

	protected LayoutInflater myInflater;

	private List<T> list;

	public BaseListViewAdapter(Context context, List<T> list) {
		this.myInflater = LayoutInflater.from(context);
		// A copy is taken, so later changes to the caller's list do not reach the adapter. A null
		// list fails here.
		this.list = new ArrayList<T>(list);
	}

	/**
	 * Returns the internal list itself; direct changes need notifyDataSetChanged to show.
	 */
	public List<T> getList() {
		return list;
	}

	/**
	 * 追加到末尾.
	 */
	public void addItem(List<T> items) {
		list.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * 按原顺序加到开头.
	 */
	public void addItemToTop(List<T> items) {
		// For example, a list [c] plus [a, b] becomes [a, b, c].
		list.addAll(0, items);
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
		// Ids are positions, so each item's id shifts whenever addItemToTop inserts items.
		return position;
	}
}
