/*
 * Lists the user's receiver addresses so one can be picked. Each row shows the consignee, the
 * mobile number and a full address made from the province, city and district names followed by the
 * street text. Tapping the row or its radio button puts the address id into a RESULT_OK result on
 * the owning fragment's activity and goes back, so the caller learns the choice through that
 * result. The radio button is checked only on the row whose id equals the id given at
 * construction.
 */
package com.fenvetro.manjia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetro.manjia.R;
import com.fenvetro.manjia.RadioButtonHolder;
import com.fenvetro.manjia.responsedto.GetRecieverAddressResponseDto;
import com.fenvetro.manjia.ui.SelAddressFragment;
import com.fenvetro.manjia.util.ProvinceCityRegionUtils;

import java.util.ArrayList;

public class SelAddressAdapter extends BaseAdapter {
    private RadioButtonHolder radioButtonHolder;
    private ArrayList<GetRecieverAddressResponseDto.RecieverAddress> mList;
    private Context mContext;
    private SelAddressFragment mOwner;
    /**
     * One converter serves the whole adapter and is reused for every row's region names.
     */
    private ProvinceCityRegionUtils util = new ProvinceCityRegionUtils();
    /**
     * Address id whose row is shown checked.
     */
    private String selectedAddressId;

    /**
     * selectedAddressId may be null, in which case no row is checked.
     */
    public SelAddressAdapter(final SelAddressFragment owner, final ArrayList<GetRecieverAddressResponseDto.RecieverAddress> pList, RadioButtonHolder radioButtonHolder, String selectedAddressId) {
        mOwner = owner;
        mContext = owner.getActivity();
        mList = pList;
        this.radioButtonHolder = radioButtonHolder;
        this.selectedAddressId = selectedAddressId;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public GetRecieverAddressResponseDto.RecieverAddress getItem(final int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    /**
     * Appends to the caller's list after the existing rows, then redraws.
     */
    public void addMoreItems(final ArrayList<GetRecieverAddressResponseDto.RecieverAddress> pList) {
        mList.addAll(pList);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, final View convertView,
                        final ViewGroup parent) {
        final GetRecieverAddressResponseDto.RecieverAddress item = getItem(position);
        ViewHolder holder;
        View view;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.sel_address_item, parent, false);
            holder = new ViewHolder();
            holder.nameTV = (TextView) view.findViewById(R.id.tv_name);
            holder.phoneTV = (TextView) view.findViewById(R.id.tv_phone);
            holder.detailAddressTV = (TextView) view.findViewById(R.id.tv_detail_address);
            holder.rl_sel_address = (RelativeLayout) view.findViewById(R.id.rl_sel_address);
            holder.rb_sel_address = (RadioButton) view.findViewById(R.id.rb_sel_address);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        String province = item.getProvince();
        String city = item.getCity();
        String region = item.getDistrict();

        // Turns the item's province, city and district values into one name string. The street
        // address follows it directly, with nothing in between.
        String provinceCityRegionName = util.getProvinceCityRegionNameNoBlank(province, city, region);

        String address = item.getAddress();

        holder.nameTV.setText(item.getConsignee());
        holder.phoneTV.setText(item.getMobile());
        holder.detailAddressTV.setText(provinceCityRegionName + address);

        // This listener and the radio button's listener do the same thing. Both are replaced on
        // each bind, so a reused row returns the address it now shows.
        holder.rl_sel_address.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                Bundle bundle = new Bundle();
                bundle.putString("address_id", item.getAddress_id());

                Intent intent = new Intent();
                intent.putExtras(bundle);
                // The result is set before goBack, so it is in place when the screen is left.
                mOwner.getActivity().setResult(Activity.RESULT_OK, intent);
                mOwner.goBack();
            }
        });

        // Without this second listener, a tap on the button itself would only toggle its check and
        // would not return the choice.
        holder.rb_sel_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Bundle bundle = new Bundle();
                bundle.putString("address_id", item.getAddress_id());

                Intent intent = new Intent();
                intent.putExtras(bundle);
                mOwner.getActivity().setResult(Activity.RESULT_OK, intent);
                mOwner.goBack();
            }
        });

        // Each bind, of a recycled row too, checks only the preselected address's row.
        holder.rb_sel_address.setChecked(selectedAddressId != null && selectedAddressId.equals(item.getAddress_id()));

        return view;
    }

    private static class ViewHolder {
        protected TextView nameTV, phoneTV, detailAddressTV;
        protected RelativeLayout rl_sel_address;
        protected RadioButton rb_sel_address;
    }

}
