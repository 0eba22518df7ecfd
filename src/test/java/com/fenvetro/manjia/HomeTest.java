/*
 * Checks the main screen after login: the home page filled from the server, the links that open
 * the second screen, the advertisement banner's timed and dragged movement, the tab bar, and the
 * exit on a quick second back press. Link checks go through open, which taps a view, checks the
 * page id, the title and one extra on the second screen, and then backs out to the main screen.
 */
package com.fenvetro.manjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetro.manjia.ui.HomeFragment;
import com.fenvetro.manjia.ui.LoginActivity;
import com.fenvetro.manjia.ui.MainActivity;
import com.fenvetro.manjia.ui.MeFragment;
import com.fenvetro.manjia.ui.ProductListFragment;
import com.fenvetro.manjia.ui.SecondActivity;
import com.fenvetro.manjia.ui.StudyListFragment;
import com.fenvetro.manjia.util.bannerview.ViewFlow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J09 main tabs, J10 home page, J11 advertisement banner, J08 exit by pressing back twice. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.close();
    }

    private String text(int id) {
        return ((TextView) phone.top().findViewById(id)).getText().toString();
    }

    private boolean hasImage(int id) {
        return ((ImageView) phone.top().findViewById(id)).getDrawable() != null;
    }

    /** Clicks a view of the home page, checks the page it opens (and one of its extras), and comes back. */
    private void open(int id, int pageId, String title, String key, String value) {
        phone.click(id);
        SecondActivity second = phone.waitFor(SecondActivity.class);
        // A default of -1 makes a missing page id fail instead of matching.
        assertEquals(pageId, second.getIntent().getIntExtra(LibraryConst.PAGE_ID_PARAM, -1));
        assertEquals(title, text(R.id.tv_page_title));
        // When key is null, value must be null too. With a key and a null value, the extra must be
        // absent, as for the study list entry.
        assertEquals(value, key == null ? null : second.getIntent().getStringExtra(key));
        WebView product = second.findViewById(R.id.wv_product_detail);
        // Only product pages hold this web view. Its URL ends with the goods id passed as value
        // and a fixed last_time.
        if (product != null) {
            assertEquals(phone.server.getBaseUrl() + "/api_app/webview/product/" + value + "?last_time=1434000000",
                    shadowOf(product).getLastLoadedUrl());
        }
        // Goes back to the main screen so the next open starts from home.
        second.onBackPressed();
        phone.waitFor(MainActivity.class);
    }

    @Test
    public void homeShowsTheServersContentAndEachLinkOpensItsPage() {
        phone.loginAs("test", "123456");
        // The home sections load separately. Waiting for the last slot of each section and for the
        // fourth case image means all of them have arrived.
        phone.waitUntil("the home page", () -> text(R.id.tv_new_science_list_item_title2).length() > 0
                && text(R.id.tv_product_name3).length() > 0 && text(R.id.tv_study_list_item_title3).length() > 0
                && hasImage(R.id.iv_case_img4));
        assertEquals("现代简约两室整装套餐", text(R.id.tv_product_name1));
        assertEquals("两室一厅（85㎡）", text(R.id.tv_product_remark1));
        assertEquals("¥98800.00", text(R.id.tv_product_price3));
        // the first study slot is the newest article with a picture, then the next two
        assertEquals("装修前要做好哪些准备", text(R.id.tv_study_list_item_title1));
        assertEquals("水电改造的五个要点", text(R.id.tv_study_list_item_title2));
        assertEquals("如何看懂装修报价单", text(R.id.tv_study_list_item_title3));
        assertEquals("智能家居入门", text(R.id.tv_new_science_list_item_title1));
        assertEquals("新型墙面材料介绍", text(R.id.tv_new_science_list_item_title2));

        open(R.id.tv_product_more, 103, "商品展厅", null, null);
        open(R.id.ll_home_product_2, 201, "套餐详细", "key_goods_id", "2");
        open(R.id.tv_case_list_more, 101, "成功案例", null, null);
        open(R.id.iv_case_img4, 1011, "海淀180㎡简欧复式", "case_id", "4");
        open(R.id.tv_study_home_more, 102, "安居学堂", "new_science_cat_id", null);
        open(R.id.ll_study_list_item3, 1021, "如何看懂装修报价单", "article_id", "3");
        // Same page id 102 as the study list, but this entry passes category 18 while the study
        // one passes none.
        open(R.id.tv_new_science_home_more, 102, "最新科技", "new_science_cat_id", "18");
        open(R.id.ll_new_science_list_item2, 1021, "新型墙面材料介绍", "article_id", "11");
    }

    @Test
    public void bannerLoopsAndATapOpensTheAdvertisementShown() {
        phone.loginAs("test", "123456");
        ViewFlow banner = phone.top().findViewById(R.id.viewflow);
        // The adapter is set once the ads have arrived.
        phone.waitUntil("the banner", () -> banner.getAdapter() != null);
        String[] links = {"product/1", "sample/1", "article/1", "product/12"};
        int before = banner.getSelectedItemPosition();
        // Idling for exactly one loop interval moves the banner on by one item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.AD_LOOP));
        assertEquals(before + 1, banner.getSelectedItemPosition());
        // Dragging left by 80% of the width turns one more page, giving before + 2.
        phone.drag(banner, -banner.getWidth() * 0.8f, 0);
        int now = banner.getSelectedItemPosition();
        assertEquals(before + 2, now);
        banner.getSelectedView().performClick();
        SecondActivity ad = phone.waitFor(SecondActivity.class);
        assertEquals(104, ad.getIntent().getIntExtra(LibraryConst.PAGE_ID_PARAM, -1));
        // Positions keep counting past the last ad, so position modulo 4 picks the ad shown. For
        // example, position 6 maps to article/1.
        String link = phone.server.getBaseUrl() + "/api_app/webview/" + links[now % links.length];
        assertEquals(link, ad.getIntent().getStringExtra(LibraryConst.KEY_ADVERTISEMENT_LINK));
        assertEquals(link, shadowOf((WebView) ad.findViewById(R.id.wv_advertisement_detail)).getLastLoadedUrl());
    }

    @Test
    public void tabsShowTheirPagesAndTabIdPicksTheFirst() {
        MainActivity main = phone.loginAs("test", "123456");
        assertTrue(main.getFragmentManager().findFragmentById(R.id.content) instanceof HomeFragment);
        assertEquals("首页", text(R.id.tv_page_title));
        phone.click(R.id.rl_tab_bar_item2);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.content) instanceof ProductListFragment);
        assertEquals("商品展厅", text(R.id.tv_page_title));
        phone.click(R.id.rl_tab_bar_item3);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.content) instanceof StudyListFragment);
        assertEquals("安居学堂", text(R.id.tv_page_title));
        // No back button shows on a tab page.
        assertFalse(main.findViewById(R.id.tv_back).isShown());
        phone.click(R.id.rl_tab_bar_item4);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.content) instanceof MeFragment);
        assertEquals("个人中心", text(R.id.tv_page_title));
        assertTrue(main.findViewById(R.id.tv_tab_bar_item4).isSelected());

        // A new main screen started with tab_id 2 opens on the third tab, so tab ids count from
        // zero, and only that tab is selected.
        main.startActivity(new Intent(main, MainActivity.class).putExtra("tab_id", 2));
        phone.waitUntil("a second main screen", () -> phone.top() != main);
        Activity second = phone.top();
        assertTrue(second.getFragmentManager().findFragmentById(R.id.content) instanceof StudyListFragment);
        assertEquals("安居学堂", text(R.id.tv_page_title));
        assertTrue(second.findViewById(R.id.tv_tab_bar_item3).isSelected());
        assertFalse(second.findViewById(R.id.tv_tab_bar_item1).isSelected());
    }

    private void pressBack() {
        phone.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        phone.step();
    }

    @Test
    public void backPressedTwiceQuicklyExits() {
        phone.launch(LoginActivity.class);
        // The first press only shows the tip and keeps the screen.
        pressBack();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.top() instanceof LoginActivity);
        pressBack();
        // A second press in time closes the activity, leaving no screen on top.
        assertEquals(null, phone.top());

        phone.loginAs("test", "123456");
        pressBack();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // Clearing toasts ensures the next assertion sees a toast from this press, not the earlier
        // one.
        ShadowToast.reset();
        pressBack();
        // the second press came too late: it only shows the tip again
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.top() instanceof MainActivity);
        // This press falls within the window started by the previous one, so the app closes.
        pressBack();
        assertEquals(null, phone.top());
    }
}
