/*
 * Checkout screen. It shows the products and goods total passed in through the activity's intent
 * extras, lets the user pick an address, a shipping method and a payment method on separate
 * screens, and submits the order to addOrder. Each picker returns an id through onActivityResult,
 * which reloads the matching list from the server and copies the chosen entry into this fragment's
 * fields. Shipping fees depend on the address region, so choosing an address re-checks the current
 * shipping id, and showOrderAmount recomputes the total whenever the fee changes. After the order
 * exists, pay dispatches on payCode; methods needing no device payment, and a UPOP order whose
 * trade number cannot be obtained, go straight to afterPay.
 */
package com.fenvetro.manjia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetro.manjia.FragmentFactory;
import com.fenvetro.manjia.PaymentConsts;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.adapter.PaymentCenterProductAdapter;
import com.fenvetro.manjia.config.ApplicationPreferences;
import com.fenvetro.manjia.model.BaseModel;
import com.fenvetro.manjia.net.BaseResponseListener;
import com.fenvetro.manjia.requestdto.AddOrderRequestDto;
import com.fenvetro.manjia.requestdto.GetRecieverAddressRequestDto;
import com.fenvetro.manjia.requestdto.PayOrderRequestDto;
import com.fenvetro.manjia.requestdto.PayWayRequestDto;
import com.fenvetro.manjia.requestdto.SendWayRequestDto;
import com.fenvetro.manjia.responsedto.AddOrderResponseDto;
import com.fenvetro.manjia.responsedto.GetRecieverAddressResponseDto;
import com.fenvetro.manjia.responsedto.MyCarResponseDto;
import com.fenvetro.manjia.responsedto.PayHandleResponseDto;
import com.fenvetro.manjia.responsedto.PayWayResponseDto;
import com.fenvetro.manjia.responsedto.SendWayResponseDto;
import com.fenvetro.manjia.util.ApplicationUtils;
import com.fenvetro.manjia.util.GsonUtils;
import com.fenvetro.manjia.util.LvHeightUtils;
import com.fenvetro.manjia.util.ProvinceCityRegionUtils;
import com.fenvetro.manjia.util.StringUtils;
import com.google.gson.reflect.TypeToken;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 结算中心：选择收货地址、配送方式、支付方式，提交订单后按支付方式付款。
 * 购物车结算以 rec_id 下单，立即购买（有 goods_sn）以 goods_sn + goods_number 下单。
 */
public class PaymentCenterFragment extends BasePayFragment {

	private TextView tv_consignee, tv_mobile, tv_address, tv_send_way, tv_pay_way, tv_shipping_fee, tv_order_amount, tv_submit;
	private EditText et_postscript;
	private PaymentCenterProductAdapter mAdapter;
	/**
	 * goodsSn is set only for buy-now, and its presence decides how submit identifies the goods;
	 * goodsAmount is the price text with its currency sign removed.
	 */
	private String goodsSn, totalCount, goodsAmount;
	private String addressId, province, city, district;
	/**
	 * Empty strings mean nothing has been chosen yet; shippingFee starts at "0.00" so a total can
	 * be shown before any shipping method is picked, and payCode stays null until a payment method
	 * loads.
	 */
	private String shippingId = "", shippingFee = "0.00", payId = "", payCode;

