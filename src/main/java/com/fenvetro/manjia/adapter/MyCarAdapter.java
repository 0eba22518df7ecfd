/*
 * Backs a shopping-cart ListView with the Carts list it is given. Each row shows an image, name,
 * quantity and line price, and two outside TextViews hold the cart's total quantity and total
 * price. The plus and minus buttons change the quantity in both the row view and the Carts item,
 * then recompute the totals from the whole list, so the list is what the totals come from.
 * Deleting a row sends a request, and the item is removed only on success. Tapping the image or
 * title first posts every rec_id and quantity as comma-joined strings, then opens the detail
 * screen through the owning fragment.
 */
package com.fenvetro.manjia.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetro.manjia.LibraryConst;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.net.BaseResponseListener;
import com.fenvetro.manjia.requestdto.DelCartRequestDto;
import com.fenvetro.manjia.requestdto.UpdCartRequestDto;
import com.fenvetro.manjia.responsedto.MyCarResponseDto;
import com.fenvetro.manjia.ui.MyCarFragment;
import com.fenvetro.manjia.util.RequestUtils;

import java.text.DecimalFormat;
import java.util.List;

public class MyCarAdapter extends BaseAdapter {

    private List<MyCarResponseDto.Carts> mList;
    private Context mContext;
    /**
     * Two-decimal format used for every price shown here; for example, 12.5 is shown as "12.50".
     */
    private DecimalFormat df = new DecimalFormat("0.00");
    private TextView totalCount;// 购物车商品总数
    private TextView totalPrice;// 购物车商品总价
    /**
     * The owning fragment gives the context, is passed to every response listener, and provides
     * navigation through goBack and gotoSecondActivity.
     */
    private MyCarFragment mOwner;

    /**
     * The list reference is kept, not copied, so removals and quantity changes made here also show
     * in the caller's list.
     */
    public MyCarAdapter(MyCarFragment owner, List<MyCarResponseDto.Carts> pList, TextView tv_total_count, TextView tv_total_price) {
        mOwner = owner;
        // The context comes from the fragment's activity at build time, so the fragment must be
        // attached when the adapter is created.
        mContext = owner.getActivity();
        mList = pList;
        this.totalCount = tv_total_count;
        this.totalPrice = tv_total_price;
    }

