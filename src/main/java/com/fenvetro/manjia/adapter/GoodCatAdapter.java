/*
 * Shows each small category of a goods category as a single text row in the
 * product_pop_select_item layout, reusing recycled rows through a ViewHolder kept in the row's
 * tag.
 */
package com.fenvetro.manjia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvetro.manjia.R;
import com.fenvetro.manjia.responsedto.GoodCatResponseDto;

import java.util.List;

public class GoodCatAdapter extends BaseAdapter {

	private Context mContext;
	private List<GoodCatResponseDto.Cat.SmallCat> mList;

	public GoodCatAdapter(Context context, List<GoodCatResponseDto.Cat.SmallCat> pList) {
		mContext = context;
		// The list is held directly, so changes to it show after notifyDataSetChanged.
		mList = pList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public GoodCatResponseDto.Cat.SmallCat getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// Ids are positions; getItem returns the SmallCat when a caller needs its data.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final GoodCatResponseDto.Cat.SmallCat item = getItem(position);

		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.product_pop_select_item, parent,
					false);

			holder = new ViewHolder();

			holder.tv_product_pop_text = (TextView) convertView
					.findViewById(R.id.tv_product_pop_text);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Only the category name is shown, and every bind overwrites the text so a recycled row
		// shows the right name.
		holder.tv_product_pop_text.setText(item.getCat_name());

		return convertView;
	}

	private static class ViewHolder {
		protected TextView tv_product_pop_text;
	}
}