	@Override
	protected int getLayoutId() {
		return R.layout.payment_center;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreateViewDone(View view) {
		setBackVisible(true);
		tv_consignee = (TextView) view.findViewById(R.id.tv_consignee);
		tv_mobile = (TextView) view.findViewById(R.id.tv_mobile);
		tv_address = (TextView) view.findViewById(R.id.tv_address);
		tv_send_way = (TextView) view.findViewById(R.id.tv_send_way);
		tv_pay_way = (TextView) view.findViewById(R.id.tv_pay_way);
		tv_shipping_fee = (TextView) view.findViewById(R.id.tv_shipping_fee);
		tv_order_amount = (TextView) view.findViewById(R.id.tv_order_amount);
		tv_submit = (TextView) view.findViewById(R.id.tv_submit);
		et_postscript = (EditText) view.findViewById(R.id.et_postscript);
		setOnClickListener(view, R.id.rl_address);
		setOnClickListener(view, R.id.rl_send_way);
		setOnClickListener(view, R.id.rl_pay_way);
		tv_submit.setOnClickListener(this);

		// The extras are read without null checks: tv_total_price must be present because replace
		// is called on it, while a missing goods_sn marks a cart checkout.
		Bundle bundle = getActivity().getIntent().getExtras();
		goodsSn = bundle.getString("goods_sn");
		totalCount = bundle.getString("tv_total_count");
		// 商品金额带有“¥”
		goodsAmount = bundle.getString("tv_total_price").replace("¥", "");
		((TextView) view.findViewById(R.id.tv_goods_amount)).setText(bundle.getString("tv_total_price"));
		ListView lv_product_list = (ListView) view.findViewById(R.id.lv_product_list);
		// The cart rows come from a Serializable extra; this cast is why the method suppresses
		// unchecked warnings.
		mAdapter = new PaymentCenterProductAdapter(this, (ArrayList<MyCarResponseDto.Carts>) bundle.getSerializable("lv_product_list"));
		lv_product_list.setAdapter(mAdapter);
		LvHeightUtils.setListViewHeightBasedOnChildren(lv_product_list);
		showOrderAmount();

		// 默认收货地址
		loadAddress(userInfo.getDefAddress());
	}

	/**
	 * 显示收货地址；运费随地区变化，已选配送方式时重新取得运费
	 */
	private void loadAddress(final String id) {
		// A blank id, such as a user with no default address, leaves the address section empty and
		// addressId unset.
		if (StringUtils.isBlank(id)) {
			return;
		}
		sendRequest("https://www.shop.example/api_app/user/usercenter/getAddress",
				new GetRecieverAddressRequestDto().setToken(userInfo.getToken()).setAddress_id(id),
				new BaseResponseListener<String>(this) {
					@Override
					protected void processSuccess(String responseText) {
						BaseModel<GetRecieverAddressResponseDto> baseModel = GsonUtils.fromJson(responseText,
								new TypeToken<BaseModel<GetRecieverAddressResponseDto>>() {
								}.getType());
						// The server returns the whole address list; only the entry matching the
						// requested id is used, and if none matches, nothing changes.
						for (GetRecieverAddressResponseDto.RecieverAddress item : baseModel.getData().getAddressList()) {
							if (id.equals(item.getAddress_id())) {
								addressId = id;
								province = item.getProvince();
								city = item.getCity();
								district = item.getDistrict();
								tv_consignee.setText(item.getConsignee());
								tv_mobile.setText(item.getMobile());
								tv_address.setText(new ProvinceCityRegionUtils().getProvinceCityRegionNameNoBlank(province, city, district)
										+ item.getAddress());
								// Re-checks the previously chosen shipping method against the new
								// region; if no method has been chosen yet, loadShipping returns
								// at once.
								loadShipping(shippingId);
							}
						}
					}
				});
	}

	/**
	 * 取得收货地区的配送方式，显示选中的配送方式和运费
	 */
	private void loadShipping(final String id) {
		if (StringUtils.isBlank(id)) {
			return;
		}
		SendWayRequestDto requestDto = new SendWayRequestDto().setToken(userInfo.getToken())
				.setProvince(province).setCity(city).setDistrict(district);
		sendRequest(GOODSLIST_URL + "getShippings", requestDto, new BaseResponseListener<String>(this) {
			@Override
			protected void processSuccess(String responseText) {
				BaseModel<SendWayResponseDto> baseModel = GsonUtils.fromJson(responseText,
						new TypeToken<BaseModel<SendWayResponseDto>>() {
						}.getType());
				// 该地区没有此配送方式时清除选择
				shippingId = "";
				shippingFee = "0.00";
				tv_send_way.setText("");
				// If the id is still offered for this region, its fee replaces the reset; for
				// example, a match at "12.00" shows ¥12.00, while no match leaves 0.00 and the
				// method must be chosen again.
				for (SendWayResponseDto.SendWay item : baseModel.getData().getShipping_list()) {
					if (id.equals(item.getShipping_id())) {
						shippingId = id;
						shippingFee = item.getShipping_fee();
						tv_send_way.setText(item.getShipping_name());
					}
				}
				// Runs whether or not a match was found, so a dropped method also drops its fee
				// from the total.
				showOrderAmount();
			}
		});
	}

	/**
	 * 取得支付方式一览，显示选中的支付方式
	 */
	private void loadPayment(final String id) {
		if (StringUtils.isBlank(id)) {
			return;
		}
		sendRequest(GOODSLIST_URL + "getPayments", new PayWayRequestDto().setToken(userInfo.getToken()),
				new BaseResponseListener<String>(this) {
					@Override
					protected void processSuccess(String responseText) {
						BaseModel<PayWayResponseDto> baseModel = GsonUtils.fromJson(responseText,
								new TypeToken<BaseModel<PayWayResponseDto>>() {
								}.getType());
						// If the id is not in the returned list, payId and payCode keep their
						// previous values.
						for (PayWayResponseDto.PayWay item : baseModel.getData().getPayment_list()) {
							if (id.equals(item.getPay_id())) {
								payId = id;
								payCode = item.getPay_code();
								tv_pay_way.setText(item.getPay_name());
							}
						}
					}
				});
	}

	/**
	 * 订单金额 = 商品金额 + 运费
	 */
	private void showOrderAmount() {
		tv_shipping_fee.setText("¥".concat(shippingFee));
		// For example, goods "99.50" plus shipping "10.00" shows ¥109.50; both strings must parse
		// as numbers, or parseDouble throws.
		tv_order_amount.setText("¥".concat(new DecimalFormat("0.00").format(
				Double.parseDouble(goodsAmount) + Double.parseDouble(shippingFee))));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, or one that returns no data, keeps the current selection.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		// These request codes match those passed to gotoSecondActivityForResult in onClickEvent.
		switch (requestCode) {
			case 3061:
				loadAddress(data.getStringExtra("address_id"));
				break;
			case 3062:
				loadShipping(data.getStringExtra("shipping_id"));
				break;
			case 3063:
				loadPayment(data.getStringExtra("pay_id"));
				break;
			default:
				break;
		}
	}

	@Override
	public String initContent() {
		return "结算中心";
	}

	@Override
	protected void onClickEvent(int viewId) {
		Bundle bundle = new Bundle();
		switch (viewId) {
			case R.id.rl_address:
				// The current ids are handed to each picker; addressId may still be null here.
				bundle.putString("address_id", addressId);
				gotoSecondActivityForResult(3061, "收货地址选择", bundle);
				break;
			case R.id.rl_send_way:
				// 配送方式按收货地区取得
				if (StringUtils.isBlank(addressId)) {
					showMessageTip("请先选择收货地址");
					return;
				}
				bundle.putString("shipping_id", shippingId);
				bundle.putString("key_province", province);
				bundle.putString("key_city", city);
				bundle.putString("key_district", district);
				gotoSecondActivityForResult(3062, "配送方式", bundle);
				break;
			case R.id.rl_pay_way:
				bundle.putString("pay_id", payId);
				gotoSecondActivityForResult(3063, "支付方式", bundle);
				break;
			case R.id.tv_submit:
				submit();
				break;
			default:
				showMessageTip("没有实现这个button的点击事件");
				break;
		}
	}

	/**
	 * 提交订单
	 */
	private void submit() {
		// Checks run in the order address, shipping, payment, so only the first missing choice is
		// reported.
		if (StringUtils.isBlank(addressId)) {
			showMessageTip("请选择收货地址");
			return;
		}
		if (StringUtils.isBlank(shippingId)) {
			showMessageTip("请选择配送方式");
			return;
		}
		if (StringUtils.isBlank(payId)) {
			showMessageTip("请选择支付方式");
			return;
		}
		// Checked before the order is created, so a refused method leaves no order behind.
		if (!canPay(payCode)) {
			return;
		}
		AddOrderRequestDto requestDto = new AddOrderRequestDto().setToken(userInfo.getToken()).setAddress_id(addressId)
				.setPostscript(et_postscript.getText().toString()).setShipping_id(shippingId).setGoods_amount(goodsAmount)
				.setShipping_fee(shippingFee).setPay_id(payId);
		// Buy-now sends goods_sn with the count; cart checkout sends the adapter's rec ids
		// instead.
		if (StringUtils.isBlank(goodsSn)) {
			requestDto.setRec_id(mAdapter.getRecId());
		} else {
			requestDto.setGoods_sn(goodsSn).setGoods_number(totalCount);
		}
		sendRequest(GOODSLIST_URL + "addOrder", requestDto, new BaseResponseListener<String>(this) {
			@Override
			protected void processSuccess(String responseText) {
				BaseModel<AddOrderResponseDto> baseModel = GsonUtils.fromJson(responseText,
						new TypeToken<BaseModel<AddOrderResponseDto>>() {
						}.getType());
				// 订单已生成，不能再次提交
				tv_submit.setEnabled(false);
				// Payment uses the order number and amount returned by the server, not the total
				// shown on screen.
				pay(baseModel.getData().getOrder_sn(), baseModel.getData().getOrder_amount());
			}
		});
	}

	/**
	 * 按支付方式付款；余额支付、货到付款无需在设备上付款
	 */
	private void pay(final String orderSn, String orderAmount) {
		// buyId and tradeNo are inherited fields set here before payment starts; Alipay uses the
		// order number itself as its trade number.
		buyId = orderSn;
		switch (payCode) {
			case PaymentConsts.PAY_CODE_ALIPAY:
				tradeNo = orderSn;
				alipay("我的订单:" + orderSn, orderAmount);
				break;
			case PaymentConsts.PAY_CODE_WEIXIN:
				// WeChat gets the orders page id and title through the FragmentFactory statics set
				// just before the call.
				FragmentFactory.weixinPageId = 302;
				FragmentFactory.weixinPageTitle = "我的订单";
				weixinPay(orderSn, "我的订单:" + orderSn, orderAmount, "order");
				break;
			case PaymentConsts.PAY_CODE_UPOP:
				// UPOP needs a separate payOrder call to obtain a trade number; if it fails,
				// processFailure still leaves the page through afterPay, since the order already
				// exists.
				PayOrderRequestDto requestDto = new PayOrderRequestDto().setToken(userInfo.getToken())
						.setPrice(orderAmount).setOrder_sn(orderSn);
				sendRequest(GOODSLIST_URL + "payOrder", requestDto, new BaseResponseListener<String>(this) {
					@Override
					protected void processSuccess(String responseText) {
						BaseModel<PayHandleResponseDto> baseModel = GsonUtils.fromJson(responseText,
								new TypeToken<BaseModel<PayHandleResponseDto>>() {
								}.getType());
						tradeNo = baseModel.getData().getTradeNo();
						unionPay(tradeNo);
					}

					@Override
					protected void processFailure(BaseModel model) {
						super.processFailure(model);
						afterPay();
					}
				});
				break;
			default:
				// Every other pay code needs nothing on the device, so the order is reported as
				// submitted and the page exits.
				showMessageTip("订单提交成功");
				afterPay();
				break;
		}
	}

	/**
	 * 回到个人中心（MainActivity.onStart 读取 key_back_to_user_center）
	 */
	@Override
	protected void afterPay() {
		// Written before the activity is finished and MainActivity is restarted, so the flag is
		// already set when MainActivity next starts.
		ApplicationPreferences.putString("key_back_to_user_center", "true");
		Activity activity = getActivity();
		ApplicationUtils.finish(activity);
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and finishes the
		// activities above it instead of stacking a new one.
		activity.startActivity(new Intent(activity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
}