    // 计算总件数
    public int getTotalCount() {
        // Sums goods_number over all items as ints; a null or empty list gives 0, and quantities
        // "2" and "3" give 5. A non-numeric quantity throws NumberFormatException.
        int total = 0;
        if (mList != null && mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                total += Integer.parseInt(mList.get(i).getGoods_number());
            }
        }
        return total;
    }

    // 计算总价
    public String getTotalPrice() {
        // Adds unit price × quantity per item, then formats with df: "9.90"×2 plus "5"×1 gives
        // 24.8, returned as "24.80". An empty list gives "0.00".
        double total = 0;
        if (mList != null && mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                total += Double.parseDouble(mList.get(i).getGoods_price()) * Integer.parseInt(mList.get(i).getGoods_number());
            }
        }
        return df.format(total);
    }

    // 取得套餐ID
    public String getRecId() {
        // Joins rec_id values in list order with commas; for example, ids 7 and 9 build "7,9,"
        // before the cut below.
        StringBuilder recId = new StringBuilder();
        if (mList != null && mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                recId.append(mList.get(i).getRec_id()).append(",");
            }
        }
        String recIds = recId.toString();
        // The last comma is cut only when the string is longer than one character, so an empty
        // list returns "".
        if (recIds.length() > 1) {
            recIds = recIds.substring(0, recIds.length() - 1);
        }
        return recIds;
    }

    // 取得套餐数量
    public String getGoodsNumber() {
        // Joins quantities in the same order as getRecId, so the two strings pair up by position;
        // for example, "2,3" goes with "7,9".
        StringBuilder count = new StringBuilder();
        if (mList != null && mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                count.append(mList.get(i).getGoods_number()).append(",");
            }
        }
        String goodsNumber = count.toString();
        return goodsNumber.substring(0, goodsNumber.length() - 1);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public MyCarResponseDto.Carts getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs shift when an item above is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // 当前行对象
        final MyCarResponseDto.Carts item = getItem(position);
        // The ListView reuses row views. The ViewHolder stored in the tag avoids repeated
        // findViewById calls, and every field below is set again on each bind because a reused
        // view still shows the previous row.
        if (convertView == null) {
            // 创建行视图对象
            LayoutInflater flater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = flater.inflate(R.layout.my_car_item, parent, false);
            // 创建视图映射器
            holder = new ViewHolder();
            holder.tv_my_car_title = (TextView) convertView.findViewById(R.id.tv_my_car_title);
            holder.tv_my_car_count = (TextView) convertView.findViewById(R.id.tv_my_car_count);
            holder.tv_my_car_price = (TextView) convertView.findViewById(R.id.tv_my_car_price);
            holder.tv_add = (TextView) convertView.findViewById(R.id.tv_add);
            holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
            holder.tv_delete_cart = (TextView) convertView.findViewById(R.id.tv_delete_cart);
            holder.iv_product_img = (ImageView) convertView.findViewById(R.id.iv_product_img);
            // 把映射器放入行视图对象
            convertView.setTag(holder);
        } else {
            // 从行视图对象中把映射器取出来
            holder = (ViewHolder) convertView.getTag();
        }
        //显示商品图片
        String pic = item.getGoods_thumb();
        RequestUtils.showImage(holder.iv_product_img, pic, R.drawable.img_qd);

        holder.tv_my_car_title.setText(item.getGoods_name());
        holder.tv_my_car_count.setText(item.getGoods_number());
        // The line price is quantity × unit price; for example, 3 × "4.5" shows "¥13.50".
        holder.tv_my_car_price.setText("¥".concat(df.format(Integer.parseInt(item.getGoods_number()) * Double.parseDouble(item.getGoods_price()))));
        // Listeners are replaced on every bind, so on a reused view they capture this row's item
        // and holder. The plus and minus changes stay local until updCartCnt posts them.
        holder.tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is read back from the row's TextView, which is kept equal to the
                // item's goods_number.
                int count = Integer.valueOf(holder.tv_my_car_count.getText().toString());
                // At ADD_PRODUCT_MAX_COUNT the click does nothing.
                if (count < LibraryConst.ADD_PRODUCT_MAX_COUNT) {
                    // 当前行中加1
                    count += 1;
                    String strCount = String.valueOf(count);
                    holder.tv_my_car_count.setText(strCount);
                    // Writing the count into the item is what lets getTotalCount and
                    // getTotalPrice, which read the list, see the change.
                    item.setGoods_number(strCount);
                    holder.tv_my_car_price.setText("¥".concat(df.format(Integer.parseInt(strCount) * Double.parseDouble(item.getGoods_price()))));
                    // 改变购物车各商品件数
                    totalCount.setText(String.valueOf(getTotalCount()));
                    // 改变购物车商品总价
                    totalPrice.setText("¥".concat(getTotalPrice()));
                }
            }
        });

        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int count = Integer.valueOf(holder.tv_my_car_count.getText().toString());
                // This button never takes the quantity below 1; removing the row is left to the
                // delete control.
                if (count > 1) {
                    // 当前行中减1
                    count -= 1;
                    String strCount = String.valueOf(count);
                    holder.tv_my_car_count.setText(strCount);
                    item.setGoods_number(strCount);
                    holder.tv_my_car_price.setText("¥".concat(df.format(Integer.parseInt(strCount) * Double.parseDouble(item.getGoods_price()))));
                    // 改变购物车各商品件数
                    totalCount.setText(String.valueOf(getTotalCount()));
                    // 改变购物车商品总价
                    totalPrice.setText("¥".concat(getTotalPrice()));
                }
            }
        });

        holder.tv_delete_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request carries the user's token and this row's rec_id; nothing changes
                // locally until the server reports success.
                DelCartRequestDto requestDto = new DelCartRequestDto();
                requestDto.setToken(LibraryConst.userInfo.getToken());
                requestDto.setRec_id(item.getRec_id());
                RequestUtils.sendRequest("https://www.shop.example/api_app/user/goodslist/delCart",
                        requestDto,
                        new BaseResponseListener<String>(mOwner) {
                            @Override
                            protected void processSuccess(final String responseText) {
                                // Removes by object rather than by position, so the right item
                                // goes even if rows moved while the request was pending. The
                                // totals are then recomputed from the shorter list.
                                mList.remove(item);
                                notifyDataSetChanged();
                                //重新计算并显示购物车商品数量
                                totalCount.setText(String.valueOf(getTotalCount()));
                                //重新计算并显示购物车金额
                                totalPrice.setText("¥".concat(getTotalPrice()));
                            }
                        });
            }
        });

        // The image and the title both lead to gotoProductDetail for this row's item.
        holder.iv_product_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //更新购物车商品数量
                gotoProductDetail(item);
            }
        });

        holder.tv_my_car_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //更新购物车商品数量
                gotoProductDetail(item);

            }
        });
        return convertView;
    }

    /**
     * Sends the token with the cart-wide rec_id and quantity strings, paired by position; on
     * success the fragment's goBack is called.
     */
    private void updCartCnt() {
        UpdCartRequestDto requestDto = new UpdCartRequestDto();
        requestDto.setToken(LibraryConst.userInfo.getToken());
        requestDto.setRec_id(getRecId());
        requestDto.setGoods_number(getGoodsNumber());
        RequestUtils.sendRequest("https://www.shop.example/api_app/user/goodslist/updCart",
                requestDto,
                new BaseResponseListener<String>(mOwner) {
                    @Override
                    protected void processSuccess(final String responseText) {
                        mOwner.goBack();
                    }
                });
    }

    /**
     * The cart update request is started before the detail screen opens, and its success callback
     * later calls goBack on the fragment.
     */
    private void gotoProductDetail(MyCarResponseDto.Carts item) {
        //更新购物车商品数量
        updCartCnt();
        //跳转到商品详细画面
        Bundle bundle = new Bundle();
        // The bundle carries the item's id, sn, name, price and last_time under fixed keys, plus
        // key_carts_flg set to true.
        bundle.putBoolean("key_carts_flg", true);
        bundle.putString("key_goods_id", item.getGoods_id());
        bundle.putString("key_goods_sn", item.getGoods_sn());
        bundle.putString("key_goods_name", item.getGoods_name());
        bundle.putString("key_goods_price", item.getGoods_price());
        bundle.putString("key_last_time", item.getLast_time());
        mOwner.gotoSecondActivity(201, "套餐详细", bundle);
    }


    // 行视图映射器定义
    private static class ViewHolder {
        /**
         * Child views of one row, found once when the row is inflated and kept with the view
         * through its tag.
         */
        protected TextView tv_my_car_title;
        protected TextView tv_my_car_count;
        protected TextView tv_my_car_price;
        protected TextView tv_add;
        protected TextView tv_delete;
        protected TextView tv_delete_cart;
        private ImageView iv_product_img;
    }
}
