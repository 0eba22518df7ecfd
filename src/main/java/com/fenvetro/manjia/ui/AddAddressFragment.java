/*
 * Collects a new delivery address and posts it to the server. The region field is wired to a
 * region picker helper, and the street field gets focus first; tapping it closes any open popup
 * and shows the keyboard. Save checks every field in order, stopping at the first problem with a
 * message and focus on that field. It then sends the request with the save button disabled until a
 * response arrives, and returns to the previous screen on success.
 */
package com.fenvetro.manjia.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvetro.manjia.BaseFragment;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.net.BaseResponseListener;
import com.fenvetro.manjia.requestdto.AddRecieverAddressRequestDto;
import com.fenvetro.manjia.util.ApplicationUtils;
import com.fenvetro.manjia.util.ProvinceCityRegionUtils;
import com.fenvetro.manjia.util.StringUtils;

public class AddAddressFragment extends BaseFragment {
	private EditText et_region;
	private EditText et_street;
	private EditText et_name;
	private EditText et_mobile;
	private EditText et_zipcode;
	private TextView btn_save;
	private View mainLayout;

	
	/**
	 * Passed to setRegionListener, and later read for the province, city and district IDs sent on
	 * save.
	 */
	private ProvinceCityRegionUtils util = new ProvinceCityRegionUtils();

	@Override
	protected int getLayoutId() {
		return R.layout.add_address;
	}

	@Override
	protected void onCreateViewDone(View view) {
		setBackVisible(true);

		et_region = (EditText) view.findViewById(R.id.et_region);
		et_street = (EditText) view.findViewById(R.id.et_street);
		et_name = (EditText) view.findViewById(R.id.et_name);
		et_mobile = (EditText) view.findViewById(R.id.et_mobile);
		et_zipcode = (EditText) view.findViewById(R.id.et_zipcode);
		btn_save = (TextView) view.findViewById(R.id.btn_save);
		setOnClickListener(view, R.id.btn_save);

		et_street.requestFocus();
		setOnClickListener(view, R.id.et_street);

		mainLayout = view.findViewById(R.id.sv_main_layout);
		
		setRegionListener(et_region, et_street, mainLayout, util);
	}

	@Override
	public String initContent() {
		return "新增收货地址";
	}

	@Override
	protected void onClickEvent(int curId) {
		switch (curId) {
		case R.id.et_street:
			// The popup may not exist yet, hence the null check before dismissing it.
			if(popupWindow!=null){
				popupWindow.dismiss();
			}
			ApplicationUtils.showSoftInput(getActivity(), et_street);
			break;
		case R.id.btn_save:
			if (valid()) {
				save();
			}
			break;
		default:
			showMessageTip("没有实现这个button的点击事件");
			break;
		}
	}

	// 保存
	private void save() {
		if (valid()) {
			et_region.clearFocus();
			AddRecieverAddressRequestDto dto = new AddRecieverAddressRequestDto();
			dto.setToken(userInfo.getToken());
			dto.setProvince(util.getProvinceId());
			dto.setCity(util.getCityId());
			dto.setDistrict(util.getRegionId());
			dto.setAddress(et_street.getText().toString());
			dto.setConsignee(et_name.getText().toString());
			dto.setMobile(et_mobile.getText().toString());
			dto.setZipcode(et_zipcode.getText().toString());

			// Disabled until onAfterResponse re-enables it, which blocks a second insert from
			// repeated taps while the request is in flight.
			btn_save.setEnabled(false);
			sendRequest("https://www.app.example/api_app/user/usercenter/insertAddress", dto, new BaseResponseListener<String>(this) {

				@Override
				protected void processSuccess(String responseText) {
					// Only success leaves the screen; on failure the form stays filled in so it
					// can be sent again.
					goBack();
				}

				@Override
				protected void onAfterResponse() {
					btn_save.setEnabled(true);
				}

			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Hides the keyboard through the region field so it does not stay open after the screen
		// closes.
		ApplicationUtils.hideSoftInput(getActivity(), et_region);
	}

	/*
	 * 各种输入校验
	 */
	private boolean valid() {
		// 所在地区，内容不为空
		String str = et_region.getText().toString();
		// The checks run in screen order and return at the first failure, so only one message
		// shows per attempt. The region field has its focus cleared instead of requested, unlike
		// the other fields.
		if (StringUtils.isBlank(str)) {
			showMessageTip(R.string.E001, "所在地区");
			et_region.clearFocus();
			return false;
		}

		// 街道门牌信息，内容不为空
		str = et_street.getText().toString();
		if (StringUtils.isBlank(str)) {
			showMessageTip(R.string.E001, "街道门牌信息");
			et_street.requestFocus();
			return false;
		}

		// 收货人姓名，内容不为空
		str = et_name.getText().toString();
		if (StringUtils.isBlank(str)) {
			showMessageTip(R.string.E001, "收货人的名字");
			et_name.requestFocus();
			return false;
		}

		// 手机号，内容不为空
		str = et_mobile.getText().toString();
		if (StringUtils.isBlank(str)) {
			showMessageTip(R.string.E001, "收货人的手机号");
			et_mobile.requestFocus();
			return false;
		}

		// 手机号，格式校验
		if (!StringUtils.isPhoneNumberValid(str)) {
			// Reached only with a non-blank number, so E004 covers the format alone.
			showMessageTip(R.string.E004);
			et_mobile.requestFocus();
			return false;
		}

		// 邮编，可为空，格式校验
		str = et_zipcode.getText().toString();
		if (!StringUtils.isBlank(str)) {
			if (!StringUtils.isZipValid(str)) {
				showMessageTip(R.string.E005);
				et_zipcode.requestFocus();
				return false;
			}
		}

		return true;
	}

}
