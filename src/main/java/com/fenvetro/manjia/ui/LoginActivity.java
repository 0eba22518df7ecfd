/*
 * Shows the sign-in screen: it checks for a newer app version, then validates the typed account
 * and password, and posts them with this device's type and push token. On success the returned
 * user data is stored in LibraryConst.userInfo, the chat credentials are written to private
 * SharedPreferences, and MainActivity is opened in place of this screen. The version check runs
 * when the screen is built and saves the server's version details in ApplicationPreferences.
 * forceUpdate later reads those details back, so it must run after they are saved.
 */
package com.fenvetro.manjia.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvetro.manjia.BaseActivity;
import com.fenvetro.manjia.BaseApplication;
import com.fenvetro.manjia.LibraryConst;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.chat.ChatReceiver;
import com.fenvetro.manjia.config.ApplicationPreferences;
import com.fenvetro.manjia.model.BaseModel;
import com.fenvetro.manjia.net.BaseResponseListener;
import com.fenvetro.manjia.requestdto.GetNewSoftVersionRequestDto;
import com.fenvetro.manjia.requestdto.LoginRequestDto;
import com.fenvetro.manjia.responsedto.GetNewSoftVersionResponseDto;
import com.fenvetro.manjia.responsedto.LoginResponseDto;
import com.fenvetro.manjia.util.ApplicationUtils;
import com.fenvetro.manjia.util.GsonUtils;
import com.fenvetro.manjia.util.RequestUtils;
import com.fenvetro.manjia.util.StringUtils;
import com.fenvetro.manjia.util.TokenUtils;
import com.fenvetro.manjia.util.UpdateManager;

