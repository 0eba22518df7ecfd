/*
 * Shows products as rows with a name, price and thumbnail, and opens a detail screen when a row is
 * tapped. getView fills the cached views and loads the image through RequestUtils.showImage. It
 * then sets a click listener that packs the product's id, sn, name, price and last time into a
 * Bundle and hands it to the owning fragment's gotoSecondActivity. addMoreItems appends further
 * pages to the list the fragment passed in.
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

import com.fenvetro.manjia.R;
import com.fenvetro.manjia.responsedto.ProductListResponseDto;
import com.fenvetro.manjia.ui.ProductListFragment;
import com.fenvetro.manjia.util.RequestUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductListAdapter extends BaseAdapter {

    private List<ProductListResponseDto.Product> mList;
    private Context mContext;
    private ProductListFragment mOwner;

    /**
     * Keeps the given list itself, not a copy, so later additions go into the caller's list.
     */
    public ProductListAdapter(final ProductListFragment owner, final List<ProductListResponseDto.Product> pList) {
        mOwner = owner;
        mContext = owner.getActivity();
        mList = pList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ProductListResponseDto.Product getItem(final int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    /**
     * Appends after the current rows, so positions already shown keep their items, then redraws.
     */
    public void addMoreItems(final ArrayList<ProductListResponseDto.Product> pList) {
        mList.addAll(pList);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, final View convertView,
                        final ViewGroup parent) {
        final ProductListResponseDto.Product item = getItem(position);
        ViewHolder holder;
        View view;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.product_list_item, parent, false);
            holder = new ViewHolder();
            holder.tv_product_name = (TextView) view.findViewById(R.id.tv_product_name);
            holder.tv_product_price = (TextView) view.findViewById(R.id.tv_product_price);
            holder.ll_product_item = (LinearLayout) view.findViewById(R.id.ll_product_item);
            holder.iv_product_img = (ImageView) view.findViewById(R.id.iv_product_img);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        holder.tv_product_name.setText(item.getGoods_name());
        // Puts a yuan sign before the price text exactly as received, with no number formatting. A
        // null price makes concat throw NullPointerException.
        holder.tv_product_price.setText("¥".concat(item.getShop_price()));
        RequestUtils.showImage(holder.iv_product_img, item.getGoods_thumb());
        // The listener is replaced on every bind because it captures this item, so a reused row
        // opens the product it now shows.
        holder.ll_product_item.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Every value goes in as a string under its own key, and the receiving screen has
                // to read these same keys.
                Bundle bundle = new Bundle();
            	bundle.putString("key_goods_id", item.getGoods_id());
            	bundle.putString("key_goods_sn", item.getGoods_sn());
            	bundle.putString("key_goods_name",item.getGoods_name());
            	bundle.putString("key_goods_price",item.getShop_price());
            	bundle.putString("key_last_time",item.getLast_time());
                // 201: product detail screen
                mOwner.gotoSecondActivity(201, "套餐详细", bundle);
            }
        });
        
        return view;
    }

    private static class ViewHolder {
        protected TextView tv_product_name;
        protected TextView tv_product_price;
        protected LinearLayout ll_product_item;
        protected ImageView iv_product_img;
    }

}
