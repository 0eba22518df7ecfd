/*
 * Edits one saved delivery address, identified by the "address_id" fragment argument.
 * onCreateViewDone requests that address, fills the form from the first entry returned, and seeds
 * ProvinceCityRegionUtils with its province, city and district codes. It also checks the default
 * box when LibraryConst.userInfo's default address equals this id. The same util is handed to
 * setRegionListener, and save() sends util's ids rather than the region text. save() validates
 * through valid(), sends the update, then keeps userInfo's default-address id in step with the
 * checkbox. delete() sends a removal and clears that id when it pointed here; both disable their
 * button until onAfterResponse.
 */
package com.fenvetro.manjia.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvetro.manjia.BaseFragment;
import com.fenvetro.manjia.LibraryConst;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.model.BaseModel;
import com.fenvetro.manjia.net.BaseResponseListener;
import com.fenvetro.manjia.requestdto.DelRecieverAddressRequestDto;
import com.fenvetro.manjia.requestdto.GetRecieverAddressRequestDto;
import com.fenvetro.manjia.requestdto.UpdRecieverAddressRequestDto;
import com.fenvetro.manjia.responsedto.GetRecieverAddressResponseDto;
import com.fenvetro.manjia.util.ApplicationUtils;
import com.fenvetro.manjia.util.GsonUtils;
import com.fenvetro.manjia.util.ProvinceCityRegionUtils;
import com.fenvetro.manjia.util.StringUtils;

/**
 * 更新收货地址
 */
public class UpdAddressFragment extends BaseFragment {

    /**
     * Values for the def_address request field, chosen in save() from the checkbox state.
     */
    private static final String DEF_ADDRESS_NOT_CHECK = "0";
    private static final String DEF_ADDRESS_CHECK = "1";
    // 省市区工具
    private ProvinceCityRegionUtils util = new ProvinceCityRegionUtils();
    private EditText et_region;// 所在地区
    private EditText et_street;// 街道门牌信息
    private EditText et_name;// 收货人的名字
    private EditText et_mobile;// 收货人的手机号
    private EditText et_zipcode;// 邮编
    private RadioButton rb_default;// 默认地址按钮框
    private TextView btn_save, btn_delete;
    private View mainLayout;// 主布局
    /**
     * Sent by all three requests and compared against userInfo's default-address id.
     */
    private String addressId = null;// 地址id
    //记录选择栏是否选中
    private boolean rbDefaultChecked;

    @Override
    protected int getLayoutId() {
        return R.layout.upd_address;
    }

