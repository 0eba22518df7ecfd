/*
 * Payment constants: a request code, pay codes and merchant settings. ChargeAdapter uses
 * PAY_CODE_BALANCE and PAY_CODE_COD to drop those two methods from its list, and each
 * PAYMENT_METHOD value equals a PAY_CODE value.
 */
package com.fenvetro.manjia;

public interface PaymentConsts {

	/**
	 * 银联支付请求
	 */
	int UNIONPAY_REQUESTCODE = 10;

	/**
	 * 支付方式：支付宝支付
	 */
	String PAYMENT_METHOD_ALIPAY_PAYMENT = "alipay";
	
	String PAY_CODE_ALIPAY = "alipay";  // 支付宝
	
	String PAY_CODE_UPOP = "upop"; // 银联
	
	String PAY_CODE_WEIXIN = "weixin"; // 微信
	
	String PAY_CODE_BALANCE = "balance"; // 余额支付
	
	String PAY_CODE_COD = "cod"; // 货到付款
	
	/**
	 * 银联支付
	 */
	String UNION_MODE = "01";
	
	/**
	 * 支付方式：微信支付
	 */
	String PAYMENT_METHOD_WECHAT_PAYMENT = "weixin";
	
	String PAYMENT_METHOD_UNIONPAY_PAYMENT = "upop";
	  
	// 微信支付商户号
	String WX_MCH_ID = "*****";
	
	// 微信appId
	String WX_APP_ID = "*****";
	
	// 微信key
	String WX_APP_KEY = "*****";
	
}
