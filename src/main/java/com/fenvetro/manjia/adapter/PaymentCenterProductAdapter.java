/*
 * Lists the cart entries being paid for, each with its name, quantity and line total, and can join
 * their rec ids into one string. getView parses the price and quantity to compute the total and
 * shows it with two decimals behind a yuan sign. getRecId walks the same list in order.
 */
package com.fenvetro.manjia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvetro.manjia.R;
import com.fenvetro.manjia.responsedto.MyCarResponseDto;
import com.fenvetro.manjia.ui.PaymentCenterFragment;

import java.text.DecimalFormat;
import java.util.List;

public class PaymentCenterProductAdapter extends BaseAdapter {

    private List<MyCarResponseDto.Carts> mList;
    private Context mContext;
    private PaymentCenterFragment mOwner;

    public PaymentCenterProductAdapter(final PaymentCenterFragment owner, final List<MyCarResponseDto.Carts> pList) {
        mOwner = owner;
        mContext = owner.getActivity();
        mList = pList;
    }
    
    /**
     * Joins each entry's rec id with a comma, then drops the trailing comma. Ids 5 and 9 give
     * "5,9", a single id 7 gives "7", and a null or empty list gives an empty string. Repeated ids
     * are kept as they are.
     */
    public String getRecId(){
    	StringBuilder recId = new StringBuilder();
        if (mList != null && mList.size() > 0) {
            for (int i=0;i<mList.size();i++) {
                recId.append(mList.get(i).getRec_id()).append(",");
            }
        }
        String recIds = recId.toString();
        if (recIds.length() == 0) {
            return recIds;
        }
        return recIds.substring(0, recIds.length()-1);
	}

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public MyCarResponseDto.Carts getItem(final int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView,
                        final ViewGroup parent) {
        final MyCarResponseDto.Carts item = getItem(position);
        ViewHolder holder;
        View view;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.my_order_product_item, parent, false);
            holder = new ViewHolder();
            holder.tv_my_order_product_item_title = (TextView) view.findViewById(R.id.tv_my_order_product_item_title);
            holder.tv_my_order_product_item_count = (TextView) view.findViewById(R.id.tv_my_order_product_item_count);
            holder.tv_my_order_product_item_price = (TextView) view.findViewById(R.id.tv_my_order_product_item_price);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        holder.tv_my_order_product_item_title.setText(item.getGoods_name());
        holder.tv_my_order_product_item_count.setText(item.getGoods_number());
        // Multiplies price by quantity: a price of "12.5" and a quantity of "3" give 37.5, shown
        // as "¥37.50". Double.parseDouble and Integer.parseInt throw NumberFormatException on text
        // that is not a number, so a quantity of "2.0" is rejected by parseInt. A null price
        // throws NullPointerException.
        double total = Double.parseDouble(item.getGoods_price())*Integer.parseInt(item.getGoods_number());
        // The "0.00" pattern always prints two decimals and rounds with DecimalFormat's default
        // HALF_EVEN mode.
        DecimalFormat df = new DecimalFormat("0.00");
        holder.tv_my_order_product_item_price.setText("¥".concat(df.format(total)));
        return view;
    }

    private static class ViewHolder {
        protected TextView tv_my_order_product_item_title;
        protected TextView tv_my_order_product_item_count;
        protected TextView tv_my_order_product_item_price;
    }

}
