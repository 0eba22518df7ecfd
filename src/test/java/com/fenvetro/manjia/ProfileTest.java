package com.fenvetro.manjia;

import android.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetro.manjia.ui.SecondActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.close();
    }

    @Test
    public void probe() {
        phone.loginAs("test", "123456");
        phone.click(R.id.rl_tab_bar_item4);
        System.out.println("PROBE texts " + phone.texts());
        System.out.println("PROBE graphics " + org.robolectric.config.ConfigurationRegistry.get(org.robolectric.annotation.GraphicsMode.Mode.class));
        phone.click(R.id.iv_setting);
        phone.waitFor(SecondActivity.class);
        phone.waitUntil("sex", () -> ((TextView) phone.top().findViewById(R.id.tv_sex)).getText().length() > 0);
        phone.run(1000);
        System.out.println("PROBE texts " + phone.texts());
        java.io.File f = new java.io.File(Phone.app().getCacheDir(), "pick.jpg");
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        bm.eraseColor(0xffff0000);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            bm.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        } catch (java.io.IOException e) { throw new AssertionError(e); }
        System.out.println("PROBE file " + f.length());
        phone.click(R.id.rl_head);
        android.app.Activity pic = phone.waitFor(com.fenvetro.manjia.component.SelectPicActivity.class);
        phone.click(R.id.btn_pick_photo);
        System.out.println("PROBE other " + phone.otherIntents);
        org.robolectric.Shadows.shadowOf(pic).receiveResult(phone.otherIntents.get(0), android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(f)));
        phone.waitFor(SecondActivity.class);
        phone.waitUntil("upload", () -> phone.server.getState().uploads.containsKey("uploads/head_pic/1.jpg"));
        phone.run(1000);
        System.out.println("PROBE up " + phone.server.getState().uploads.get("uploads/head_pic/1.jpg").length);
        ImageView iv = (ImageView) phone.top().findViewById(R.id.head_pic);
        System.out.println("PROBE head " + iv.getDrawable());
        if (iv.getDrawable() instanceof android.graphics.drawable.BitmapDrawable) {
            android.graphics.Bitmap b = ((android.graphics.drawable.BitmapDrawable) iv.getDrawable()).getBitmap();
            System.out.println("PROBE head " + b.getWidth() + "x" + b.getHeight() + " " + Integer.toHexString(b.getPixel(1, 1)));
        }
    }
}
