package com.fenvetro.manjia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/**
 * The host's part of a phone for the app under Robolectric: it starts the shop server, opens the
 * activities the app starts, closes those it finishes (handing results back), and runs the main
 * thread while the app waits for its servers.
 */
public class Phone {

    private static final long TIMEOUT_MS = 20000;

    public final ShopServer server;
    /** Intents for other apps (dialer, installer, camera): recorded, not opened. */
    public final List<Intent> otherIntents = new ArrayList<>();
    private final List<Screen> screens = new ArrayList<>();

    private static class Screen {
        ActivityController<? extends Activity> controller;
        Intent intent;
        int requestCode;
        Activity opener;
        boolean stopped;
    }

    public Phone() {
        freshProcess();
        try {
            server = ShopServer.start(0);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        System.setProperty("manjia.server", server.getBaseUrl());
    }

    /**
     * Robolectric gives each test a new application but keeps the app's static fields: set them as
     * a newly started process has them.
     */
    private static void freshProcess() {
        try {
            set(com.fenvetro.manjia.ui.SplashActivity.class, null, "gotoTag", "");
            com.fenvetro.manjia.ui.HomeFragment.adList = new ArrayList<>();
            com.fenvetro.manjia.ui.HomeFragment.productListArrayList.clear();
            com.fenvetro.manjia.ui.HomeFragment.splashLoaded = false;
            com.fenvetro.manjia.config.UserInfo.userInfo = null;
            set(com.fenvetro.manjia.config.UserInfo.class, LibraryConst.userInfo, "sp",
                    app().getSharedPreferences("userinfo", 0));
            set(com.fenvetro.manjia.config.ApplicationPreferences.class, null, "sp", null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void set(Class<?> cls, Object object, String name, Object value) throws ReflectiveOperationException {
        java.lang.reflect.Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(object, value);
    }

    /** Without a network (true) the app's requests fail to connect; with false it is back. */
    public void offline(boolean off) {
        System.setProperty("manjia.server", off ? "http://127.0.0.1:1" : server.getBaseUrl());
    }

    /** Ends the app's screens (as when its process ends) and stops the server. */
    public void close() {
        while (!screens.isEmpty()) {
            screens.get(screens.size() - 1).controller.get().finish();
            closeScreen(screens.size() - 1);
        }
        server.stop();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens an activity as the launcher would. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T launch(Class<T> cls) {
        open(new Intent(app(), cls), -1, null);
        return (T) top();
    }

    public Activity top() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).controller.get();
    }

    /** Runs what is due on the main thread, then opens and closes the activities the app asked for. */
    public void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(new Activity()).getNextStartedActivityForResult()) != null) {
            if (next.intent.getComponent() == null) {
                otherIntents.add(next.intent);
            } else {
                open(next.intent, next.requestCode, top());
            }
        }
        shadowOf(app()).clearNextStartedActivities();
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (i < screens.size() && screens.get(i).controller.get().isFinishing()) {
                closeScreen(i);
            }
        }
    }

    /** Steps until the condition holds; fails after the time-out. */
    public void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; top: " + top());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the top activity is of the given class and returns it. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T waitFor(Class<T> cls) {
        waitUntil(cls.getSimpleName(), () -> cls.isInstance(top()));
        return (T) top();
    }

    /** Steps for the given real time. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    private void open(Intent intent, int requestCode, Activity opener) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            int found = screens.size() - 1;
            while (found >= 0 && !screens.get(found).controller.get().getComponentName().equals(intent.getComponent())) {
                found--;
            }
            for (int i = screens.size() - 1; found >= 0 && i >= found; i--) {
                screens.get(i).controller.get().finish();
            }
        }
        Screen below = screens.isEmpty() ? null : screens.get(screens.size() - 1);
        if (below != null) {
            below.controller.pause();
        }
        Screen screen = new Screen();
        screen.intent = intent;
        screen.requestCode = requestCode;
        screen.opener = opener;
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screen.controller = Robolectric.buildActivity(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        screens.add(screen);
        screen.controller.setup();
        if (below != null) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    private void closeScreen(int index) {
        Screen screen = screens.remove(index);
        Activity activity = screen.controller.get();
        boolean wasTop = index == screens.size();
        if (!screen.stopped) {
            screen.controller.pause().stop();
        }
        screen.controller.destroy();
        if (screen.requestCode >= 0 && screen.opener != null && !screen.opener.isFinishing()) {
            ShadowActivity result = shadowOf(activity);
            shadowOf(screen.opener).receiveResult(screen.intent, result.getResultCode(), result.getResultIntent());
        }
        if (wasTop && !screens.isEmpty()) {
            Screen now = screens.get(screens.size() - 1);
            if (!now.controller.get().isFinishing()) {
                now.controller.restart().resume();
                now.stopped = false;
            }
        }
    }

    /** The home key: the app's top screen is paused and stopped. */
    public void home() {
        Screen top = screens.get(screens.size() - 1);
        top.controller.pause().stop();
        top.stopped = true;
        step();
    }

    /** Back from the launcher: the top screen is shown again. */
    public void reopen() {
        Screen top = screens.get(screens.size() - 1);
        top.controller.restart().resume();
        top.stopped = false;
        step();
    }

    /** Logs in on the login screen as a user would and returns the main screen it opens. */
    public com.fenvetro.manjia.ui.MainActivity loginAs(String login, String password) {
        launch(com.fenvetro.manjia.ui.LoginActivity.class);
        type(R.id.et_user_id, login);
        type(R.id.et_password, password);
        click(R.id.btn_login);
        return waitFor(com.fenvetro.manjia.ui.MainActivity.class);
    }

    /** Types text into an input of the top activity. */
    public void type(int id, String text) {
        ((android.widget.EditText) top().findViewById(id)).setText(text);
    }

    /** Clicks a view of the top activity by id. */
    public void click(int id) {
        View view = top().findViewById(id);
        if (view == null) {
            fail("no view " + id + " in " + top());
        }
        view.performClick();
        step();
    }

    /**
     * Drags a finger across a view (view coordinates, from its centre by dx, dy), as a pull or a
     * swipe: ACTION_DOWN, ten ACTION_MOVEs and ACTION_UP dispatched to the view.
     */
    public void drag(View view, float dx, float dy) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long time = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + i * 10,
                    android.view.MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 110, android.view.MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        step();
    }

    /** The texts the top activity shows, in layout order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(top().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
