/*
 * Shows the goods of one order inside an order row; each row lists the name, quantity and unit
 * price, with no controls. It also sums quantities, which MyOrderAdapter shows as the order's item
 * count, and price × quantity.
 */
package com.fenvetro.manjia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvetro.manjia.R;
import com.fenvetro.manjia.responsedto.MyOrderResponseDto;
import com.fenvetro.manjia.ui.MyOrderFragment;

import java.util.List;

public class MyOrderProductAdapter extends BaseAdapter {

    private List<MyOrderResponseDto.MyOrder.Goods> mList;
    private Context mContext;
    private MyOrderFragment mOwner;

    public MyOrderProductAdapter(MyOrderFragment owner, List<MyOrderResponseDto.MyOrder.Goods> pList) {
        mOwner = owner;
        mContext = owner.getActivity();
        mList = pList;
    }

     //计算总件数
    public int getTotalCount() {
        // Integer sum of goods_number; a null or empty list gives 0, and a non-numeric quantity
        // throws NumberFormatException.
        int total = 0;
        if (mList != null && mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                total += Integer.parseInt(mList.get(i).getGoods_number());
            }
        }
        return total;
    }

     //计算总价
    public double getTotalPrice() {
        // Unformatted sum of unit price × quantity: 2 × "3.5" plus 1 × "1" gives 8.0, and an empty
        // list gives 0.0.
        double total = 0;
        if (mList != null && mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                total += Double.parseDouble(mList.get(i).getGoods_price()) * Integer.parseInt(mList.get(i).getGoods_number());
            }
        }
        return total;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public MyOrderResponseDto.MyOrder.Goods getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // 当前行对象
        MyOrderResponseDto.MyOrder.Goods item = getItem(position);
        // Reused row views keep their ViewHolder in the tag, and all three texts are set again on
        // every bind.
        if (convertView == null) {
            // 创建行视图对象
            LayoutInflater flater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = flater.inflate(R.layout.my_order_product_item, parent, false);
            // 创建视图映射器
            holder = new ViewHolder();
            holder.tv_my_order_product_item_title = (TextView) convertView.findViewById(R.id.tv_my_order_product_item_title);
            holder.tv_my_order_product_item_count = (TextView) convertView.findViewById(R.id.tv_my_order_product_item_count);
            holder.tv_my_order_product_item_price = (TextView) convertView.findViewById(R.id.tv_my_order_product_item_price);
            // 把映射器放入行视图对象
            convertView.setTag(holder);
        } else {
            // 从行视图对象中把映射器取出来
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_my_order_product_item_title.setText(item.getGoods_name());
        holder.tv_my_order_product_item_count.setText(item.getGoods_number());
        // The unit price string is shown as received with a ¥ prefix, not multiplied by quantity
        // or reformatted.
        holder.tv_my_order_product_item_price.setText("¥".concat(item.getGoods_price()));
        return convertView;
    }

     //行视图映射器定义
    private static class ViewHolder {
        protected TextView tv_my_order_product_item_title;
        protected TextView tv_my_order_product_item_count;
        protected TextView tv_my_order_product_item_price;
    }
}
