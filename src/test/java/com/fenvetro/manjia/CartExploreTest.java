package com.fenvetro.manjia;

import android.widget.ListView;
import com.fenvetro.manjia.ui.SecondActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CartExploreTest {
    private final Phone phone = new Phone();
    @After public void tearDown() { phone.close(); }
    private ListView list() { return (ListView) phone.top().findViewById(R.id.lv_my_car_list); }

    @Test public void explore() {
        phone.loginAs("test", "123456");
        phone.click(R.id.rl_tab_bar_item4);
        phone.click(R.id.rl_my_car);
        phone.waitFor(SecondActivity.class);
        phone.waitUntil("cart", () -> list().getAdapter() != null);
        list().getChildAt(1).findViewById(R.id.tv_add).performClick();
        list().getChildAt(1).findViewById(R.id.tv_my_car_title).performClick();
        phone.run(1500);
        System.out.println("EXPLORE1 " + phone.top() + " " + phone.top().getIntent().getExtras() + " " + phone.texts());
        System.out.println("EXPLORE1b " + phone.server.getState().carts.get(1).goods_number);
        phone.click(R.id.tv_back);
        phone.run(1500);
        System.out.println("EXPLORE2 " + phone.top() + " " + phone.top().getFragmentManager().findFragmentById(R.id.content) + " " + phone.texts());
        phone.click(R.id.tv_back);
        phone.run(1500);
        System.out.println("EXPLORE3 " + phone.top() + " " + phone.texts());
        phone.click(R.id.rl_tab_bar_item2);
        phone.run(1500);
        ((com.handmark.pulltorefresh.library.PullToRefreshGridView) phone.top().findViewById(R.id.gv_product_list)).getRefreshableView().getChildAt(1).performClick();
        phone.run(1500);
        phone.click(R.id.iv_car);
        phone.run(1500);
        System.out.println("EXPLORE4 " + phone.top() + " " + phone.top().getFragmentManager().findFragmentById(R.id.content) + " " + phone.texts());
        phone.click(R.id.tv_back);
        phone.run(1500);
        System.out.println("EXPLORE5 " + phone.top() + " " + phone.texts());
    }
}
