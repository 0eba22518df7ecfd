package com.fenvetro.manjia;

/**
 * 常量定义.
 */
public class Constants {

	// 首页广告最多显示条数
	public static final int AD_MAX_COUNT = 5;

	// 首页广告自动切换间隔（毫秒）
	public static final int AD_LOOP = 4000;
}