public class LoginActivity extends BaseActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_login;
	}

	/**
	 * Bound in onCreateDone; et_user_id also serves as the busy indicator while a login request is
	 * pending.
	 */
	private Button btn_login;
	private EditText et_user_id;
	private EditText et_password;
	private TextView tv_quickLogin;

	@Override
	protected void onCreateDone() {
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		et_user_id = (EditText) findViewById(R.id.et_user_id);
		et_password = (EditText) findViewById(R.id.et_password);
		tv_quickLogin = (TextView) findViewById(R.id.tv_quick_login);
		tv_quickLogin.setOnClickListener(this);
		View tv_register = findViewById(R.id.tv_register);
		View tv_forget = findViewById(R.id.tv_forget_password);
		tv_register.setOnClickListener(this);
		tv_forget.setOnClickListener(this);

		// The version request starts as soon as the views exist, before any login, so the update
		// dialog can appear over this screen.
		loadingPage();
		// An empty id is passed here, whereas MainActivity passes the logged-in jid.
		ChatReceiver.updateUnreadCount(this, "");
	}

	@Override
	protected void onClickEvent(int viewId) {
		switch (viewId) {
		case R.id.btn_login:
			login();
			break;
		case R.id.tv_quick_login:
			gotoActivity(QuickLoginActivity.class, new Bundle());
			break;
		case R.id.tv_register:		
			// The first argument picks which flow the second screen runs: 0 for registration, 1
			// for password recovery below.
			gotoSecondActivity(0, "注册新账号");
			break;
		case R.id.tv_forget_password:
			gotoSecondActivity(1, "找回密码");
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is always consumed here; whether the app exits is left to
			// exitAfterPressingTwice.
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
	 * 登录动作
	 */
	private void login() {
		// Nothing is sent unless both fields are non-blank; validLogin has already shown the
		// message and moved focus.
		if (validLogin()) {
			LoginRequestDto loginRequestDto = new LoginRequestDto();
			loginRequestDto.setLoginId(et_user_id.getText().toString());
			loginRequestDto.setPassword(et_password.getText().toString());
			loginRequestDto.setDeviceType(DEVICE_TYPE_ANDROID);
			loginRequestDto.setDeviceToken(TokenUtils.getDeviceToken());

			// Disabling the id field marks a request in flight; onAfterResponse turns it back on.
			et_user_id.setEnabled(false);
			sendRequest("https://www.shop.example/api_app/user/login/userlogin", loginRequestDto,
					new BaseResponseListener<String>(this,false) {
						@Override
						protected void processSuccess(String responseText) {

							BaseModel<LoginResponseDto> baseModel = GsonUtils.fromJson(responseText,
									new TypeToken<BaseModel<LoginResponseDto>>() {
									}.getType());
							LoginResponseDto responseDto = baseModel.getData();
							LibraryConst.userInfo.saveResponseDto(responseDto);

							// The server's jid and of_password are saved, not the typed login id
							// and password; MainActivity later passes stored credentials to the
							// chat service.
							saveLoginInfo(responseDto.getJid(), responseDto.getOf_password());

							gotoActivity(MainActivity.class, null);
							// Finishing here keeps back navigation from MainActivity from
							// returning to the login form.
							ApplicationUtils.finish(LoginActivity.this);
						}
						
						@Override
						public void onAfterResponse() {
							et_user_id.setEnabled(true);
						}
					});
		}
	}

	/**
	 * Checks fields in order, so only the first blank one is reported: with both empty, only the
	 * account message shows and focus goes to et_user_id.
	 */
	private boolean validLogin() {
		boolean valid = false;
		String loginId = et_user_id.getText().toString();
		if (StringUtils.isBlank(loginId)) {
			showMessageTip(R.string.E001, "账号");
			et_user_id.requestFocus();
		} else {
			String password = et_password.getText().toString();
			if (StringUtils.isBlank(password)) {
				showMessageTip(R.string.E001, "密码");
				et_password.requestFocus();
			} else {
				valid = true;
			}
		}
		return valid;
	}

	private void saveLoginInfo(String username, String password) {
		Log.d("LogIn", "username=" + username);
		// Each value is written through its own edit and apply, then the application-wide
		// setConfilt flag is reset to false.
		final SharedPreferences userInfo = getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
		userInfo.edit().putString(USER_PARAM, username).apply();
		userInfo.edit().putString(PASS_PARAM, password).apply();
		BaseApplication.getInstance().setConfilt(false);
	}

	// 加载页面
	private void loadingPage() {
		GetNewSoftVersionRequestDto requestDto = new GetNewSoftVersionRequestDto();
		requestDto.setDeviceType(DEVICE_TYPE_ANDROID);
		requestDto.setResourceType(RESOURCE_TYPE);
			RequestUtils.sendRequest("https://www.shop.example/api_app/common/apicommonutils/getNewSoftVersion", requestDto, new BaseResponseListener<String>(this) {

				@Override
				protected void processSuccess(String responseText) {
					BaseModel<GetNewSoftVersionResponseDto> baseModel = GsonUtils
							.fromJson(responseText,
									new TypeToken<BaseModel<GetNewSoftVersionResponseDto>>() {
							}.getType());
					GetNewSoftVersionResponseDto data = baseModel.getData();
					
					ApplicationPreferences.putString("about_page", data.getAboutPage());
					String version = data.getVersion();
					ApplicationPreferences.putString("version", version);
					ApplicationPreferences.putString("path", data.getPath());
					ApplicationPreferences.putString("force_update_flg",data.getForceUpdateFlg());
					ApplicationPreferences.putString("update_info",data.getUpdateInfo());
					ApplicationPreferences.putString("service_tel", data.getServiceTel());

					// The update prompt is skipped for exactly one successful check when
					// version_update_flg equals VERSION_UPDATE_FLG; otherwise any mismatch with
					// the installed apk version opens it.
					String versionUpdateFlg = ApplicationPreferences.getString("version_update_flg");
					if (!VERSION_UPDATE_FLG.equals(versionUpdateFlg))
					{
						String apkVersion = BaseApplication.getInstance().getApkVersion();

						if (!version.equals(apkVersion)) {
							// 强制更新
							forceUpdate();
						}
					}
					// Cleared after every successful response, so a set flag suppresses at most
					// one prompt.
					ApplicationPreferences.putString("version_update_flg", "");
				}
			@Override
			protected void processFailure(BaseModel model)
			{
				
			}

	@Override
	protected void processError(Exception error)
	{

	}
	});
		
		
	}
	
	/**
	 * Builds a non-cancelable dialog from the saved update_info and version; the confirm/cancel
	 * answer then decides between downloading and leaving.
	 */
	private void forceUpdate() {
		AlertDialogFragment dialog = new AlertDialogFragment();
		
		String updateInfo = ApplicationPreferences.getString("update_info");
		String version = ApplicationPreferences.getString("version");
		dialog.setTitle(getString(R.string.update_title)).setMessage(updateInfo).setMessage2(version).setOnButtonClickListener(
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The right-hand button downloads the apk from the saved path as
						// app_update.apk.
						if (which == R.id.tv_right) {
							UpdateManager updateManager = new UpdateManager(LoginActivity.this,
									ApplicationPreferences.getString("path"), "app_update.apk");
							updateManager.doUpdate(false, LoginActivity.this);
						} else {
							// On any other button, the screen is finished and background processes
							// killed only when the saved force flag equals FORCE_UPDATE_FLG;
							// otherwise the dialog is simply dismissed.
							String forceUpdateFlg = ApplicationPreferences.getString("force_update_flg");
							if (FORCE_UPDATE_FLG.equals(forceUpdateFlg)) {
								ApplicationUtils.finish(LoginActivity.this);
								ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
								am.killBackgroundProcesses(getPackageName());
							}
						}
					}
				}).setCanCancel(false);
		dialog.setButtons(getString(R.string.confirm), getString(R.string.cancel));
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		  // Dims this activity's own window to 0.9 opacity before the dialog is shown.
		  wl.alpha = 0.9f;  
          window.setAttributes(wl); 
		dialog.show(getFragmentManager(), "update");
	}
}