    @Override
    protected void onCreateViewDone(View view) {
        setBackVisible(true);
        et_region = (EditText) view.findViewById(R.id.et_region);
        et_street = (EditText) view.findViewById(R.id.et_street);
        et_name = (EditText) view.findViewById(R.id.et_name);
        et_mobile = (EditText) view.findViewById(R.id.et_mobile);
        et_zipcode = (EditText) view.findViewById(R.id.et_zipcode);
        rb_default = (RadioButton) view.findViewById(R.id.rb_default);
        setOnClickListener(view, R.id.rb_default);
        setOnClickListener(view, R.id.rl_def_address);
        btn_save = (TextView) view.findViewById(R.id.btn_save);
        setOnClickListener(view, R.id.btn_save);
        btn_delete = (TextView) view.findViewById(R.id.btn_delete);
        setOnClickListener(view, R.id.btn_delete);
        //获取地址id
        Bundle arguments = this.getArguments();// 获得传递过来的参数
        // Requires an argument Bundle; if "address_id" is absent, addressId is null for every
        // request.
        addressId = arguments.getString("address_id");
        // 向服务器请求获取收货地址列表
        GetRecieverAddressRequestDto requestDto = new GetRecieverAddressRequestDto();
        requestDto.setToken(userInfo.getToken());
        requestDto.setAddress_id(addressId);
        // The response arrives after the rest of this method has run, so the form starts empty and
        // is filled in later.
        sendRequest("https://www.shop.example/api_app/user/usercenter/getAddress", requestDto, new BaseResponseListener<String>(this) {


            @Override
            protected void processSuccess(String responseText) {
                BaseModel<GetRecieverAddressResponseDto> baseModel = GsonUtils.fromJson(responseText, new TypeToken<BaseModel<GetRecieverAddressResponseDto>>() {
                }.getType());
                GetRecieverAddressResponseDto data = baseModel.getData();
                GetRecieverAddressResponseDto.RecieverAddress[] addresses = data.getAddressList();
                // An empty list leaves every field blank and the checkbox unchecked.
                if (addresses.length != 0) {
                    GetRecieverAddressResponseDto.RecieverAddress recieverAddress = addresses[0];
                    // Seeding util with the loaded codes means an unchanged region is saved with
                    // the same ids it had.
                    util.initProvinceCityRegion(recieverAddress.getProvince(), recieverAddress.getCity(), recieverAddress.getDistrict());
                    et_region.setText(util.getProvinceCityRegionName(recieverAddress.getProvince(), recieverAddress.getCity(), recieverAddress.getDistrict()));
                    et_street.setText(recieverAddress.getAddress());
                    // Puts the cursor after the loaded street text, since this field receives
                    // focus below.
                    et_street.setSelection(et_street.getText().length());
                    et_name.setText(recieverAddress.getConsignee());
                    et_mobile.setText(recieverAddress.getMobile());
                    et_zipcode.setText(recieverAddress.getZipcode());
                    //判断是否是默认地址
                    String defAddress = LibraryConst.userInfo.getDefAddress();
                    boolean defChecked = false;
                    // A blank stored default means no default address, so it never matches;
                    // otherwise the box is checked only when the ids are equal.
                    if (!StringUtils.isBlank(defAddress) && defAddress.equals(addressId)) {
                        defChecked = true;
                    }
                    rb_default.setChecked(defChecked);
                    // Syncs the flag so the first tap toggles from the loaded state rather than
                    // from false.
                    rbDefaultChecked = defChecked;
                }
            }
        });
        // 主布局
        mainLayout = view.findViewById(R.id.sv_main_layout);
        // 注册监听
        setRegionListener(et_region, et_street, mainLayout, util);
        et_street.requestFocus();
        setOnClickListener(view, R.id.et_street);
    }

    @Override
    public String initContent() {
        return "更改收货地址";
    }

