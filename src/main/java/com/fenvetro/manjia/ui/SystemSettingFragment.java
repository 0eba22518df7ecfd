/*
 * Shows the system settings screen, with rows for feedback, about and checking for updates. When
 * the view is created, it compares the version cached in ApplicationPreferences under "version"
 * with the installed apk version, and shows the new-version hint if they differ. Tapping the
 * update row calls comInfo(). On success, comInfo() first writes every field of the response into
 * ApplicationPreferences, then compares the freshly fetched version again. A mismatch starts
 * UpdateManager with the stored file path, and a match shows a tip. The other two rows open
 * second-level pages through gotoSecondActivity.
 */
package com.fenvetro.manjia.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvetro.manjia.BaseApplication;
import com.fenvetro.manjia.BaseFragment;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.config.ApplicationPreferences;
import com.fenvetro.manjia.model.BaseModel;
import com.fenvetro.manjia.net.BaseResponseListener;
import com.fenvetro.manjia.requestdto.GetNewSoftVersionRequestDto;
import com.fenvetro.manjia.responsedto.GetNewSoftVersionResponseDto;
import com.fenvetro.manjia.util.GsonUtils;
import com.fenvetro.manjia.util.RequestUtils;
import com.fenvetro.manjia.util.UpdateManager;

// 系统设置
public class SystemSettingFragment extends BaseFragment {

    private RelativeLayout rl_update, rl_about, rl_suggestion;
    /**
     * Installed version, read once in onCreateViewDone and reused by the comInfo() success
     * callback, so the view must be created before an update check runs.
     */
    private String apkVersion;

    private boolean hasnew_flag = false;
    @Override
    protected int getLayoutId() {
        return R.layout.system_setting;
    }
    @Override
    protected void onCreateViewDone(View view) {
        setBackVisible(true);
        rl_suggestion = (RelativeLayout) view.findViewById(R.id.rl_suggestion);
        rl_suggestion.setOnClickListener(this);
        rl_about = (RelativeLayout) view.findViewById(R.id.rl_about);
        rl_about.setOnClickListener(this);
        rl_update = (RelativeLayout) view.findViewById(R.id.rl_update);
        apkVersion = BaseApplication.getInstance().getApkVersion();
        // comInfo()'s success callback writes this key, so the hint reflects the latest version
        // seen by an earlier check.
        String version = ApplicationPreferences.getString("version");
        TextView tv_hasnew = (TextView) findViewById(view, R.id.tv_hasnew);
        //版本号不一致时显示新版本提示
        if (!version.equals(apkVersion)) {
            // The hint is only ever made visible here; nothing in this fragment hides it again.
            tv_hasnew.setVisibility(View.VISIBLE);
        }
        rl_update.setOnClickListener(this);
    }

    /**
     * 获取公共信息
     */
    private void comInfo() {
        GetNewSoftVersionRequestDto requestDto = new GetNewSoftVersionRequestDto();
        requestDto.setDeviceType(DEVICE_TYPE_ANDROID);
        requestDto.setResourceType(RESOURCE_TYPE);
        // The listener's three hooks split the outcomes: success is handled below, a
        // server-reported failure is ignored, and exceptions go to the base listener.
        RequestUtils.sendRequest("https://www.shop.example/api_app/common/apicommonutils/getNewSoftVersion", requestDto, new BaseResponseListener<String>(this) {
            @Override
            protected void processSuccess(String responseText) {
                BaseModel<GetNewSoftVersionResponseDto> baseModel = GsonUtils.fromJson(responseText, new TypeToken<BaseModel<GetNewSoftVersionResponseDto>>() {
                }.getType());
                GetNewSoftVersionResponseDto data = baseModel.getData();
                //关于页面地址
                ApplicationPreferences.putString("about_page", data.getAboutPage());
                //最新安装包版本
                String version = data.getVersion();
                // Stored before the comparison below, so the next time this screen is built it
                // compares against this value.
                ApplicationPreferences.putString("version", version);
                //apk文件地址
                ApplicationPreferences.putString("path", data.getPath());
                //强制升级标识
                ApplicationPreferences.putString("force_update_flg", data.getForceUpdateFlg());
                //升级信息
                ApplicationPreferences.putString("update_info", data.getUpdateInfo());
                //客服电话
                ApplicationPreferences.putString("service_tel", data.getServiceTel());
                //客服名称
                ApplicationPreferences.putString("service_name", data.getServiceName());
                //客服头像（图片URL地址）
                ApplicationPreferences.putString("service_head_pic", data.getServiceHeadPic());
                // 取得最新版本后再比较
                if (!version.equals(apkVersion)) {
                    UpdateManager updateManager = new UpdateManager(getActivity(), ApplicationPreferences.getString("path"), "fumanjia.apk");
                    updateManager.doUpdate(true, getActivity());
                } else {
                    showMessageTip(getString(R.string.I006));
                }
            }

            // A failure model from the server produces no message on this screen.
            @Override
            protected void processFailure(BaseModel model) {
            }

            @Override
            protected void processError(Exception error) {
                super.processError(error);
            }
        });
    }
    @Override
    public String initContent() {
        return "系统设置";
    }
    @Override
    protected void onClickEvent(int viewId) {
        // Each case matches a row registered with this fragment as its click listener in
        // onCreateViewDone.
        switch (viewId) {
            case R.id.rl_suggestion:
                // 跳转到意见与反馈页面
                gotoSecondActivity(3051, "意见与反馈");
                break;
            case R.id.rl_about:
                // 跳转到关于页面
                gotoSecondActivity(3052, "关于荷福满家");
                break;
            case R.id.rl_update:
                // 检查是否有最新版本
                comInfo();
                break;
            default:
                // Fallback tip for any clicked id that has no case above.
                showMessageTip("没有实现这个button的点击事件");
                break;
        }
    }
}
