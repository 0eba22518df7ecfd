/*
 * Drives the personal-settings screens and the pages they open against the local shop server,
 * checking both what the app shows and what the server stored. Most tests log in, open the
 * settings page from the Me tab through openSettings, and edit one field. Waits poll Phone.step
 * until a toast, a text or an image size shows the asynchronous result. Pictures are supplied by
 * writing a JPEG to the cache directory and answering the gallery intent that SelectPicActivity
 * sends, which Phone records instead of opening. The width and height of an ImageView's bitmap
 * tell which picture it holds.
 */
package com.fenvetro.manjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetro.manjia.component.SelectPicActivity;
import com.fenvetro.manjia.ui.MainActivity;
import com.fenvetro.manjia.ui.SecondActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import shopserver.ShopState;

/** J38–J45: personal settings, pictures, sex, nickname, personal address, password and mobile number. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private final Phone phone = new Phone();
    /**
     * Taken from this test's own server, so it reflects only this test's changes; tests read it to
     * check what the app sent.
     */
    private final ShopState st = phone.server.getState();

    @After
    public void tearDown() {
        phone.close();
    }

    @Test
    public void settingsShowTheUsersDataAndHidePasswordForQuickLogin() {
        openSettings("test");
        assertTrue(phone.texts().containsAll(Arrays.asList("男", "13800138000", "普通会员", "北京市市辖区朝阳区")));
        // The avatar arrives asynchronously, and its 120x120 size marks it as the server's
        // picture.
        phone.waitUntil("the server's avatar", () -> size(R.id.head_pic).equals("120x120"));
        assertEquals(View.VISIBLE, phone.top().findViewById(R.id.rl_upd_password).getVisibility());
        // Going back and opening settings again rebuilds the page so it reads the quick login type
        // just set on the shared user info; with "1" the password row is INVISIBLE.
        phone.top().onBackPressed();
        phone.waitFor(MainActivity.class);
        LibraryConst.userInfo.setQuickLoginType("1");
        phone.click(R.id.iv_setting);
        phone.waitFor(SecondActivity.class);
        assertEquals(View.INVISIBLE, phone.top().findViewById(R.id.rl_upd_password).getVisibility());
    }

    @Test
    public void newAvatarIsUploadedAndShown() {
        openSettings("test");
        // 64x48 differs from the server's 120x120, so the size proves the picked picture is the
        // one shown.
        pickPicture(R.id.rl_head, 64, 48);
        phone.waitUntil("the new avatar", () -> size(R.id.head_pic).equals("64x48"));
        // The upload is stored under the "test" user's id, 1; a non-empty byte array means the
        // file data arrived.
        assertTrue(st.uploads.get("uploads/head_pic/1.jpg").length > 0);
        phone.top().onBackPressed();
        phone.waitFor(MainActivity.class);
        phone.waitUntil("the Me tab's avatar", () -> size(R.id.iv_head_pic).equals("64x48"));
    }

    @Test
    public void avatarPickedAfterTheProfileFailedToLoadIsShown() {
        phone.loginAs("test", "123456");
        phone.click(R.id.rl_tab_bar_item4);
        // While offline, loading the settings fails with the network toast; the connection comes
        // back before the pick, so the upload can succeed even though the page never received the
        // profile.
        phone.offline(true);
        phone.click(R.id.iv_setting);
        phone.waitUntil("the failure", () -> "网络连接失败，请检查网络后重试".equals(ShadowToast.getTextOfLatestToast()));
        phone.offline(false);
        pickPicture(R.id.rl_head, 64, 48);
        phone.waitUntil("the new avatar", () -> size(R.id.head_pic).equals("64x48"));
    }

    @Test
    public void newBackgroundOfAUserWithoutOneIsShownHereAndOnTheMeTab() {
        openSettings("empty");
        pickPicture(R.id.rl_background, 80, 40);
        phone.waitUntil("the new background", () -> size(R.id.bg_pic).equals("80x40"));
        // Both the server record and the app's in-memory user info end with the new path under
        // user id 2.
        assertTrue(st.user("empty").bg_pic.endsWith("uploads/bg_pic/2.jpg"));
        assertTrue(LibraryConst.userInfo.getBgPic().endsWith("uploads/bg_pic/2.jpg"));
        phone.top().onBackPressed();
        phone.waitFor(MainActivity.class);
        phone.waitUntil("the Me tab's background", () -> size(R.id.iv_background).equals("80x40"));
    }

    @Test
    public void sexIsChosenOnItsPage() {
        openSettings("test");
        phone.click(R.id.rl_sex);
        phone.waitUntil("the sex page", () -> phone.top().findViewById(R.id.rb_man) != null);
        // The "test" user starts as 男, so the man button begins checked.
        assertTrue(((CompoundButton) phone.top().findViewById(R.id.rb_man)).isChecked());
        // Tapping the option alone returns to settings; no confirm button is involved.
        phone.click(R.id.rb_woman);
        phone.waitUntil("the settings page", () -> phone.top().findViewById(R.id.tv_sex) != null);
        assertEquals("女", text(R.id.tv_sex));
        // The server stores the choice as a code, "1" once 女 is picked.
        phone.waitUntil("the server", () -> "1".equals(st.user("test").sex));
    }

    @Test
    public void nicknameIsCheckedThenShownOnTheMeTab() {
        phone.loginAs("test", "123456");
        phone.click(R.id.rl_tab_bar_item4);
        phone.click(R.id.tv_alias);
        phone.waitFor(SecondActivity.class);
        assertEquals("测试用户", text(R.id.ed_alias));
        // Two spaces are refused like an empty nickname, so the check ignores blanks.
        phone.type(R.id.ed_alias, "  ");
        phone.click(R.id.btn_confirm);
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        phone.type(R.id.ed_alias, "小明");
        phone.click(R.id.btn_confirm);
        // A valid nickname returns straight to MainActivity, whose Me tab shows the new alias.
        phone.waitFor(MainActivity.class);
        assertEquals("小明", text(R.id.tv_alias));
        assertEquals("小明", st.user("test").alias);
    }

    @Test
    public void personalAddressIsSetWithTheWheel() {
        openSettings("test");
        phone.click(R.id.rl_person_address);
        // Waiting for the stored street makes sure the page has loaded the server's current
        // address before it is edited.
        phone.waitUntil("the stored address", () -> phone.top().findViewById(R.id.et_street) != null
                && text(R.id.et_street).equals("建国路88号"));
        assertEquals("北京市 市辖区 朝阳区", text(R.id.et_region));
        AddressTest.pickRegion(phone, 1);
        // A single space is refused as a missing street.
        phone.type(R.id.et_street, " ");
        phone.click(R.id.btn_confirm);
        assertEquals("请输入街道", ShadowToast.getTextOfLatestToast());
        phone.type(R.id.et_street, "南京路1号");
        phone.click(R.id.btn_confirm);
        // Settings shows the region and the street joined without spaces.
        phone.waitUntil("the settings page", () -> phone.texts().contains("天津市市辖区和平区"));
        ShopState.User u = st.user("test");
        // The server stores the region as three codes plus the street; joining them with spaces
        // compares all four in one assertion.
        assertEquals("120000 120100 120101 南京路1号", u.province + " " + u.city + " " + u.district + " " + u.address);
    }

    @Test
    public void passwordChangeNeedsTheCurrentPassword() {
        openSettings("test");
        phone.click(R.id.rl_upd_password);
        phone.waitUntil("the password page", () -> phone.top().findViewById(R.id.et_current_password) != null);
        phone.type(R.id.et_current_password, "000000");
        phone.type(R.id.et_new_password, "654321");
        phone.type(R.id.et_confirm_password, "654321");
        phone.click(R.id.btn_submit);
        phone.waitUntil("the refusal", () -> "当前密码不正确".equals(ShadowToast.getTextOfLatestToast()));
        // The new and confirm fields keep their text, so only the current password is typed again.
        phone.type(R.id.et_current_password, "123456");
        phone.click(R.id.btn_submit);
        phone.waitUntil("the settings page", () -> phone.top().findViewById(R.id.tv_sex) != null);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // A successful login with the new password shows the server changed it; otherwise waitFor
        // times out and the test fails.
        phone.loginAs("test", "654321");
    }

    @Test
    public void mobileChangeNeedsTheSentCode() {
        openSettings("test");
        phone.click(R.id.rl_upd_mobile);
        phone.type(R.id.et_mobile, "13912345678");
        phone.click(R.id.btn_send_code);
        phone.waitUntil("the code", () -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the code the server generated for that number.
        String code = st.codes.get("13912345678").code;
        // Picks a code that is sure to differ from the real one, to trigger the refusal.
        phone.type(R.id.et_security_code, code.equals("000000") ? "111111" : "000000");
        phone.click(R.id.btn_submit);
        phone.waitUntil("the refusal", () -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        phone.type(R.id.et_security_code, code);
        phone.click(R.id.btn_submit);
        phone.waitUntil("the settings page", () -> phone.top().findViewById(R.id.tv_mobile) != null
                && text(R.id.tv_mobile).equals("13912345678"));
        assertEquals("13912345678", st.user("test").mobile_phone);
    }

    private void openSettings(String user) {
        phone.loginAs(user, "123456");
        phone.click(R.id.rl_tab_bar_item4);
        phone.click(R.id.iv_setting);
        phone.waitFor(SecondActivity.class);
        // tv_sex gets text only after the profile answer arrives, so tests do not assert on a page
        // that is still empty.
        phone.waitUntil("the user's data", () -> text(R.id.tv_sex).length() > 0);
    }

    /** Picks a new picture of the given size through SelectPicActivity and the gallery. */
    private void pickPicture(int rowId, int width, int height) {
        // A real JPEG of the requested size, so the bitmap the app decodes from it has that width
        // and height.
        File file = new File(Phone.app().getCacheDir(), "picked.jpg");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffff0000);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        phone.click(rowId);
        Activity picker = phone.waitFor(SelectPicActivity.class);
        phone.click(R.id.btn_pick_photo);
        // The gallery intent has no component, so Phone stored it in otherIntents instead of
        // opening it; the last entry is this pick.
        Intent gallery = phone.otherIntents.get(phone.otherIntents.size() - 1);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // Hands the picker the result the gallery would return: RESULT_OK with a file Uri pointing
        // to the JPEG written above.
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The picker then finishes, and settings is on top again.
        phone.waitFor(SecondActivity.class);
    }

    private String text(int id) {
        return ((TextView) phone.top().findViewById(id)).getText().toString();
    }

    private String size(int imageViewId) {
        Drawable d = ((ImageView) phone.top().findViewById(imageViewId)).getDrawable();
        // No drawable, or one that is not a BitmapDrawable, gives "", which never matches a size,
        // so waits keep polling.
        Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        return b == null ? "" : b.getWidth() + "x" + b.getHeight();
    }
}
