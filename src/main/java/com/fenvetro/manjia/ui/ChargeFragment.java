/*
 * Tops up the user's wallet. Available payment methods are loaded into a single-choice list; on
 * confirm, the amount and chosen pay code go to payHandle, whose reply carries the trade number
 * used to start the matching payment. tradeNo is an inherited field from BasePayFragment, which
 * also supplies canPay, alipay, weixinPay and unionPay.
 */
package com.fenvetro.manjia.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvetro.manjia.FragmentFactory;
import com.fenvetro.manjia.PaymentConsts;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.RadioButtonHolder;
import com.fenvetro.manjia.adapter.ChargeAdapter;
import com.fenvetro.manjia.model.BaseModel;
import com.fenvetro.manjia.net.BaseResponseListener;
import com.fenvetro.manjia.requestdto.PayHandleRequestDto;
import com.fenvetro.manjia.requestdto.PayWayRequestDto;
import com.fenvetro.manjia.responsedto.PayHandleResponseDto;
import com.fenvetro.manjia.responsedto.PayWayResponseDto;
import com.fenvetro.manjia.util.GsonUtils;
import com.fenvetro.manjia.util.StringUtils;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;

/**
 * 充值：输入金额、选择支付方式（不含余额支付和货到付款），生成充值记录（payHandle）后付款。
 */
public class ChargeFragment extends BasePayFragment {

	private EditText et_charge_amount;
	private ListView lv_pay_way;
	/**
	 * Tracks which pay-way row is checked; it is bound to the adapter once the list arrives, and
	 * its getCheckedValue supplies the pay code on confirm.
	 */
	private RadioButtonHolder radioButtonHolder = new RadioButtonHolder();

	@Override
	protected int getLayoutId() {
		return R.layout.charge;
	}

	@Override
	protected void onCreateViewDone(View view) {
		setBackVisible(true);
		et_charge_amount = (EditText) view.findViewById(R.id.et_charge_amount);
		lv_pay_way = (ListView) view.findViewById(R.id.lv_pay_way);
		setOnClickListener(view, R.id.tv_confirm);

		// Pay methods are fetched each time the view is created; until this reply arrives the list
		// has no adapter and no method is checked.
		sendRequest(GOODSLIST_URL + "getPayments", new PayWayRequestDto().setToken(userInfo.getToken()),
				new BaseResponseListener<String>(this) {
					@Override
					protected void processSuccess(String responseText) {
						BaseModel<PayWayResponseDto> baseModel = GsonUtils.fromJson(responseText,
								new TypeToken<BaseModel<PayWayResponseDto>>() {
								}.getType());
						ChargeAdapter adapter = new ChargeAdapter(ChargeFragment.this,
								Arrays.asList(baseModel.getData().getPayment_list()), radioButtonHolder);
						lv_pay_way.setAdapter(adapter);
						radioButtonHolder.setAdapter(adapter);
					}
				});
	}

	@Override
	public String initContent() {
		return "充值";
	}

	@Override
	protected void onClickEvent(int viewId) {
		if (viewId != R.id.tv_confirm) {
			showMessageTip("没有实现这个button的点击事件");
			return;
		}
		// Trimmed, so an amount of only spaces counts as blank; the value is not parsed or
		// range-checked here and is sent as a string.
		final String price = et_charge_amount.getText().toString().trim();
		if (StringUtils.isBlank(price)) {
			showMessageTip(R.string.E001, "充值金额");
			return;
		}
		final String payCode = radioButtonHolder.getCheckedValue();
		if (StringUtils.isBlank(payCode)) {
			showMessageTip("请选择支付方式");
			return;
		}
		// A false result from canPay ends the click without creating a charge record.
		if (!canPay(payCode)) {
			return;
		}
		PayHandleRequestDto requestDto = new PayHandleRequestDto().setToken(userInfo.getToken())
				.setPrice(price).setPaymentMethod(payCode);
		sendRequest(GOODSLIST_URL + "payHandle", requestDto, new BaseResponseListener<String>(this) {
			@Override
			protected void processSuccess(String responseText) {
				BaseModel<PayHandleResponseDto> baseModel = GsonUtils.fromJson(responseText,
						new TypeToken<BaseModel<PayHandleResponseDto>>() {
						}.getType());
				// Kept in the inherited tradeNo field rather than a local, so it outlives this
				// callback.
				tradeNo = baseModel.getData().getTradeNo();
				// Any code other than Alipay or WeChat falls to unionPay, including any extra
				// method the server lists.
				switch (payCode) {
					case PaymentConsts.PAY_CODE_ALIPAY:
						alipay("充值:" + tradeNo, price);
						break;
					case PaymentConsts.PAY_CODE_WEIXIN:
						// The FragmentFactory statics are set just before weixinPay, so they name
						// the wallet page (id 304) for this payment.
						FragmentFactory.weixinPageId = 304;
						FragmentFactory.weixinPageTitle = "我的钱包";
						weixinPay(tradeNo, "充值:" + tradeNo, price, "account");
						break;
					default:
						unionPay(tradeNo);
						break;
				}
			}
		});
	}

	/**
	 * 回到我的钱包（onStart 时重新读取余额和充值记录）
	 */
	@Override
	protected void afterPay() {
		goBack();
	}
}
