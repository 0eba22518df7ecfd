/*
 * Tests the address list and editor reached from the fourth tab under Robolectric. Each test logs
 * in as a seeded user, "test" with three addresses and a default or "empty" with none, then clicks
 * rows, fills the form and drives the region wheel popup. Results are checked against the server's
 * ShopState addresses and the client's default address. After each save, waitForList waits until
 * the list fragment is back and shows a given text; rows are found by consignee name through a
 * recursive view search.
 */
package com.fenvetro.manjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenvetro.manjia.ui.SecondActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import shopserver.ShopState;

/** J34–J37: receiver addresses, their checks, the default address and the region wheel. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    private final Phone phone = new Phone();
    private final ShopState st = phone.server.getState();

    @After
    public void tearDown() {
        phone.close();
    }

    @Test
    public void listShowsRegionNamesAndMarksTheDefault() {
        openList("test");
        List<String> texts = phone.texts();
        assertTrue(texts.contains("北京市市辖区朝阳区建国路88号1号楼1201室"));
        assertTrue(texts.contains("上海市市辖区浦东新区世纪大道100号20层"));
        assertTrue(texts.contains("广东省深圳市南山区高新南七道8号"));
        // Exactly one row carries the default label, and it is the row for 张三.
        assertEquals(1, texts.stream().filter("默认"::equals).count());
        assertEquals(View.VISIBLE, row("张三").findViewById(R.id.tv_def_address).getVisibility());
    }

    /**
     * Robolectric's native graphics make drawing into a Bitmap produce real pixels for
     * drawsProvinceNames to read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void addingAnAddressPicksTheRegionOnTheWheel() {
        openList("empty");
        phone.click(R.id.tv_add_address);
        phone.click(R.id.et_region);
        View popup = ((BaseFragment) page()).popupWindow.getContentView();
        assertTrue(drawsProvinceNames(popup));
        assertTrue(drawsProvinceNames(popup)); // the next frame draws the cached rows again
        // One row down the province wheel selects 天津市 with its first city and district.
        pickRegion(1);
        assertEquals("天津市 市辖区 和平区", text(R.id.et_region));
        fill("新增路1号", "赵六", "13512345678", "300000");
        phone.click(R.id.btn_save);
        waitForList("天津市市辖区和平区新增路1号");
        ShopState.Address a = st.addresses.get(st.addresses.size() - 1);
        // Compares owner, region fields, consignee and zip as one string so a mismatch shows them
        // all together.
        assertEquals("2|120000|120100|120101|赵六|300000", a.user_id + "|" + a.province + "|" + a.city + "|"
                + a.district + "|" + a.consignee + "|" + a.zipcode);
    }

    @Test
    public void aCityWithoutDistrictsIsSavedWithoutOne() {
        openList("test");
        phone.click(R.id.tv_add_address);
        // The region picked here has no district, so the region text has two parts and the saved
        // district is empty.
        pickRegion(1000);
        assertEquals("澳门特别行政区 花地瑪堂區", text(R.id.et_region));
        fill("议事亭前地1号", "钱七", "13512345678", "");
        phone.click(R.id.btn_save);
        waitForList("澳门特别行政区花地瑪堂區议事亭前地1号");
        // Three seeded addresses plus the new one, which lands at index 3.
        assertEquals(4, st.addresses.size());
        assertEquals("", st.addresses.get(3).district);
    }

    @Test
    public void addChecksStopAtTheFirstBadField() {
        openList("test");
        phone.click(R.id.tv_add_address);
        // Each row is region flag, street, name, mobile and expected toast; each step fills one
        // more field, so the toast names the first field still wrong, e.g. a ten-digit mobile gets
        // a format error.
        String[][] steps = {{"", "", "", "", "请输入所在地区"}, {"pick", "", "", "", "请输入街道门牌信息"},
                {"pick", "街道1号", "", "", "请输入收货人的名字"}, {"pick", "街道1号", "孙八", "", "请输入收货人的手机号"},
                {"pick", "街道1号", "孙八", "1351234567", "手机号码格式不正确"}};
        for (String[] step : steps) {
            // Picks a region once, when a step first needs one and none is set yet.
            if (step[0].equals("pick") && text(R.id.et_region).isEmpty()) {
                pickRegion(0);
            }
            fill(step[1], step[2], step[3], "");
            phone.click(R.id.btn_save);
            assertEquals(step[4], ShadowToast.getTextOfLatestToast());
        }
        // With every other field valid, the five-digit zip is the only error left.
        fill("街道1号", "孙八", "13512345678", "10001");
        phone.click(R.id.btn_save);
        assertEquals("邮政编码格式不正确", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editingSetsAndClearsTheDefault() {
        openList("test");
        click(row("李四"));
        phone.waitUntil("the address", () -> text(R.id.et_street).equals("世纪大道100号20层"));
        assertEquals("上海市 市辖区 浦东新区", text(R.id.et_region));
        assertFalse(((CompoundButton) phone.top().findViewById(R.id.rb_default)).isChecked());
        // A four-digit zip is refused before saving.
        phone.type(R.id.et_zipcode, "2001");
        phone.click(R.id.btn_save);
        assertEquals("邮政编码格式不正确", ShadowToast.getTextOfLatestToast());
        phone.type(R.id.et_zipcode, "200120");
        phone.type(R.id.et_street, "世纪大道200号");
        // Tapping the default row turns the default on for this address.
        phone.click(R.id.rl_def_address);
        phone.click(R.id.btn_save);
        waitForList("上海市市辖区浦东新区世纪大道200号");
        // The server now records address 12 as the default, and the client's copy follows it.
        assertEquals("12", st.user("test").address_id);
        assertEquals("12", LibraryConst.userInfo.getDefAddress());
        assertEquals(View.VISIBLE, row("李四").findViewById(R.id.tv_def_address).getVisibility());
        assertEquals(View.GONE, row("张三").findViewById(R.id.tv_def_address).getVisibility());

        click(row("李四"));
        phone.waitUntil("the address", () -> ((CompoundButton) phone.top().findViewById(R.id.rb_default)).isChecked());
        // Unchecking the default and saving clears it on both server and client, and no row shows
        // 默认.
        phone.click(R.id.rb_default);
        phone.click(R.id.btn_save);
        waitForList("上海市市辖区浦东新区世纪大道200号");
        assertEquals("", st.user("test").address_id);
        assertEquals("", LibraryConst.userInfo.getDefAddress());
        assertFalse(phone.texts().contains("默认"));
    }

    @Test
    public void deletingTheDefaultAddressRemovesItAndTheDefault() {
        openList("test");
        click(row("张三"));
        phone.waitUntil("the address", () -> text(R.id.et_name).equals("张三"));
        phone.click(R.id.btn_delete);
        // Waits until the list fragment is back and shows 李四 but not the deleted 张三.
        phone.waitUntil("the list without it", () -> page() instanceof com.fenvetro.manjia.ui.ManageAddressFragment
                && phone.texts().contains("李四") && !phone.texts().contains("张三"));
        assertEquals(2, st.addresses.size());
        // Deleting the default address leaves no default at all.
        assertEquals("", st.user("test").address_id);
        assertEquals("", LibraryConst.userInfo.getDefAddress());
    }

    private void openList(String user) {
        phone.loginAs(user, "123456");
        phone.click(R.id.rl_tab_bar_item4);
        phone.click(R.id.rl_my_address);
        phone.waitFor(SecondActivity.class);
        // Only the seeded user has rows to wait for; for the empty user the list view is hidden
        // instead.
        if (user.equals("test")) {
            waitForList("张三");
        } else {
            phone.waitUntil("the empty list hidden",
                    () -> phone.top().findViewById(R.id.lv_manage_address_list).getVisibility() == View.GONE);
        }
    }

    private void waitForList(String text) {
        phone.waitUntil("the list with " + text, () -> page() instanceof com.fenvetro.manjia.ui.ManageAddressFragment
                && phone.texts().contains(text));
    }

    private Fragment page() {
        // The page is the fragment placed in R.id.content of the top activity.
        return phone.top().getFragmentManager().findFragmentById(R.id.content);
    }

    private String text(int id) {
        return ((TextView) phone.top().findViewById(id)).getText().toString();
    }

    private void fill(String street, String name, String mobile, String zip) {
        phone.type(R.id.et_street, street);
        phone.type(R.id.et_name, name);
        phone.type(R.id.et_mobile, mobile);
        phone.type(R.id.et_zipcode, zip);
    }

    private void pickRegion(int provinceRows) {
        pickRegion(phone, provinceRows);
    }

    /** Opens the region wheel, moves the province wheel down by the given rows and taps 完成. */
    static void pickRegion(Phone phone, int provinceRows) {
        phone.click(R.id.et_region);
        BaseFragment page = (BaseFragment) phone.top().getFragmentManager().findFragmentById(R.id.content);
        View popup = page.popupWindow.getContentView();
        View wheel = popup.findViewById(R.id.wv_province);
        if (provinceRows > 0) {
            // Drags up by provinceRows sevenths of the wheel's height, one seventh taken as one
            // row.
            phone.drag(wheel, 0, -provinceRows * wheel.getHeight() / 7f);
        }
        // Taps 完成 directly on the popup view, then steps the phone so the choice reaches the form.
        popup.findViewById(R.id.btn_finish).performClick();
        phone.step();
    }

    /** Draws the popup's window as a phone's frame does; true when its province column shows dark text. */
    private static boolean drawsProvinceNames(View popup) {
        View root = popup.getRootView();
        // Lays the window out at a fixed 480×400 so the drawing does not depend on the popup's own
        // size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 400);
        Bitmap frame = Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(frame));
        View wheel = popup.findViewById(R.id.wv_province);
        int[] at = new int[2];
        wheel.getLocationInWindow(at);
        for (int x = 0; x < wheel.getWidth(); x++) {
            for (int y = 0; y < wheel.getHeight(); y++) {
                // Dark means a red channel below 0x80; the first such pixel inside the wheel's
                // rectangle in the window counts as drawn text.
                if (Color.red(frame.getPixel(at[0] + x, at[1] + y)) < 0x80) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The address row showing the consignee name. */
    private View row(String name) {
        return find(phone.top().getWindow().getDecorView(), name);
    }

    private static View find(View view, String name) {
        // Matches a row by id rl_address and its tv_name text, searching depth-first and returning
        // the first match, or null.
        if (view.getId() == R.id.rl_address && name.equals(((TextView) view.findViewById(R.id.tv_name)).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void click(View view) {
        // performClick runs the row's listener directly; step then advances the phone so posted
        // work runs.
        view.performClick();
        phone.step();
    }
}
