/*
 * Maps numbers to new page instances. getHomeFragment chooses the main tab fragment and
 * getFragment chooses the page shown in SecondActivity, which is the id that gotoSecondActivity
 * sends as PAGE_ID_PARAM. Each call creates a new fragment, so no page instance is shared. Two
 * static fields hold the page to return to after a WeChat payment, for other code to set and read.
 */
package com.fenvetro.manjia;

import android.app.Fragment;

import com.fenvetro.manjia.ui.AboutUsFragment;
import com.fenvetro.manjia.ui.AddAddressFragment;
import com.fenvetro.manjia.ui.AdvertisementDetailFragment;
import com.fenvetro.manjia.ui.CaseDetailFragment;
import com.fenvetro.manjia.ui.CaseListFragment;
import com.fenvetro.manjia.ui.ChangeAliasFragment;
import com.fenvetro.manjia.ui.ChangeMobileFragment;
import com.fenvetro.manjia.ui.ChangePasswordFragment;
import com.fenvetro.manjia.ui.ChargeFragment;
import com.fenvetro.manjia.ui.HomeFragment;
import com.fenvetro.manjia.ui.ManageAddressFragment;
import com.fenvetro.manjia.ui.MeFragment;
import com.fenvetro.manjia.ui.MyCarFragment;
import com.fenvetro.manjia.ui.MyOrderFragment;
import com.fenvetro.manjia.ui.MyWalletFragment;
import com.fenvetro.manjia.ui.NewsFragment;
import com.fenvetro.manjia.ui.PaymentCenterFragment;
import com.fenvetro.manjia.ui.PersonAddressFragment;
import com.fenvetro.manjia.ui.ProductFragment;
import com.fenvetro.manjia.ui.ProductListFragment;
import com.fenvetro.manjia.ui.ProductSingleFragment;
import com.fenvetro.manjia.ui.RegisterFragment;
import com.fenvetro.manjia.ui.ResetPasswordFragment;
import com.fenvetro.manjia.ui.SelAddressFragment;
import com.fenvetro.manjia.ui.SelPayWayFragment;
import com.fenvetro.manjia.ui.SelSendWayFragment;
import com.fenvetro.manjia.ui.SettingFragment;
import com.fenvetro.manjia.ui.SexFragment;
import com.fenvetro.manjia.ui.StudyDetailFragment;
import com.fenvetro.manjia.ui.StudyListFragment;
import com.fenvetro.manjia.ui.SuggestionFragment;
import com.fenvetro.manjia.ui.SystemSettingFragment;
import com.fenvetro.manjia.ui.UpdAddressFragment;

/**
 * 页面的生成.
 */
public class FragmentFactory {

	// 微信支付后返回的页面
	public static int weixinPageId;
	/**
	 * Paired with weixinPageId. As static fields they last only as long as the process.
	 */
	public static String weixinPageTitle;

	/**
	 * 主画面的标签页：0 首页，1 商品，2 学堂，3 个人中心.
	 */
	public static Fragment getHomeFragment(int index) {
		// Any index that matches none of the three tab constants, including unexpected values,
		// falls back to the home tab.
		switch (index) {
		case LibraryConst.PRODUCT_TAB_ID:
			return new ProductListFragment();
		case LibraryConst.STUDY_TAB_ID:
			return new StudyListFragment();
		case LibraryConst.ME_TAB_ID:
			return new MeFragment();
		default:
			return new HomeFragment();
		}
	}

	/**
	 * SecondActivity中显示的页面.
	 */
	public static Fragment getFragment(int pageId) {
		// For example, 3062 gives a new SelSendWayFragment. An id that is not listed, such as 2,
		// throws IllegalArgumentException with the id in the message, so every page id that is
		// sent must appear here.
		switch (pageId) {
		case 0:
			return new RegisterFragment();
		case 1:
			return new ResetPasswordFragment();
		case 101:
			return new CaseListFragment();
		case 1011:
			return new CaseDetailFragment();
		case 102:
			// The same list fragments as the product and study tabs are also reachable as
			// standalone pages, through 102 and 103.
			return new StudyListFragment();
		case 1021:
			return new StudyDetailFragment();
		case 103:
			return new ProductListFragment();
		case 104:
			return new AdvertisementDetailFragment();
		case 201:
			return new ProductFragment();
		case 2011:
			return new ProductSingleFragment();
		case 301:
			return new SettingFragment();
		case 3011:
			return new PersonAddressFragment();
		case 3012:
			return new ChangePasswordFragment();
		case 3013:
			return new ChangeMobileFragment();
		case 3014:
			return new SexFragment();
		case 3015:
			return new ChangeAliasFragment();
		case 302:
			return new MyOrderFragment();
		case 303:
			return new MyCarFragment();
		case 304:
			return new MyWalletFragment();
		case 3041:
			return new ChargeFragment();
		case 305:
			return new SystemSettingFragment();
		case 3051:
			return new SuggestionFragment();
		case 3052:
			return new AboutUsFragment();
		case 306:
			return new PaymentCenterFragment();
		case 3061:
			return new SelAddressFragment();
		case 3062:
			return new SelSendWayFragment();
		case 3063:
			return new SelPayWayFragment();
		case 308:
			return new ManageAddressFragment();
		case 309:
			return new AddAddressFragment();
		case 310:
			return new UpdAddressFragment();
		case 311:
			return new NewsFragment();
		default:
			throw new IllegalArgumentException("pageId: " + pageId);
		}
	}
}
