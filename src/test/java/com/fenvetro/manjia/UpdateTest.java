/*
 * Sets the version and force flag in the shop server's config, then launches the splash screen or
 * opens system settings and answers the update dialog that appears. updateDialog waits for the
 * dialog fragment under a given tag and returns its window's root view, so buttons and texts
 * inside it can be found by id. Outcomes are checked through the recorded outside intents, the
 * latest dialog and toast, and the top activity.
 */
package com.fenvetro.manjia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenvetro.manjia.ui.LoginActivity;
import com.fenvetro.manjia.ui.SecondActivity;
import com.fenvetro.manjia.ui.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** J02: updating the app when the server names another version. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.close();
    }

    /**
     * The config is changed under the lock on the server state; in these tests force is "1" for a
     * forced update and "0" otherwise.
     */
    private void serverVersion(String version, String force) {
        synchronized (phone.server.getState()) {
            phone.server.getState().config.version = version;
            phone.server.getState().config.force_update_flg = force;
        }
    }

    /** Waits for the update dialog (shown under the tag) on the top screen. */
    private View updateDialog(String tag) {
        // The top activity may be null while screens change, so both checks sit inside the polled
        // condition.
        phone.waitUntil("the update dialog", () -> phone.top() != null
                && phone.top().getFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment dialog = (DialogFragment) phone.top().getFragmentManager().findFragmentByTag(tag);
        // The dialog's views live in its own window, so they are searched from that window's decor
        // view.
        return dialog.getDialog().getWindow().getDecorView();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void newVersionAtStartDownloadsThePackageForTheInstaller() throws Exception {
        serverVersion("2.0", "0");
        phone.launch(SplashActivity.class);
        View dialog = updateDialog("update");
        assertEquals("版本更新", text(dialog, R.id.tv_title));
        assertEquals(phone.server.getState().config.update_info, text(dialog, R.id.tv_message));
        assertEquals("2.0", text(dialog, R.id.tv_message2));
        // The right button accepts, and a progress dialog is expected at once while the package
        // downloads.
        dialog.findViewById(R.id.tv_right).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        phone.waitUntil("the installer", () -> !phone.otherIntents.isEmpty());
        Intent install = phone.otherIntents.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file named in the installer intent's data must match the packaged app.apk byte for
        // byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/static/app.apk")),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        // The progress dialog is closed once the download has been handed to the installer.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cancellingQuitsWhenForcedAndOtherwiseGoesOn() {
        serverVersion("2.0", "1");
        phone.launch(SplashActivity.class);
        // With force "1" the left button quits the app, and after the step no activity is left on
        // top.
        updateDialog("update").findViewById(R.id.tv_left).performClick();
        phone.step();
        assertNull(phone.top());

        serverVersion("2.0", "0");
        phone.launch(SplashActivity.class);
        // With force "0" the same button lets the start go on to login, and no installer intent is
        // sent.
        updateDialog("update").findViewById(R.id.tv_left).performClick();
        phone.waitFor(LoginActivity.class);
        assertTrue(phone.otherIntents.isEmpty());
    }

    @Test
    public void settingsCheckSaysNewestOrOffersTheUpdate() {
        phone.loginAs("test", "123456");
        phone.click(R.id.rl_tab_bar_item4);
        phone.click(R.id.rl_system_setting);
        SecondActivity settings = phone.waitFor(SecondActivity.class);
        assertEquals("系统设置", ((TextView) settings.findViewById(R.id.tv_page_title)).getText().toString());
        // The new-version marker stays hidden while the server names the app's own version.
        assertFalse(settings.findViewById(R.id.tv_hasnew).isShown());
        phone.click(R.id.rl_update);
        phone.waitUntil("the answer", () -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // The check found nothing newer, so no dialog sits under the empty tag the settings page
        // uses.
        assertNull(settings.getFragmentManager().findFragmentByTag(""));

        // a version published while the app runs is found by the check
        serverVersion("2.0", "0");
        // The earlier toast is cleared, so the null check below proves that this check gave no
        // toast at all.
        ShadowToast.reset();
        phone.click(R.id.rl_update);
        // From settings, the update dialog is tagged with the empty string rather than update, and
        // it names the new version.
        assertEquals("2.0", text(updateDialog(""), R.id.tv_message2));
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
