/*
 * Builds a payment order string and signs it. getOrderInfo joins the fields as key="value" pairs
 * separated by &. signAlipayPayment signs a string with SHA1withRSA using the Base64 PKCS8 key
 * constant, and getSignType supplies the matching sign_type pair.
 */
package com.fenvetro.manjia.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝（mobile.securitypay）订单串的生成与签名。
 * 代码中没有商户的合作者身份、收款账号和私钥，所以这些值为空，签名为空字符串。
 */
public class AlipayUtils {

	// 合作者身份ID
	public static final String PARTNER = "";
	// 收款支付宝账号
	public static final String SELLER = "";
	// 商户私钥（PKCS8，Base64）
	public static final String RSA_PRIVATE = "";

	/**
	 * 订单信息：key="value" 以 & 连接
	 */
	public static String getOrderInfo(String subject, String body, String price, String outTradeNo, String notifyUrl) {
		// Arguments are inserted as they are, without escaping, so values must not contain double
		// quotes or & characters, or the pair format breaks.
		return "partner=\"" + PARTNER + "\"&seller_id=\"" + SELLER + "\"&out_trade_no=\"" + outTradeNo
				+ "\"&subject=\"" + subject + "\"&body=\"" + body + "\"&total_fee=\"" + price
				+ "\"&notify_url=\"" + notifyUrl + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"&it_b_pay=\"30m\"&return_url=\"m.alipay.com\"";
	}

	/**
	 * 用商户私钥以 SHA1withRSA 签名，返回 Base64；没有私钥时返回 ""
	 */
	public static String signAlipayPayment(String content) {
		// Without a key no crypto is attempted.
		if (RSA_PRIVATE.isEmpty()) {
			return "";
		}
		try {
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.DEFAULT))));
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps line breaks out of the Base64 signature.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure returns the same result as a missing key, so callers cannot tell the two
			// apart.
			return "";
		}
	}

	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
