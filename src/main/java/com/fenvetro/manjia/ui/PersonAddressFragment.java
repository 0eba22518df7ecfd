/*
 * Edits the user's region and street address. On creation getUserInfo fetches the stored profile,
 * seeds the ProvinceCityRegionUtils instance with its province, city and district ids, and fills
 * both fields. The same util instance is handed to setRegionListener, and confirm later sends its
 * ids together with the street text. confirm disables the button while the update request is in
 * flight and goes back on success.
 */
package com.fenvetro.manjia.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.fenvetro.manjia.BaseFragment;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.model.BaseModel;
import com.fenvetro.manjia.net.BaseResponseListener;
import com.fenvetro.manjia.requestdto.SettingRequestDto;
import com.fenvetro.manjia.requestdto.UpdUserRequestDto;
import com.fenvetro.manjia.responsedto.SettingResponseDto;
import com.fenvetro.manjia.util.ApplicationUtils;
import com.fenvetro.manjia.util.GsonUtils;
import com.fenvetro.manjia.util.ProvinceCityRegionUtils;
import com.fenvetro.manjia.util.StringUtils;

public class PersonAddressFragment extends BaseFragment {

	private EditText et_region;
	private EditText et_street;
	private Button btn_confirm;
	private View mainLayout;
	/**
	 * Holds the selected province, city and region ids; it is shared by the region listener and
	 * confirm, and seeded from the server in getUserInfo.
	 */
	private ProvinceCityRegionUtils util = new ProvinceCityRegionUtils();;

	@Override
	protected int getLayoutId() {
		return R.layout.person_address;
	}

	@Override
	protected void onCreateViewDone(View view) {
		setBackVisible(true);
		mainLayout = view.findViewById(R.id.sv_main_layout);
		et_region = (EditText) view.findViewById(R.id.et_region);
		btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
		setOnClickListener(view, R.id.btn_confirm);
		et_street = (EditText) view.findViewById(R.id.et_street);
		// The street field gets focus when the page opens.
		et_street.requestFocus();
		setOnClickListener(view, R.id.et_street);
		setRegionListener(et_region, et_street, mainLayout, util);
		getUserInfo();
	}

	@Override
	public String initContent() {
		return "个人地址信息";
	}

	@Override
	protected void onClickEvent(int viewId) {
		switch (viewId) {
		case R.id.et_street:
			// popupWindow is dismissed first so that it does not stay over the keyboard.
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			ApplicationUtils.showSoftInput(getActivity(), et_street);
			break;
		case R.id.btn_confirm:
			confirm();
			break;
		default:
			showMessageTip("没有实现这个button的点击事件");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Hides the keyboard on destroy so it does not stay open after the page closes.
		ApplicationUtils.hideSoftInput(getActivity(), et_region);
	}

	/**
	 * 确定
	 */
	private void confirm() {

		// Only the street is checked; the region ids are sent exactly as util holds them.
		if (valid()) {
			UpdUserRequestDto requestDto = new UpdUserRequestDto();
			requestDto.setToken(userInfo.getToken());
			requestDto.setProvince(util.getProvinceId());
			requestDto.setCity(util.getCityId());
			requestDto.setDistrict(util.getRegionId());
			requestDto.setAddress(et_street.getText().toString());

			// Disabled so repeated taps cannot send duplicate updates; onAfterResponse enables it
			// again.
			btn_confirm.setEnabled(false);
			sendRequest("https://www.app-server.example/api_app/user/usercenter/updUser", requestDto,
					new BaseResponseListener<String>(this) {
						@Override
						protected void processSuccess(String responseText) {
							PersonAddressFragment.this.goBack();
						}

						@Override
						protected void onAfterResponse() {
							btn_confirm.setEnabled(true);
						}
					});
		}
	}

	/**
	 * 设置中的个人信息
	 */
	private void getUserInfo() {
		SettingRequestDto requestDto = new SettingRequestDto();
		requestDto.setToken(userInfo.getToken());

		sendRequest("https://www.app-server.example/api_app/user/usercenter/getuserinfo", requestDto,
				new BaseResponseListener<String>(this) {

					@Override
					protected void processSuccess(String responseText) {
						BaseModel<SettingResponseDto> baseModel = GsonUtils
								.fromJson(
										responseText,
										new TypeToken<BaseModel<SettingResponseDto>>() {
										}.getType());
						SettingResponseDto responseDto = baseModel.getData();
						// 初始化省市区数据
						util.initProvinceCityRegion(responseDto.getProvince(),
								responseDto.getCity(), responseDto.getDistrict());
						et_region.setText(util.getProvinceCityRegionName(
								responseDto.getProvince(),
								responseDto.getCity(), responseDto.getDistrict()));
						String street = responseDto.getAddress();
						// A blank stored address, including null, is shown as an empty field.
						if (StringUtils.isBlank(street)) {
							et_street.setText("");
						} else {
							et_street.setText(street);
						}
						// Puts the cursor at the end of the street text, ready for editing.
						et_street.setSelection(et_street.getText().length());
					}

				});
	}

	/**
	 * Returns false when the street is blank, after showing tip E001 with the field label "街道" and
	 * moving focus back to the street field.
	 */
	private boolean valid() {
		boolean isValid = false;
		String street = et_street.getText().toString();

		if (StringUtils.isBlank(street)) {
			showMessageTip(com.fenvetro.manjia.R.string.E001, "街道");
			et_street.requestFocus();
		} else {
			isValid = true;
		}

		return isValid;
	}

}
