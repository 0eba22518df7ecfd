package com.fenvetro.manjia;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start (mvn -Pstart test): the app runs from the manifest's launcher as on a phone,
 * against the shop server, until it settles; then the activity it ends on is printed with its
 * texts and a screenshot is saved as target/start.png. With -Dstart.login=user:password the
 * runner types them into the login screen and presses the button, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Phone phone = new Phone();
        System.out.println("shop server: " + phone.server.getBaseUrl());
        Intent launcher = Phone.app().getPackageManager().getLaunchIntentForPackage(Phone.app().getPackageName());
        assertNotNull("no launcher activity", launcher);
        phone.launch(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class));
        phone.waitUntil("the splash to end", () -> !(phone.top() instanceof com.fenvetro.manjia.ui.SplashActivity));

        String login = System.getProperty("start.login", "");
        if (!login.isEmpty() && phone.top() instanceof com.fenvetro.manjia.ui.LoginActivity) {
            ((EditText) phone.top().findViewById(R.id.et_user_id)).setText(login.substring(0, login.indexOf(':')));
            ((EditText) phone.top().findViewById(R.id.et_password)).setText(login.substring(login.indexOf(':') + 1));
            phone.click(R.id.btn_login);
            phone.waitUntil("the login answer", () -> !(phone.top() instanceof com.fenvetro.manjia.ui.LoginActivity));
        }
        phone.run(3000);

        Activity activity = phone.top();
        System.out.println("activity: " + activity.getClass().getName());
        for (String text : phone.texts()) {
            System.out.println("  " + text);
        }
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        String screenshot = System.getProperty("start.screenshot", "start.png");
        try (FileOutputStream out = new FileOutputStream(screenshot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + screenshot);
        phone.close();
    }
}
