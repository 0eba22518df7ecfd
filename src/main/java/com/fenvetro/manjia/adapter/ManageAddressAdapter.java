/*
 * Lists the user's receiver addresses. Each row shows the consignee, the mobile number and a full
 * address made from the province, city and district text plus the street address. A default badge
 * appears on the row whose address id matches the default held in the shared
 * LibraryConst.userInfo. Tapping a row asks the owning ManageAddressFragment to switch to the edit
 * page, passing the address id in a Bundle; addMoreItems appends entries to the same list and
 * redraws.
 */
package com.fenvetro.manjia.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetro.manjia.LibraryConst;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.config.UserInfo;
import com.fenvetro.manjia.responsedto.GetRecieverAddressResponseDto;
import com.fenvetro.manjia.ui.ManageAddressFragment;
import com.fenvetro.manjia.util.ProvinceCityRegionUtils;
import com.fenvetro.manjia.util.StringUtils;

import java.util.ArrayList;

public class ManageAddressAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<GetRecieverAddressResponseDto.RecieverAddress> mList;
	private ManageAddressFragment mOwner;

	private ProvinceCityRegionUtils util = new ProvinceCityRegionUtils();

	public ManageAddressAdapter(ManageAddressFragment owner,
			ArrayList<GetRecieverAddressResponseDto.RecieverAddress> pList) {
		mOwner = owner;
		mContext = owner.getActivity();
		mList = pList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public GetRecieverAddressResponseDto.RecieverAddress getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	public void addMoreItems(
			ArrayList<GetRecieverAddressResponseDto.RecieverAddress> pList) {
		this.mList.addAll(pList);
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final GetRecieverAddressResponseDto.RecieverAddress item = getItem(position);

		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.manage_address_item, parent, false);

			holder = new ViewHolder();

			holder.nameTV = (TextView) convertView
					.findViewById(R.id.tv_name);
			
			holder.phoneTV = (TextView) convertView
					.findViewById(R.id.tv_phone);
			
			holder.detailAddressTV = (TextView) convertView
					.findViewById(R.id.tv_detail_address);
			
			holder.addressRL = (RelativeLayout) convertView
					.findViewById(R.id.rl_address);
			
			holder.def_addressTV = (TextView) convertView
					.findViewById(R.id.tv_def_address);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The region text is joined directly before the street address with no separator.
		String provinceCityRegionNameNoBlank = util.getProvinceCityRegionNameNoBlank(
				item.getProvince(), item.getCity(), item.getDistrict());
		String address = item.getAddress();

		holder.nameTV.setText(item.getConsignee());
		holder.phoneTV.setText(item.getMobile());
		holder.detailAddressTV.setText(provinceCityRegionNameNoBlank + address);
		
		UserInfo userInfo = LibraryConst.userInfo;
		
		// The default id is read from the shared userInfo on every bind, so changing it there and
		// calling notifyDataSetChanged moves the badge. A blank value is replaced by an empty
		// string.
		String defAddress = "";
		if (!StringUtils.isBlank(userInfo.getDefAddress())) {
			defAddress = userInfo.getDefAddress();
		}
		
		// Both branches set visibility because a recycled row may still show the badge from
		// another address.
		if (defAddress.equals(item.getAddress_id())) {
			holder.def_addressTV.setVisibility(View.VISIBLE);
		} else {
			holder.def_addressTV.setVisibility(View.GONE);
		}
				
		// A new listener on each bind ties the row to its current position.
		holder.addressRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Looks the address up again at tap time by the captured position, shadowing the
				// outer item.
				GetRecieverAddressResponseDto.RecieverAddress item = mList.get(position);
				
				Bundle bundle = new Bundle();
				bundle.putString(LibraryConst.KEY_ADDRESS_ID, item.getAddress_id());
				
				// 修改收货信息 ID 310
				mOwner.switchFragment(310, "修改收货信息", bundle);
				
			}
			
		});

		return convertView;
	}

	private static class ViewHolder {
		protected TextView nameTV;
		protected TextView phoneTV;
		protected TextView detailAddressTV;
		protected RelativeLayout addressRL;
		protected TextView def_addressTV;
	}
}
