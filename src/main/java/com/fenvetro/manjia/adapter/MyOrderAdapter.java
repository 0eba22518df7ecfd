/*
 * Backs the order list. Each row shows the order number, total item count, amount and a nested
 * product list, plus pay and delete buttons set by pay_status. Status "0" lets the user pay by the
 * order's pay_code through Alipay, WeChat or UnionPay, and shows delete. Status "2" shows a
 * disabled completed button, and any other status disables both. Payment work runs on new threads
 * or request callbacks and reports through the fragment's mHandler or payment activity, while
 * orderSn, tradeNo and payStatus are kept for the fragment to read through the getters at the end.
 */
package com.fenvetro.manjia.adapter;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.reflect.TypeToken;
import com.fenvetro.manjia.FragmentFactory;
import com.fenvetro.manjia.LibraryConst;
import com.fenvetro.manjia.PaymentConsts;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.alipay.AlipayUtils;
import com.fenvetro.manjia.component.PullToRefreshSwipeListView;
import com.fenvetro.manjia.model.BaseModel;
import com.fenvetro.manjia.net.BaseResponseListener;
import com.fenvetro.manjia.requestdto.DelOrderRequestDto;
import com.fenvetro.manjia.requestdto.PayOrderRequestDto;
import com.fenvetro.manjia.responsedto.MyOrderResponseDto;
import com.fenvetro.manjia.responsedto.PayHandleResponseDto;
import com.fenvetro.manjia.ui.MyOrderFragment;
import com.fenvetro.manjia.util.GsonUtils;
import com.fenvetro.manjia.util.LvHeightUtils;
import com.fenvetro.manjia.util.RequestUtils;
import com.fenvetro.manjia.util.WeixinUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyOrderAdapter extends BaseAdapter {

    private List<MyOrderResponseDto.MyOrder> mList;

    private Context mContext;
    /**
     * Reassigned in every getView, so it refers to the nested adapter of the row bound most
     * recently.
     */
    private MyOrderProductAdapter mAdpter;
    private MyOrderFragment mOwner;
    /**
     * The swipe list that holds these rows; on delete it is used to close swiped rows and recycle
     * the row view.
     */
    private PullToRefreshSwipeListView lvOrder;
    /**
     * Set just before an Alipay or UnionPay payment starts, and read by alipayPay, unionPay and
     * getCurrentOrderSn; the WeChat path passes its order number directly instead.
     */
    private String orderSn;
    /**
     * Filled from the payOrder response in unionPay; it stays null until that succeeds.
     */
    private String tradeNo;
    private IWXAPI api;
    private String user_token;
    private DecimalFormat df = new DecimalFormat("0.00");
    /**
     * Overwritten by every getView, so it holds the status of the last row bound, which need not
     * be the order being paid.
     */
    private String payStatus;
    /**
     * Set only when a row is inflated, so it holds the most recently inflated row view;
     * deleteOrderInfo passes it to the list's recycle.
     */
    private View listItemView;

    public MyOrderAdapter(MyOrderFragment owner, List<MyOrderResponseDto.MyOrder> pList, PullToRefreshSwipeListView myOrderList, IWXAPI wexinapi, String usertoken) {
        mOwner = owner;
        mContext = owner.getActivity();
        mList = pList;
        lvOrder = myOrderList;
        api = wexinapi;
        user_token = usertoken;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public MyOrderResponseDto.MyOrder getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // 当前行对象
        final MyOrderResponseDto.MyOrder item = getItem(position);
        // Row views are reused through the tagged ViewHolder, so every field below is set again on
        // each bind.
        if (convertView == null) {
            // 创建行视图对象
            LayoutInflater flater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = flater.inflate(R.layout.my_order_item, parent, false);
            listItemView = convertView;
            // 创建视图映射器
            holder = new ViewHolder();
            holder.tv_my_order_item_no = (TextView) convertView.findViewById(R.id.tv_my_order_item_no);
            holder.tv_my_order_item_count = (TextView) convertView.findViewById(R.id.tv_my_order_item_count);
            holder.tv_my_order_item_price = (TextView) convertView.findViewById(R.id.tv_my_order_item_price);
            holder.lv_my_order_product_list = (ListView) convertView.findViewById(R.id.lv_my_order_product_list);
            holder.tv_btn_text = (TextView) convertView.findViewById(R.id.tv_btn_text);
            holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
            // 把映射器放入行视图对象
            convertView.setTag(holder);
        } else {
            // 从行视图对象中把映射器取出来
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_my_order_item_no.setText(item.getOrder_sn());
        // The goods array is copied into a new ArrayList on each bind, giving each nested adapter
        // its own list.
        ArrayList<MyOrderResponseDto.MyOrder.Goods> myOrderProductArrayList = new ArrayList<MyOrderResponseDto.MyOrder.Goods>();
        myOrderProductArrayList.addAll(Arrays.asList(item.getGoods_list()));
        mAdpter = new MyOrderProductAdapter(mOwner, myOrderProductArrayList);
        holder.lv_my_order_product_list.setAdapter(mAdpter);
        // Called after setAdapter, so the height is worked out with this order's products already
        // attached.
        LvHeightUtils.setListViewHeightBasedOnChildren(holder.lv_my_order_product_list);
        // The item count is the sum of goods_number over this order's products, taken from the
        // nested adapter.
        holder.tv_my_order_item_count.setText(String.valueOf(mAdpter.getTotalCount()));
        holder.tv_my_order_item_price.setText("¥".concat(item.getOrder_amount()));
        payStatus = item.getPay_status();
        // 未支付
        if ("0".equals(payStatus)) {
            holder.tv_btn_text.setEnabled(true);
            holder.tv_btn_text.setText("去付款");
            holder.tv_btn_text.setBackgroundColor(mOwner.getResources().getColor(R.color.default_sel_color));
            holder.tv_btn_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // pay_code is matched against the PaymentConsts values; an unknown code does
                    // nothing and leaves the button enabled.
                    switch (item.getPay_code()) {
                        case PaymentConsts.PAY_CODE_ALIPAY:
                            // orderSn must be set before alipayPay, which reads it for the order
                            // info.
                            orderSn = item.getOrder_sn();
                            alipayPay(item.getOrder_amount());
                            // Disabling the button stops a second payment from this row; it stays
                            // disabled until the row is bound again.
                            holder.tv_btn_text.setEnabled(false);
                            break;
                        case PaymentConsts.PAY_CODE_WEIXIN:
                            // If the availability check fails, message E007 is shown and the
                            // button stays enabled.
                            if (WeixinUtil.isWeixinAvilible(mOwner.getActivity())) {
                                // The page id 302 and its title are written to static
                                // FragmentFactory fields before the payment starts.
                                FragmentFactory.weixinPageId = 302;
                                FragmentFactory.weixinPageTitle = "我的订单";
                                wexinPay(item.getOrder_sn(), item.getOrder_amount());
                                holder.tv_btn_text.setEnabled(false);
                            } else {
                                mOwner.showMessageTip(R.string.E007, "微信支付");
                            }
                            break;
                        case PaymentConsts.PAY_CODE_UPOP:
                            // unionPay reads orderSn for its request, so it is set first.
                            orderSn = item.getOrder_sn();
                            holder.tv_btn_text.setClickable(false);
                            unionPay(item.getOrder_amount());
                            holder.tv_btn_text.setEnabled(false);
                            break;
                        default:
                            break;
                    }
                }
            });
            holder.tv_delete.setVisibility(View.VISIBLE);
            holder.tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position captured at bind time is turned into an item only when the
                    // click happens.
                    deleteOrderInfo(position);
                }
            });
        } else if ("2".equals(payStatus)) {                                /*已支付*/
            holder.tv_btn_text.setEnabled(false);
            holder.tv_btn_text.setText("已完成");
            holder.tv_btn_text.setBackgroundColor(mOwner.getResources().getColor(R.color.default_light_gray));
            holder.tv_delete.setVisibility(View.GONE);
        } else {                                /*其他状态：不能付款，也不能删除*/
            holder.tv_btn_text.setEnabled(false);
            holder.tv_btn_text.setText("");
            holder.tv_btn_text.setBackgroundColor(mOwner.getResources().getColor(R.color.default_light_gray));
            holder.tv_delete.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Appends a further page of orders to the backing list and refreshes the view.
     */
    public void addMoreItems(ArrayList<MyOrderResponseDto.MyOrder> pList) {
        mList.addAll(pList);
        this.notifyDataSetChanged();
    }

    private void wexinPay(String order_sn, String order_amount) {
        // 构造支付订单参数列表
        String url = "https://www.shop.example/api_app" +
                "/user/goodslist/getWxTradeNo?plat=android" +
                "&order_sn=ORDER_CODE" +
                "&body=BODY_BD" +
                "&price=PRICE_VAL" +
                "&token=TOKEN_VL" +
                "&type=PAY_TYPE";
        // The amount becomes whole cents by rounding: "12.34" gives 1234. Each placeholder in the
        // template is then filled with String.replace.
        url = url.replace("PRICE_VAL", String.valueOf(Math.round(Double.valueOf(order_amount) * 100)));
        url = url.replace("TOKEN_VL", user_token);
        url = url.replace("ORDER_CODE", order_sn);
        url = url.replace("BODY_BD", "我的订单:" + order_sn);
        url = url.replace("PAY_TYPE", "order");

        // url is reassigned above, so it is copied into a local the runnable can capture.
        String finalUrl = url;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // Runs on its own thread, and the result is handed over through the fragment's
                // mHandler.
                WeixinUtil.weiXinPay(api, finalUrl, mOwner.mHandler);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void alipayPay(String order_amount) {
        // orderSn is passed twice, along with a fixed description, the amount and a server URL.
        String orderInfo = AlipayUtils.getOrderInfo(orderSn, "该测试商品的详细描述", order_amount, orderSn,
                "https://www.shop.example/api_app/user/goodslist/alipayComplete");
        // The signature is URL-encoded as UTF-8 before it is quoted into payInfo; if encoding
        // throws, the unencoded signature is used.
        String sign = AlipayUtils.signAlipayPayment(orderInfo);
        try {
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // payInfo is the order string, then &sign="…", then the sign-type parameter from
        // AlipayUtils.
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + AlipayUtils.getSignType();
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask对象
                PayTask alipay = new PayTask(mOwner.getActivity());
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo);
                // The raw result string goes to the fragment's mHandler as obj, with what set to
                // 1.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mOwner.mHandler.sendMessage(msg);

            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    //银联支付
    private void unionPay(String totalPrice) {

        // Asks the server for a UnionPay trade number for orderSn and the given amount.
        PayOrderRequestDto requestDto = new PayOrderRequestDto();
        requestDto.setToken(LibraryConst.userInfo.getToken());
        requestDto.setPrice(totalPrice);
        requestDto.setOrder_sn(orderSn);

        RequestUtils.sendRequest("https://www.shop.example/api_app/user/goodslist/payOrder",
                requestDto,
                new BaseResponseListener<String>(mOwner) {
                    @Override
                    protected void processSuccess(final String responseText) {
                        // The response is parsed as a BaseModel wrapping PayHandleResponseDto;
                        // when its data is null, no payment screen opens.
                        Type jsonType = new TypeToken<BaseModel<PayHandleResponseDto>>() {
                        }.getType();
                        BaseModel<PayHandleResponseDto> model = GsonUtils.fromJson(responseText, jsonType);
                        PayHandleResponseDto responseDto = model.getData();
                        if (responseDto != null) {
                            tradeNo = responseDto.getTradeNo();
                            // Starts the UnionPay payment activity with the new trade number in
                            // PaymentConsts.UNION_MODE.
                            UPPayAssistEx.startPayByJAR(mOwner.getActivity(), PayActivity.class, null, null, tradeNo, PaymentConsts.UNION_MODE);
                        }
                    }
                });
    }

    //删除订单信息
    private void deleteOrderInfo(final int position) {
        // The item is looked up by position when the click happens, and that object is what gets
        // removed later.
        final MyOrderResponseDto.MyOrder item = getItem(position);
        DelOrderRequestDto requestDto = new DelOrderRequestDto();
        requestDto.setToken(LibraryConst.userInfo.getToken());
        requestDto.setOrder_sn(item.getOrder_sn());
        RequestUtils.sendRequest("https://www.shop.example/api_app/user/goodslist/delOrder",
                requestDto,
                new BaseResponseListener<String>(mOwner) {
                    @Override
                    protected void processSuccess(final String responseText) {
                        // Closes any swiped-open row and recycles the view before the item is
                        // removed, then refreshes the list.
                        lvOrder.getRefreshableView().closeOpenedItems();
                        lvOrder.getRefreshableView().recycle(listItemView, position);
                        mList.remove(item);
                        notifyDataSetChanged();
                    }
                });

    }

    // 行视图映射器定义
    private static class ViewHolder {
        protected TextView tv_my_order_item_no;
        protected TextView tv_my_order_item_count;
        protected TextView tv_my_order_item_price;
        protected TextView tv_btn_text;
        protected TextView tv_delete;
        protected ListView lv_my_order_product_list;
    }

    /**
     * The trade number from the last successful payOrder response, or null before one.
     */
    public String getTradeNo() {
        return tradeNo;
    }

    public String getCurrentOrderSn() {
        return orderSn;
    }

    /**
     * The pay status of the last row bound in getView.
     */
    public String getPayStatus() {
        return payStatus;
    }
}
