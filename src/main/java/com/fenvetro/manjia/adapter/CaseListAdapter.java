/*
 * Binds cases to case_list_item rows, each holding two alternative layouts: one with a picture and
 * one text only. getView picks the layout by whether the case has a picture URL, fills in title,
 * date and price, and wires a click to clickDeal. clickDeal packs the case id and last time into a
 * Bundle and asks the owning CaseListFragment to open the detail page. addMoreItems appends a
 * further page to the list the adapter was given and redraws.
 */
package com.fenvetro.manjia.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetro.manjia.LibraryConst;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.responsedto.CaseListResponseDto;
import com.fenvetro.manjia.ui.CaseListFragment;
import com.fenvetro.manjia.util.RequestUtils;
import com.fenvetro.manjia.util.StringUtils;

import java.util.ArrayList;

public class CaseListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<CaseListResponseDto.Case> mList;
	private CaseListFragment mOwner;

	public CaseListAdapter(CaseListFragment owner,
			ArrayList<CaseListResponseDto.Case> pList) {
		mOwner = owner;
		// The context comes from the fragment's activity at construction, so the fragment must
		// already be attached; inflation uses it later.
		mContext = owner.getActivity();
		// The caller's list is kept by reference, so addMoreItems also grows the caller's list.
		mList = pList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public CaseListResponseDto.Case getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	public void addMoreItems(ArrayList<CaseListResponseDto.Case> pList) {
		this.mList.addAll(pList);
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final CaseListResponseDto.Case item = getItem(position);

		ViewHolder holder;
		// Inflation and view lookup happen only for a fresh row; a recycled row carries its
		// ViewHolder in its tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.case_list_item, parent,
					false);

			holder = new ViewHolder();

			holder.caseListItemImageIV1 = (ImageView) convertView
					.findViewById(R.id.iv_case_list_item_image1);
			holder.caseListItemTitleTV1 = (TextView) convertView
					.findViewById(R.id.tv_case_list_item_title1);
			holder.caseListItemDateTV1 = (TextView) convertView
					.findViewById(R.id.tv_case_list_item_date1);
			holder.caseListItemPriceTV1 = (TextView) convertView
					.findViewById(R.id.tv_case_list_item_price1);
			holder.caseListItemLL1 = (LinearLayout) convertView
					.findViewById(R.id.ll_case_list_item1);

			holder.caseListItemTitleTV2 = (TextView) convertView
					.findViewById(R.id.tv_case_list_item_title2);
			holder.caseListItemDateTV2 = (TextView) convertView
					.findViewById(R.id.tv_case_list_item_date2);
			holder.caseListItemPriceTV2 = (TextView) convertView
					.findViewById(R.id.tv_case_list_item_price2);
			holder.caseListItemLL2 = (LinearLayout) convertView
					.findViewById(R.id.ll_case_list_item2);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String casePic = item.getCase_pic_86x62();

		// A blank picture URL selects the text-only layout LL2. The other layout must be hidden
		// explicitly because a recycled row may have shown it.
		if (StringUtils.isBlank(casePic)) {

			holder.caseListItemLL1.setVisibility(View.GONE);
			holder.caseListItemLL2.setVisibility(View.VISIBLE);

			holder.caseListItemTitleTV2.setText(item.getCase_title());
			holder.caseListItemDateTV2.setText(item.getAdd_time());

			// The price is the symbol prefixed to the raw value, so "35.00" becomes "¥35.00"; no
			// number formatting is applied.
			String price = LibraryConst.MONEY_SYMBOL + item.getCase_price();
			holder.caseListItemPriceTV2.setText(price);

			// The listener is replaced on every bind so a recycled row opens the case now at this
			// position.
			holder.caseListItemLL2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickDeal(position);
				}

			});
			
		} else {
			holder.caseListItemLL1.setVisibility(View.VISIBLE);
			holder.caseListItemLL2.setVisibility(View.GONE);

			RequestUtils.showImage(holder.caseListItemImageIV1, casePic);
			
			holder.caseListItemTitleTV1.setText(item.getCase_title());
			holder.caseListItemDateTV1.setText(item.getAdd_time());

			String price = LibraryConst.MONEY_SYMBOL + item.getCase_price();
			holder.caseListItemPriceTV1.setText(price);

			holder.caseListItemLL1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickDeal(position);
				}

			});

		}

		return convertView;
	}

	private void clickDeal(final int position) {
		// Reads the item by position at click time.
		CaseListResponseDto.Case item = mList.get(position);

		Bundle bundle = new Bundle();
		bundle.putString(LibraryConst.KEY_CASE_ID, item.getCase_id());
		bundle.putString(LibraryConst.KEY_LAST_TIME, item.getLast_time());

		// Case detail page ID 1011
		mOwner.gotoSecondActivity(1011,
				item.getCase_title(), bundle);
	}

	/**
	 * Caches the child views of both layouts. Suffix 1 is the picture layout, the only one with an
	 * image view; suffix 2 is the text-only layout.
	 */
	private static class ViewHolder {

		protected ImageView caseListItemImageIV1;
		protected TextView caseListItemTitleTV1;

		protected TextView caseListItemDateTV1;
		protected TextView caseListItemPriceTV1;
		protected LinearLayout caseListItemLL1;

		protected TextView caseListItemTitleTV2;

		protected TextView caseListItemDateTV2;
		protected TextView caseListItemPriceTV2;
		protected LinearLayout caseListItemLL2;
	}
}
