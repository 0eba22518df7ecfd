/*
 * Provides the base screen for the app: each subclass supplies a layout id, a create hook and a
 * click handler, and gets a title bar, navigation helpers, a shared progress dialog and request
 * sending. onCreate inflates the layout, wires the optional back button and then calls
 * onCreateDone. While the screen is resumed it listens for the re-login broadcasts. When one
 * arrives it shows a dialog that cannot be cancelled and whose only button leads to gotoLogin.
 * Back handling goes through onBackPressed, which either calls a page-supplied listener or pops
 * the fragment back stack and restores the title stored in the popped entry's name.
 */
package com.fenvetro.manjia;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvetro.manjia.net.BaseResponseListener;
import com.fenvetro.manjia.net.RequestDto;
import com.fenvetro.manjia.ui.AlertDialogFragment;
import com.fenvetro.manjia.ui.LoginActivity;
import com.fenvetro.manjia.ui.SecondActivity;
import com.fenvetro.manjia.util.ApplicationUtils;
import com.fenvetro.manjia.util.MessageUtils;
import com.fenvetro.manjia.util.RequestUtils;
import com.fenvetro.manjia.xmpp.ChatService;
import com.fenvetro.manjia.xmpp.XMPPConnectionManager;

/**
 * 画面的基类：布局、标题栏、页面跳转、网络请求.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener, LibraryConst {

	/**
	 * Created lazily on first showProgressDialog and reused afterwards, so showProgressDialog and
	 * hideProgressDialog always work on the same dialog.
	 */
	private ProgressDialog mProgressDialog;

	// 标题栏返回按钮的处理；为null时返回上一页
	private View.OnClickListener mBackListener;

	/**
	 * Passed to setContentView in onCreate, so it must name a layout that exists.
	 */
	protected abstract int getLayoutId();

	/**
	 * Called at the end of onCreate, after the layout is set and the back button is wired, so
	 * subclasses can safely look up views here.
	 */
	protected abstract void onCreateDone();

	/**
	 * Receives the id of any view whose click listener is this activity.
	 */
	protected abstract void onClickEvent(int viewId);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		// A layout may leave out tv_back; in that case no back handler is attached.
		View back = findViewById(R.id.tv_back);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Goes through onBackPressed rather than goBack, so a listener set with
					// setBackOnClickListener also overrides the title-bar button.
					onBackPressed();
				}
			});
		}
		onCreateDone();
	}

	/**
	 * Registering in onResume and unregistering in onPause means only the screen in the foreground
	 * reacts to a re-login broadcast.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Action names get the package prefix from makeAction, so they match the ordered broadcast
		// that BaseApplication.setConfilt sends.
		IntentFilter filter = new IntentFilter(BaseApplication.getInstance().makeAction(ChatService.CONFILT_MESSAGE));
		filter.addAction(BaseApplication.getInstance().makeAction(ChatService.ACCOUNT_INVALID_MESSAGE));
		// Ordered broadcasts reach higher-priority receivers first, and this receiver aborts the
		// broadcast in onReceive.
		filter.setPriority(ChatService.CONFILT_MESSAGE_UI_PRIORITY);
		registerReceiver(mReLoginReceiver, filter);
	}

	@Override
	protected void onPause() {
		// Must pair with the registration in onResume; without it a receiver stays registered
		// after the screen leaves the foreground.
		unregisterReceiver(mReLoginReceiver);
		super.onPause();
	}

	/**
	 * 帐号在别处登录或帐号无效时，提示后重新登录.
	 */
	private BroadcastReceiver mReLoginReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Stops the ordered broadcast here, so lower-priority receivers of the same broadcast
			// do not also handle it.
			abortBroadcast();
			// When no tip extra is present, the default conflict text is shown instead.
			String tip = intent.getStringExtra(ChatService.ACCOUNT_INVALID_MESSAGETIP);
			AlertDialogFragment dialog = new AlertDialogFragment();
			// The dialog cannot be cancelled, so the only way out is the confirm button, which
			// runs gotoLogin.
			dialog.setTitle(ChatService.CONFILT_MESSAGE_TITLE)
					.setMessage(null == tip ? ChatService.CONFILT_MESSAGE_CONTENT : tip)
					.setMessage2(intent.getStringExtra(ChatService.ACCOUNT_INVALID_TELNO))
					.setOnButtonClickListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							gotoLogin();
						}
					}).setCanCancel(false);
			dialog.setButtons(getString(R.string.confirm));
			dialog.show(getFragmentManager(), "relogin");
		}
	};

	@Override
	public void onClick(View v) {
		onClickEvent(v.getId());
	}

	/**
	 * The custom listener is given the tv_back view, which is null when the layout has none.
	 */
	@Override
	public void onBackPressed() {
		if (null != mBackListener) {
			mBackListener.onClick(findViewById(R.id.tv_back));
		} else {
			goBack();
		}
	}

	/**
	 * 返回上一页：页面栈为空时关闭画面.
	 */
	public void goBack() {
		// Pops one fragment page if the back stack has entries; otherwise it closes the screen.
		FragmentManager fm = getFragmentManager();
		int count = fm.getBackStackEntryCount();
		if (count > 0) {
			// The name of the entry about to be popped becomes the title afterwards, so whoever
			// pushes a page must store the title of the page underneath as the entry name. For
			// example, with count 2 the name at index 1 is read and then shown.
			String title = fm.getBackStackEntryAt(count - 1).getName();
			// Any custom back listener belonged to the page being popped, so it is dropped before
			// returning to the previous page.
			mBackListener = null;
			fm.popBackStackImmediate();
			setTileText(title);
		} else {
			finish();
		}
	}

	/**
	 * A null bundle just starts the activity with no extras.
	 */
	public void gotoActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (null != bundle) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	public void gotoSecondActivity(int pageId, String title) {
		gotoSecondActivity(pageId, title, null);
	}

	public void gotoSecondActivity(int pageId, String title, Bundle args) {
		// A caller-supplied bundle is modified in place: the page id and title are written into
		// it.
		Bundle extras = null == args ? new Bundle() : args;
		extras.putInt(PAGE_ID_PARAM, pageId);
		extras.putString(PAGE_TITLE_PARAM, title);
		gotoActivity(SecondActivity.class, extras);
	}

	/**
	 * 清除用户信息，退出聊天，回到登录画面.
	 */
	public void gotoLogin() {
		userInfo.clear();
		XMPPConnectionManager.getInstance().logout();
		ApplicationUtils.finishAllActivities();
		startActivity(new Intent(this, LoginActivity.class));
	}

	public void showProgressDialog() {
		if (null == mProgressDialog) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("正在加载…");
		}
		// A dialog window cannot be shown for an activity that is finishing, so the dialog is only
		// shown while the activity is alive.
		if (!isFinishing()) {
			mProgressDialog.show();
		}
	}

	public void hideProgressDialog() {
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Shows the progress dialog before sending; nothing here hides it again, so hiding it is up to
	 * the caller through hideProgressDialog.
	 */
	public void sendRequest(String url, RequestDto dto, BaseResponseListener<String> listener) {
		showProgressDialog();
		RequestUtils.sendRequest(url, dto, listener);
	}

	public void showMessageTip(String message) {
		MessageUtils.showMessageTip(message);
	}

	public void showMessageTip(int resId, Object... args) {
		MessageUtils.showMessageTip(resId, args);
	}

	/**
	 * 聊天服务器的用户名（jid）.
	 */
	protected String getUserName() {
		// Returns an empty string when nothing has been stored yet.
		return getSharedPreferences(USER_INFO, MODE_PRIVATE).getString(USER_PARAM, "");
	}

	/**
	 * 聊天服务器的密码.
	 */
	protected String getPassWord() {
		return getSharedPreferences(USER_INFO, MODE_PRIVATE).getString(PASS_PARAM, "");
	}

	/**
	 * The transaction is not added to the back stack, so goBack will not return to the replaced
	 * page.
	 */
	protected void gotoSubFragment(Fragment fragment, int containerViewId) {
		getFragmentManager().beginTransaction().replace(containerViewId, fragment).commit();
	}

	/**
	 * Requires the layout to contain a TextView with id tv_page_title; otherwise this fails at run
	 * time.
	 */
	protected void setTileText(String title) {
		((TextView) findViewById(R.id.tv_page_title)).setText(title);
	}

	public void setBackVisible(boolean visible) {
		// Requires tv_back in the layout.
		findViewById(R.id.tv_back).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setBackOnClickListener(View.OnClickListener listener) {
		mBackListener = listener;
	}

	public void setCarVisible(boolean visible) {
		// Hiding the car icon also hides its count, but showing it leaves the count as it was.
		findViewById(R.id.iv_car).setVisibility(visible ? View.VISIBLE : View.GONE);
		if (!visible) {
			findViewById(R.id.tv_car_count).setVisibility(View.GONE);
		}
	}
}
