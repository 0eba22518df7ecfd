/*
 * Hosts the main tabbed screen after login, swapping one fragment per tab into R.id.content and
 * setting the title to match. While the activity lives it keeps the chat service bound with the
 * stored user name and password, and it refreshes the unread count whenever an UNREAD_MESSAGE
 * broadcast arrives. onCreate binds and registers, and onDestroy unbinds and unregisters in the
 * reverse order. The starting tab comes from the launching intent. A one-shot preference flag
 * checked in onStart can force the "me" tab.
 */
package com.fenvetro.manjia.ui;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;

import com.fenvetro.manjia.BaseActivity;
import com.fenvetro.manjia.FragmentFactory;
import com.fenvetro.manjia.LibraryConst;
import com.fenvetro.manjia.OnPageChangeListener;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.chat.ChatReceiver;
import com.fenvetro.manjia.component.TabBarView;
import com.fenvetro.manjia.component.TabBarViewClickListener;
import com.fenvetro.manjia.config.ApplicationPreferences;
import com.fenvetro.manjia.dao.CustomerServiceDao;
import com.fenvetro.manjia.util.ApplicationUtils;
import com.fenvetro.manjia.util.StringUtils;
import com.fenvetro.manjia.xmpp.ChatService;

public class MainActivity extends BaseActivity implements OnPageChangeListener, TabBarViewClickListener {

	private TabBarView mTabBar;

	/**
	 * Starts at -1, which matches no tab id, so the first onTabBarClicked always loads a fragment.
	 */
	private int mIndex = -1;

	@Override
	protected int getLayoutId() {
		return R.layout.activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The chat thread is set up for the user before the service is bound.
		CustomerServiceDao.initChatThread(getUserName());
		startChatService();
		registerReceiver(mReceiver, new IntentFilter(LibraryConst.UNREAD_MESSAGE));
	}

	private void startChatService() {
		Intent intentService = new Intent(this, ChatService.class);
		Bundle bundle = new Bundle();
		bundle.putString(ChatService.USER_PARAM, getUserName());
		bundle.putString(ChatService.PASS_PARAM, getPassWord());
		intentService.putExtras(bundle);
		// BIND_AUTO_CREATE starts the service if needed. The flag set next lets stopChatService
		// unbind only after a bind was issued.
		bindService(intentService, serviceConnection, Context.BIND_AUTO_CREATE);
		service_running = true;
	}

	@Override
	protected void onCreateDone() {
		int index = LibraryConst.HOME_TAB_ID;

		Intent intent = getIntent();

		if (intent != null) {
			// Falls back to HOME_TAB_ID when the extra is absent.
			index = intent.getIntExtra(LibraryConst.KEY_TAB_ID, index);
		}

		getTabBar().setSelectedIndex(index);

		onTabBarClicked(index);

	}
	
	@Override                 
	protected void onStart() {
		super.onStart();
		String flg = ApplicationPreferences.getString("key_back_to_user_center");
		
		// The flag must be exactly "true". Once acted on, it is cleared so later onStart calls
		// leave the chosen tab alone.
		if (!StringUtils.isBlank(flg) && "true".equals(flg))
		{
			getTabBar();
			mTabBar.setSelectedIndex(LibraryConst.ME_TAB_ID);
			onTabBarClicked(LibraryConst.ME_TAB_ID);	
			ApplicationPreferences.putString("key_back_to_user_center", "");		
		}
	}

	/**
	 * Created lazily on first use and reused; onStart calls it only to make sure mTabBar is
	 * non-null.
	 */
	protected TabBarView getTabBar() {
		if (mTabBar == null) {
			mTabBar = new TabBarView(this, this);
		}
		return mTabBar;
	}

	/**
	 * 顶部标题文字
	 * 
	 * @param index
	 */
	private void setTitleWithIndex(int index) {

		switch (index) {
		case LibraryConst.HOME_TAB_ID:
			setTileText(getString(R.string.title_home));
			break;
		case LibraryConst.PRODUCT_TAB_ID:
			setTileText(getString(R.string.title_product));
			break;
		case LibraryConst.STUDY_TAB_ID:
			setTileText(getString(R.string.title_study));
			break;
		case LibraryConst.ME_TAB_ID:
			setTileText(getString(R.string.title_me));
			break;
		default:
			break;
		}
	}

	@Override
	public void onTabBarClicked(int index) {
		// Reselecting the current tab does nothing, so its fragment is not rebuilt.
		if (mIndex != index) {
			Fragment fragment = FragmentFactory.getHomeFragment(index);
			gotoSubFragment(fragment, R.id.content);
			setTitleWithIndex(index);

			mIndex = index;
		}
	}

	@Override
	protected void onClickEvent(int viewId) {
		showMessageTip("没有实现这个button的点击事件");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			ApplicationUtils.exitAfterPressingTwice();
			handled = true;
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	/**
	 * @see com.fenvetro.manjia.OnPageChangeListener
	 * #onPageChange(int, java.lang.String)
	 */
	@Override
	public void onPageChange(int pageId, String pageTitle) {
		Log.d("MainActivity", "onPageChange(" + pageId + " , " + pageTitle + ")");
	}

	/**
	 * @see com.fenvetro.manjia.OnPageChangeListener
	 * #onPageChange(int, java.lang.String, android.os.Bundle)
	 */
	@Override
	public void onPageChange(int pageId, String pageTitle, Bundle bundle) {
		Log.d("MainActivity", "onPageChange(" + pageId + " , " + pageTitle + ")");
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every broadcast re-counts unread messages for the logged-in jid.
			ChatReceiver.updateUnreadCount(MainActivity.this, LibraryConst.userInfo.getJid());
		}
	};

	@Override
	protected void onDestroy() {
		// Unbinds before unregistering the receiver and before the base teardown.
		stopChatService();
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void stopChatService() {
		if (service_running) {
			unbindService(serviceConnection);
		}
	}

	private boolean service_running = false;
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is assumed to be ChatService's own ChatBinder, which works only for a
			// local bound service.
			ChatService.ChatBinder chatBinder = (ChatService.ChatBinder) service;
			chatBinder.initChatManager();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};
}
