/*
 * Provides the base for pages shown inside a BaseActivity. Subclasses supply a layout, a hook that
 * runs once the view is inflated, and a click handler keyed by view id. Most navigation, progress
 * and title-bar calls are passed on to the host activity, which must be a BaseActivity. Switching
 * pages in place also needs the host to implement OnPageChangeListener. The helpers cover input
 * checks, the region picker popup, confirm dialogs and in-page web views.
 */
package com.fenvetro.manjia;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.fenvetro.manjia.component.CacheWebView;
import com.fenvetro.manjia.net.BaseResponseListener;
import com.fenvetro.manjia.net.RequestDto;
import com.fenvetro.manjia.requestdto.UploadFileRequestDto;
import com.fenvetro.manjia.ui.SecondActivity;
import com.fenvetro.manjia.util.ApplicationUtils;
import com.fenvetro.manjia.util.MessageUtils;
import com.fenvetro.manjia.util.ProvinceCityRegionUtils;
import com.fenvetro.manjia.util.RequestUtils;
import com.fenvetro.manjia.util.StringUtils;
import com.fenvetro.manjia.util.UpdateManager;

/**
 * 页面（Fragment）的基类，页面放在BaseActivity中.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, LibraryConst {

	// 省市区选择窗口
	protected PopupWindow popupWindow;

	/**
	 * Inflated in onCreateView without being attached to the container.
	 */
	protected abstract int getLayoutId();

	/**
	 * Runs right after inflation, before the view is returned, so subclasses bind views and
	 * listeners here.
	 */
	protected abstract void onCreateViewDone(View view);

	/**
	 * 页面说明.
	 */
	public abstract String initContent();

	/**
	 * Reached through onClick for any view registered with setOnClickListener(View, int).
	 */
	protected abstract void onClickEvent(int viewId);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), container, false);
		onCreateViewDone(view);
		return view;
	}

	@Override
	public void onClick(View v) {
		onClickEvent(v.getId());
	}

	/**
	 * The cast fails with ClassCastException if the host is not a BaseActivity. getActivity() is
	 * null while the fragment is detached.
	 */
	private BaseActivity getBaseActivity() {
		return (BaseActivity) getActivity();
	}

	public void sendRequest(String url, RequestDto dto, BaseResponseListener<String> listener) {
		getBaseActivity().sendRequest(url, dto, listener);
	}

	/**
	 * The upload variant shows the host's progress dialog itself, then sends the form data and the
	 * files together.
	 */
	public void sendRequest(String url, RequestDto dto, UploadFileRequestDto files, BaseResponseListener<String> listener) {
		getBaseActivity().showProgressDialog();
		RequestUtils.sendRequest(url, dto, files, listener);
	}

	public void showMessageTip(String message) {
		MessageUtils.showMessageTip(message);
	}

	public void showMessageTip(int resId, Object... args) {
		MessageUtils.showMessageTip(resId, args);
	}

	/**
	 * 输入为空时提示（E001）并把焦点移到该输入框.
	 */
	protected boolean blank(EditText et, String name) {
		// Returns false and does nothing else when the field has text; when it is blank it shows
		// the message and focuses the field, so callers can stop on a true result.
		if (!StringUtils.isBlank(et.getText().toString())) {
			return false;
		}
		showMessageTip(R.string.E001, name);
		et.requestFocus();
		return true;
	}

	/**
	 * 帐号在别处登录（或登录失效）时，提示后重新登录.
	 */
	protected void checkRepeatLogin(String msgno) {
		// The constant is compared first, so a null msgno simply does nothing.
		if (REPEAT_LOGIN_MSG_NO.equals(msgno)) {
			showMessageTip(R.string.I008);
			getBaseActivity().gotoLogin();
		}
	}

	public void gotoActivity(Class<?> cls, Bundle bundle) {
		getBaseActivity().gotoActivity(cls, bundle);
	}

	public void gotoSecondActivity(int pageId, String title) {
		getBaseActivity().gotoSecondActivity(pageId, title);
	}

	public void gotoSecondActivity(int pageId, String title, Bundle args) {
		getBaseActivity().gotoSecondActivity(pageId, title, args);
	}

	public void gotoSecondActivityForResult(int pageId, String title) {
		gotoSecondActivityForResult(pageId, title, null);
	}

	/**
	 * 结果返回到本页面的onActivityResult，requestCode为pageId.
	 */
	public void gotoSecondActivityForResult(int pageId, String title, Bundle args) {
		// Unlike BaseActivity.gotoSecondActivity, the args bundle is copied into the intent rather
		// than modified. The page id and title are put after it, so they override the same keys in
		// args.
		Intent intent = new Intent(getActivity(), SecondActivity.class);
		if (null != args) {
			intent.putExtras(args);
		}
		intent.putExtra(PAGE_ID_PARAM, pageId);
		intent.putExtra(PAGE_TITLE_PARAM, title);
		// pageId doubles as the request code, so onActivityResult can tell which page returned.
		startActivityForResult(intent, pageId);
	}

	public void switchFragment(int pageId, String title) {
		switchFragment(pageId, title, null);
	}

	/**
	 * 在同一画面中换成pageId的页面，args为新页面的参数.
	 */
	public void switchFragment(int pageId, String title, Bundle args) {
		((OnPageChangeListener) getActivity()).onPageChange(pageId, title, args);
	}

	/**
	 * Delegates to the host, so it pops the host's fragment back stack or closes the screen.
	 */
	public void goBack() {
		getBaseActivity().goBack();
	}

	public void setBackVisible(boolean visible) {
		getBaseActivity().setBackVisible(visible);
	}

	public void setBackOnClickListener(View.OnClickListener listener) {
		getBaseActivity().setBackOnClickListener(listener);
	}

	public void setCarVisible(boolean visible) {
		getBaseActivity().setCarVisible(visible);
	}

	protected View findViewById(View parent, int id) {
		return parent.findViewById(id);
	}

	protected void setOnClickListener(View parent, int id) {
		// Registers this fragment as the listener, so clicks arrive in onClickEvent with the view
		// id.
		parent.findViewById(id).setOnClickListener(this);
	}

	/**
	 * 点击所在地区时不弹出键盘，而是打开省市区选择窗口.
	 */
	protected void setRegionListener(final EditText etRegion, final EditText etOthers, final View mainLayout,
			final ProvinceCityRegionUtils util) {
		// TYPE_NULL keeps the soft keyboard from opening for the region field.
		etRegion.setInputType(InputType.TYPE_NULL);
		// Both a focus listener and a click listener are needed: the first tap gives the field
		// focus, and later taps on the already focused field only fire click. Both may fire on one
		// tap, and the isShowing check in showRegionWindow keeps the popup from opening twice.
		etRegion.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showRegionWindow(etRegion, etOthers, mainLayout, util);
				}
			}
		});
		etRegion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRegionWindow(etRegion, etOthers, mainLayout, util);
			}
		});
	}

	private void showRegionWindow(EditText etRegion, EditText etOthers, View mainLayout, ProvinceCityRegionUtils util) {
		// The keyboard is hidden before the check, so it closes even when the popup is already
		// open.
		ApplicationUtils.hideSoftInput(getActivity(), etRegion);
		if (null != popupWindow && popupWindow.isShowing()) {
			return;
		}
		Point screenSize = new Point();
		// The screen size is handed to the util so it can size the popup.
		getActivity().getWindowManager().getDefaultDisplay().getSize(screenSize);
		popupWindow = util.makePopupWindow(getActivity(), etRegion, etOthers, screenSize);
		popupWindow.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 确认对话框：右边为确定，左边为取消.
	 */
	protected void showDefaultChoiceMessageDialog(String title, String message, DialogInterface.OnClickListener listener) {
		new UpdateManager(getActivity(), null, null).showChoiceMessageDialog(title, message, null, listener);
	}

	/**
	 * 在页面内打开网页，链接也在本页面打开.
	 */
	protected void webLoadUrl(CacheWebView webView, String url) {
		// Returning true after loading the URL in the same view keeps followed links inside this
		// page.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(url);
	}

	/**
	 * 允许在主线程访问网络（取得图片）.
	 */
	protected void delNetworkOnMainThreadException() {
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
	}
}
