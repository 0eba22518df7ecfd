/*
 * Shared payment handling for fragments that pay with Alipay, WeChat or UnionPay. Each pay method
 * starts its SDK. Alipay's result string and WeChat messages arrive on mHandler, UnionPay's result
 * on onActivityResult, and all of them reach payResult. A success code sends a payComplete request
 * carrying tradeNo and buyId, which must be set before paying. afterPay runs at once after an
 * unsuccessful result, or after the confirmation response.
 */
package com.fenvetro.manjia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.fenvetro.manjia.BaseFragment;
import com.fenvetro.manjia.PaymentConsts;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.alipay.AlipayUtils;
import com.fenvetro.manjia.net.BaseResponseListener;
import com.fenvetro.manjia.requestdto.PayCompleteRequestDto;
import com.fenvetro.manjia.util.WeixinUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.net.URLEncoder;

/**
 * 支付页面（我的订单、结算中心、充值）的共通处理。支付宝结果经 mHandler（what = 1）返回，
 * 微信支付请求失败经 mHandler（WeixinUtil.MSG_PAY_FAILED）返回，银联结果经 onActivityResult 返回；
 * 支付成功时以 payComplete 向服务器确认。
 */
public abstract class BasePayFragment extends BaseFragment {

	/**
	 * Base for every payment endpoint used here; method names are appended directly.
	 */
	protected static final String GOODSLIST_URL = "https://www.shop.example/api_app/user/goodslist/";

	/**
	 * Created in onAttach, so it is null before the fragment is attached.
	 */
	protected IWXAPI api;
	// 当前支付的交易号（支付宝 out_trade_no、银联 TN）和订单号
	protected String tradeNo;
	protected String buyId;

	public Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// 支付宝结果：resultStatus={9000};memo={...};result={...}
				String result = String.valueOf(msg.obj);
				// Missing key: indexOf returns -1, start becomes 13, and the < 14 check yields an
				// empty result. For "resultStatus={9000};memo={}" the result is 9000.
				int start = result.indexOf("resultStatus={") + 14;
				payResult(PaymentConsts.PAY_CODE_ALIPAY, start < 14 ? "" : result.substring(start, result.indexOf('}', start)));
			} else {
				// Any other message counts as an incomplete WeChat payment, since its empty result
				// never matches a success code.
				payResult(PaymentConsts.PAY_CODE_WEIXIN, "");
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registers the app id with the WeChat API that weixinPay later hands to WeixinUtil.
		api = WXAPIFactory.createWXAPI(activity, PaymentConsts.WX_APP_ID);
		api.registerApp(PaymentConsts.WX_APP_ID);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 银联：pay_result = success / fail / cancel
		if (requestCode == PaymentConsts.UNIONPAY_REQUESTCODE && data != null) {
			payResult(PaymentConsts.PAY_CODE_UPOP, data.getStringExtra("pay_result"));
		}
	}

	/**
	 * 支付结束（成功时已向服务器确认）后的页面处理
	 */
	protected abstract void afterPay();

	/**
	 * 支付宝 9000、银联 success 为支付成功：以 payComplete 确认；其他为未完成
	 */
	protected void payResult(String payCode, String buyResult) {
		// Success means "9000", or "success" in any letter case. For example, "cancel" or an empty
		// string shows the incomplete tip.
		if (!"9000".equals(buyResult) && !"success".equalsIgnoreCase(buyResult)) {
			showMessageTip("支付未完成");
			afterPay();
			return;
		}
		// tradeNo and buyId are read from fields, so a subclass must set them before the payment
		// starts.
		PayCompleteRequestDto requestDto = new PayCompleteRequestDto().setToken(userInfo.getToken())
				.setTradeNo(tradeNo).setBuyResult(buyResult).setBuyId(buyId);
		sendRequest(GOODSLIST_URL + "payComplete", requestDto, new BaseResponseListener<String>(this) {
			@Override
			protected void processSuccess(String responseText) {
				showMessageTip("支付成功");
			}

			@Override
			public void onAfterResponse() {
				afterPay();
			}
		});
	}

	/**
	 * 微信未安装时不能用微信支付
	 */
	protected boolean canPay(String payCode) {
		if (PaymentConsts.PAY_CODE_WEIXIN.equals(payCode) && !WeixinUtil.isWeixinAvilible(getActivity())) {
			showMessageTip(R.string.E007, "微信支付");
			return false;
		}
		return true;
	}

	/**
	 * 支付宝：以 tradeNo 为商户订单号，在工作线程调用 PayTask
	 */
	protected void alipay(String body, String amount) {
		final Activity activity = getActivity();
		final String orderInfo = AlipayUtils.getOrderInfo(tradeNo, body, amount, tradeNo, GOODSLIST_URL + "alipayComplete");
		new Thread() {
			@Override
			public void run() {
				String result = "";
				try {
					// PayTask.pay blocks until the user finishes, which is why it runs on this
					// background thread. The signature is URL-encoded and quoted inside the order
					// string.
					result = new PayTask(activity).pay(orderInfo + "&sign=\"" + URLEncoder.encode(
							AlipayUtils.signAlipayPayment(orderInfo), "UTF-8") + "\"&" + AlipayUtils.getSignType());
				} catch (Exception e) {
					// On any error the result stays empty, which payResult treats as incomplete.
					e.printStackTrace();
				}
				// Posts to the main looper, so payResult and its UI work run on the main thread.
				mHandler.obtainMessage(1, result).sendToTarget();
			}
		}.start();
	}

	/**
	 * 微信：取得预支付信息后调起微信（type: order 订单, account 充值），结果由 WXPayEntryActivity 处理
	 */
	protected void weixinPay(String sn, String body, String amount, String type) {
		final String url = GOODSLIST_URL + "getWxTradeNo?plat=android&order_sn=" + sn + "&body=" + body
				+ "&price=" + Math.round(Double.valueOf(amount) * 100) + "&token=" + userInfo.getToken() + "&type=" + type;
		new Thread() {
			@Override
			public void run() {
				// mHandler is passed in so the utility can report back to the main thread.
				WeixinUtil.weiXinPay(api, url, mHandler);
			}
		}.start();
	}

	/**
	 * 银联：调起银联支付控件
	 */
	protected void unionPay(String tn) {
		// The SDK's result comes back through onActivityResult above.
		UPPayAssistEx.startPayByJAR(getActivity(), PayActivity.class, null, null, tn, PaymentConsts.UNION_MODE);
	}
}