    @Override
    protected void onClickEvent(int viewId) {
        switch (viewId) {
            case R.id.et_street:
                //街道门牌点击
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                ApplicationUtils.showSoftInput(getActivity(), et_street);
                break;
            case R.id.btn_save:
                //"保存"按钮的点击响应事件
                save();
                break;

            case R.id.rl_def_address:
            case R.id.rb_default:
                //默认地址RadioButton的点击响应事件
                rbDefaultChecked = !rbDefaultChecked;
                rb_default.setChecked(rbDefaultChecked);
                break;
            //"删除"按钮的点击响应事件
            case R.id.btn_delete:
                delete();
                break;
            default:
                showMessageTip("没有实现这个button的点击事件");
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 隐藏软键盘
        ApplicationUtils.hideSoftInput(getActivity(), et_region);
    }


    private void save() {
        // Nothing is sent unless every check in valid() passes; valid() already shows the message
        // and focuses the field.
        if (valid()) { // 效验地址信息
            UpdRecieverAddressRequestDto requestDto = new UpdRecieverAddressRequestDto();
            requestDto.setToken(userInfo.getToken());
            requestDto.setAddress_id(addressId);
            requestDto.setProvince(util.getProvinceId());
            requestDto.setCity(util.getCityId());
            requestDto.setDistrict(util.getRegionId());
            requestDto.setAddress(et_street.getText().toString());
            requestDto.setConsignee(et_name.getText().toString());
            requestDto.setMobile(et_mobile.getText().toString());
            requestDto.setZipcode(et_zipcode.getText().toString());
            //判断是否是默认地址（1：是默认地址    0：不是默认地址）
            boolean isDefAddress = rb_default.isChecked();
            String defAddress;
            if (isDefAddress) {
                defAddress = DEF_ADDRESS_CHECK;
            } else {
                defAddress = DEF_ADDRESS_NOT_CHECK;
            }
            requestDto.setDef_address(defAddress);
            // Disabled so repeated taps cannot send a second update while one is pending;
            // onAfterResponse re-enables it whatever the outcome.
            btn_save.setEnabled(false);
            sendRequest("https://www.shop.example/api_app/user/usercenter/updAddress", requestDto, new BaseResponseListener<String>(this) {
                @Override
                protected void processSuccess(String responseText) {
                    //如果该地址选为默认地址,则将addressId存到userInfo中
                    boolean isDefAddress = rb_default.isChecked();
                    if (isDefAddress) {
                        LibraryConst.userInfo.setDefAddress(addressId);
                    } else {
                        //将userInfo中的defAddress置空
                        String defAddress = LibraryConst.userInfo.getDefAddress();
                        // Clears the stored default only if it pointed to this address; a default
                        // belonging to another address is left unchanged.
                        if (!StringUtils.isBlank(defAddress) && defAddress.equals(addressId)) {
                            LibraryConst.userInfo.setDefAddress("");
                        }
                    }
                    // Leaves the screen only on success; on failure the form stays open with the
                    // button re-enabled.
                    goBack();
                }

                @Override
                protected void onAfterResponse() {
                    btn_save.setEnabled(true);
                }
            });
        }
    }

    /**
     * 删除按钮的响应事件
     */
    private void delete() {
        DelRecieverAddressRequestDto requestDto = new DelRecieverAddressRequestDto();
        requestDto.setToken(userInfo.getToken());
        requestDto.setAddress_id(addressId);
        // Blocks repeat deletes until onAfterResponse runs.
        btn_delete.setEnabled(false);
        sendRequest("https://www.shop.example/api_app/user/usercenter/delAddress", requestDto, new BaseResponseListener<String>(this) {
            @Override
            protected void processSuccess(String responseText) {
                // 删除的是默认地址时，默认地址置空（服务器也已置空）
                if (addressId.equals(LibraryConst.userInfo.getDefAddress())) {
                    LibraryConst.userInfo.setDefAddress("");
                }
                goBack();
            }

            @Override
            protected void processFailure(BaseModel model) {
                // Unlike save(), a failed delete passes the server's message number to
                // checkRepeatLogin.
                checkRepeatLogin(model.getMsgno());
            }

            @Override
            protected void onAfterResponse() {
                btn_delete.setEnabled(true);
            }
        });
    }

    /**
     * 效验地址信息
     *
     * @return 效验结果
     */
    private boolean valid() {
        // Checks run in order and stop at the first failure, which shows its message and focuses
        // that field. For example, a filled but invalid mobile shows E004. The region is checked
        // only as non-blank text. The zip code is optional: a blank zip passes, and a non-blank
        // one must be valid.
        boolean ret = false;
        String region = et_region.getText().toString();
        String street = et_street.getText().toString();
        String name = et_name.getText().toString();
        String mobile = et_mobile.getText().toString();
        String zip = et_zipcode.getText().toString();
        if (StringUtils.isBlank(region)) {
            showMessageTip(R.string.E001, "所在地区");
            et_region.requestFocus();
        } else if (StringUtils.isBlank(street)) {
            showMessageTip(R.string.E001, "街道门牌信息");
            et_street.requestFocus();
        } else if (StringUtils.isBlank(name)) {
            showMessageTip(R.string.E001, "收货人的名字");
            et_name.requestFocus();
        } else if (StringUtils.isBlank(mobile)) {
            showMessageTip(R.string.E001, "收货人的手机号");
            et_mobile.requestFocus();
        } else if (!StringUtils.isPhoneNumberValid(mobile)) {
            showMessageTip(R.string.E004);
            et_mobile.requestFocus();
        } else if (!StringUtils.isBlank(zip) && !StringUtils.isZipValid(zip)) {
            showMessageTip(R.string.E005);
            et_zipcode.requestFocus();
        } else {
            ret = true;
        }
        return ret;
    }

}
