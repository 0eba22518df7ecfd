/*
 * A base splash screen whose subclasses supply the layout, a loading step and the navigation step.
 * Once created it goes full screen, starts loading, and calls gotoLogIn after 2000 ms. Any
 * gotoActivity from this screen also finishes it, so pressing back cannot return to the splash.
 */
package com.fenvetro.manjia.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.fenvetro.manjia.BaseActivity;

/**
 * 启动画面：显示后开始加载，稍后进入登录判断；跳转后关闭本画面.
 */
public abstract class AbstractInitScreen extends BaseActivity {

	// 启动画面显示时间（毫秒）
	private static final int SPLASH_TIME = 2000;

	protected abstract int getSplashViewResId();

	protected abstract void loadStart();

	protected abstract void gotoLogIn();

	@Override
	protected int getLayoutId() {
		return getSplashViewResId();
	}

	@Override
	protected void onCreateDone() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		loadStart();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				gotoLogIn();
			}
		}, SPLASH_TIME);
	}

	@Override
	protected void onClickEvent(int viewId) {
	}

	@Override
	public void gotoActivity(Class<?> cls, Bundle bundle) {
		// After the first navigation finish() has run, so a second one, e.g. from both loading and
		// the timer, is skipped.
		if (!isFinishing()) {
			super.gotoActivity(cls, bundle);
			finish();
		}
	}
}
