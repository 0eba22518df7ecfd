/*
 * Lets the user edit their nickname, prefilled from the launching intent's alias extra with the
 * cursor at the end. Confirm rejects blank or whitespace-only input with a tip. Otherwise it sends
 * the update with the button disabled until the response arrives. On success it returns the new
 * alias to the launching activity as an OK result, updates the shared user info and closes.
 */
package com.fenvetro.manjia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fenvetro.manjia.BaseFragment;
import com.fenvetro.manjia.LibraryConst;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.net.BaseResponseListener;
import com.fenvetro.manjia.requestdto.UpdUserRequestDto;
import com.fenvetro.manjia.util.MessageUtils;
import com.fenvetro.manjia.util.StringUtils;

public class ChangeAliasFragment extends BaseFragment {

	private EditText ed_alias = null;
	private View btnConfirm = null;

	@Override
	protected int getLayoutId() {
		return R.layout.change_alias;
	}

	@Override
	protected void onCreateViewDone(View view) {
		setBackVisible(true);
		btnConfirm = findViewById(view, R.id.btn_confirm);
		setOnClickListener(view, R.id.btn_confirm);

		ed_alias = (EditText) findViewById(view, R.id.ed_alias);

		Bundle extras = getActivity().getIntent().getExtras();
		String alias = extras.getString("alias");
		ed_alias.setText(alias);
		// Places the cursor after the prefilled text, so typing continues at the end.
		ed_alias.setSelection(ed_alias.getText().length());
	}

	@Override
	public String initContent() {
		return "修改昵称";
	}

	@Override
	protected void onClickEvent(int curId) {
		switch (curId) {
		case R.id.btn_confirm:
			confirm();
			break;
		default:
			break;
		}
	}

	// 提交修改昵称
	private void confirm() {
		// Trimming applies only to the blank check; the alias that is sent and returned is the
		// untrimmed text, e.g. " Bob " is saved with its spaces.
		if (StringUtils.isBlank(ed_alias.getText().toString().trim())) {
			MessageUtils.showMessageTip(MessageUtils.getMessage(R.string.E001,
					"昵称"));
		} else {
			UpdUserRequestDto dto = new UpdUserRequestDto();
			dto.setToken(userInfo.getToken());
			dto.setAlias(ed_alias.getText().toString());

			btnConfirm.setEnabled(false);
			sendRequest("https://www.app.example/api_app/user/usercenter/updUser", dto, new BaseResponseListener<String>(this) {

				@Override
				protected void processSuccess(String responseText) {

					// The result uses the same "alias" key this screen was opened with, so the
					// caller reads it back the same way.
					Bundle bundle = new Bundle();
					bundle.putString("alias", ed_alias.getText().toString());
					Intent intent = new Intent();
					intent.putExtras(bundle);
					getActivity().setResult(Activity.RESULT_OK, intent);

					LibraryConst.userInfo.setAlias(ed_alias.getText().toString());
					goBack();
				}

				@Override
				protected void onAfterResponse() {
					// Re-enabled once the response is handled, so a failed update can be confirmed
					// again.
					btnConfirm.setEnabled(true);
				}
			});
		}
	}
}
