/*
 * Lists payment methods for the charge screen as rows with an icon, name, description and radio
 * button, leaving out the balance and cash-on-delivery codes. Each bind registers the row's radio
 * button and its surrounding layout with the shared RadioButtonHolder under the method's pay code,
 * so the owner reads the chosen code from the holder. Row 0 is preselected once.
 */
package com.fenvetro.manjia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetro.manjia.PaymentConsts;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.RadioButtonHolder;
import com.fenvetro.manjia.responsedto.PayWayResponseDto;
import com.fenvetro.manjia.ui.ChargeFragment;
import com.fenvetro.manjia.util.RequestUtils;

import java.util.ArrayList;
import java.util.List;

public class ChargeAdapter extends BaseAdapter {

	private static class ViewHolder {

		protected ImageView iv_charge_img;
		protected TextView tv_pay_name;
		protected TextView tv_pay_desc;
		protected RelativeLayout rl_sel_pay_way;
		protected RadioButton rb_sel_pay_way;

	}

	private Context mContext;
	private List<PayWayResponseDto.PayWay> mList;
	private ChargeFragment mOwner;
	/**
	 * Guards the one-time preselection of position 0. Once it is set, later redraws never force
	 * row 0 on again, so the user's choice survives notifyDataSetChanged.
	 */
	private boolean init = false;
	
	private RadioButtonHolder radioButtonHolder;

	public ChargeAdapter(ChargeFragment owner,
			List<PayWayResponseDto.PayWay> pList, RadioButtonHolder radioButtonHolder) {
		mOwner = owner;
		mContext = owner.getActivity();
		List<PayWayResponseDto.PayWay> newList = new ArrayList<PayWayResponseDto.PayWay>();
		// Builds a filtered copy: codes [a, balance, b, cod] leave [a, b]. Positions below refer
		// to this copy, not to the list passed in.
		for (int i = 0; i < pList.size(); i++) {
			if (!PaymentConsts.PAY_CODE_BALANCE.equals(pList.get(i).getPay_code()) &&
					!PaymentConsts.PAY_CODE_COD.equals(pList.get(i).getPay_code())) {
				newList.add(pList.get(i));
			}
		}
		mList = newList;
		this.radioButtonHolder = radioButtonHolder;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public PayWayResponseDto.PayWay getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final PayWayResponseDto.PayWay item = getItem(position);

		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.pay_way_item, parent,
					false);

			holder = new ViewHolder();
			holder.iv_charge_img = (ImageView) convertView
					.findViewById(R.id.iv_charge_img);
			holder.tv_pay_name = (TextView) convertView
					.findViewById(R.id.tv_pay_name);
			holder.tv_pay_desc = (TextView) convertView
					.findViewById(R.id.tv_pay_desc);
			holder.rl_sel_pay_way = (RelativeLayout) convertView
					.findViewById(R.id.rl_sel_pay_way);
			holder.rb_sel_pay_way = (RadioButton) convertView
					.findViewById(R.id.rb_sel_pay_way);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		RequestUtils.showImage(holder.iv_charge_img, item.getPayment_img());
		holder.tv_pay_name.setText(item.getPay_name());
		holder.tv_pay_desc.setText(item.getPay_desc());
		
		// Runs before add so the holder finds the button checked and records it as the selection.
		if (!init && position == 0) {
			holder.rb_sel_pay_way.setChecked(true);
			init = true;
		}
		
		// Passing rl_sel_pay_way lets a tap anywhere on the row select it. A recycled button is
		// already known to the holder, so it only takes the new pay code.
		this.radioButtonHolder.add(holder.rb_sel_pay_way, item.getPay_code(), holder.rl_sel_pay_way);

		return convertView;
	}

}
