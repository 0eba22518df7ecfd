/*
 * Runs the startup checks behind the launch screen and decides whether to open the login screen or
 * the main screen. loadStart clears the shared decision in gotoTag and starts the ad and goods
 * requests, whose results go into HomeFragment's static fields. gotoLogIn requests version info;
 * depending on the result, that shows the update dialog or goes on to checkToken, and checkToken
 * records "1" for login or "2" for main. If gotoLogIn finds no decision yet, it sets jumpFlg, and
 * whichever callback decides later then performs the navigation itself.
 */
package com.fenvetro.manjia.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.reflect.TypeToken;
import com.fenvetro.manjia.BaseApplication;
import com.fenvetro.manjia.Constants;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.config.ApplicationPreferences;
import com.fenvetro.manjia.model.BaseModel;
import com.fenvetro.manjia.net.BaseResponseListener;
import com.fenvetro.manjia.requestdto.CheckTokenRequestDto;
import com.fenvetro.manjia.requestdto.GetAdvertisementRequestDto;
import com.fenvetro.manjia.requestdto.GetNewSoftVersionRequestDto;
import com.fenvetro.manjia.requestdto.ProductListRequestDto;
import com.fenvetro.manjia.responsedto.GetAdvertisementResponseDto;
import com.fenvetro.manjia.responsedto.GetNewSoftVersionResponseDto;
import com.fenvetro.manjia.responsedto.ProductListResponseDto;
import com.fenvetro.manjia.util.ApplicationUtils;
import com.fenvetro.manjia.util.GsonUtils;
import com.fenvetro.manjia.util.RequestUtils;
import com.fenvetro.manjia.util.StringUtils;
import com.fenvetro.manjia.util.UpdateManager;
import com.fenvetro.manjia.util.bannerview.AdDomain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SplashActivity extends AbstractInitScreen {

    /**
     * Navigation decision read and written by all callbacks: "" means undecided, "1" means login
     * and "2" means main. Because it is static, it outlives a single activity instance unless
     * loadStart clears it.
     */
    private static String gotoTag = "";

    // 为true时，收到结果后立即跳转
    private boolean jumpFlg;

    @Override
    protected int getSplashViewResId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void gotoLogIn() {
        // 先获取相关共通信息，然后做下面的判断
        comInfo();
        // For example, if the ad request already ended in an error, gotoTag is "1" and the login
        // screen opens immediately.
        switch (gotoTag) {
        case "1":
            gotoActivity(LoginActivity.class, new Bundle());
            break;
        case "2":
            gotoActivity(MainActivity.class, new Bundle());
            break;
        default:
            jumpFlg = true;
            loadingPage();
            break;

        }
    }

    @Override
    protected void loadStart() {
        // 每次启动重新判断，不沿用上次的结果
        gotoTag = "";
        loadingPage();
    }

    /**
     * Chooses login or main from the stored token. A blank token goes to login without any
     * request. Otherwise the server check decides: success means main, while a failure reply or an
     * error means login. Each branch navigates only when jumpFlg is set; otherwise it just records
     * gotoTag for gotoLogIn to read.
     */
    private void checkToken() {
        String token = userInfo.getToken();
        if (StringUtils.isBlank(token)) {
            gotoTag = "1";
            if (jumpFlg) {
                gotoActivity(LoginActivity.class, new Bundle());
            }
        } else {
            // 检查Token是否正确有效
            CheckTokenRequestDto requestDto = new CheckTokenRequestDto();
            requestDto.setToken(token);
            RequestUtils.sendRequest("https://api.shop-service.example/api_app/common/apicommonutils/checkToken", requestDto, new BaseResponseListener<String>(this, false) {

                @Override
                protected void processSuccess(String responseText) {
                    // A valid token clears the update mark that comInfo stores under the same key.
                    ApplicationPreferences.putString("version_update_flg", "");
                    gotoTag = "2";
                    if (jumpFlg) {
                        gotoActivity(MainActivity.class, new Bundle());
                    }
                }

                @Override
                protected void processFailure(BaseModel model) {
                    gotoTag = "1";
                    if (jumpFlg) {
                        gotoActivity(LoginActivity.class, new Bundle());
                    }
                }
                
                @Override
                protected void processError(Exception error) {
                    // Runs the base listener's error handling first, then treats the error like an
                    // invalid token.
                    super.processError(error);
                    gotoTag = "1";
                    if (jumpFlg) {
                        gotoActivity(LoginActivity.class, new Bundle());
                    }
                }
            });
        }
    }

    /**
     * Fetches the current app version and the support contact details, storing each field in
     * ApplicationPreferences so forceUpdate and other screens can read them. A version that
     * differs from the installed one shows the update dialog; a matching version goes on to
     * checkToken. A failure reply also continues to checkToken, while an error goes straight to
     * login.
     */
    private void comInfo() {
        GetNewSoftVersionRequestDto requestDto = new GetNewSoftVersionRequestDto();
        requestDto.setDeviceType(DEVICE_TYPE_ANDROID);
        requestDto.setResourceType(RESOURCE_TYPE);
        RequestUtils.sendRequest("https://api.shop-service.example/api_app/common/apicommonutils/getNewSoftVersion", requestDto, new BaseResponseListener<String>(this) {

            @Override
            protected void processSuccess(String responseText) {
                BaseModel<GetNewSoftVersionResponseDto> baseModel = GsonUtils.fromJson(responseText,
                        new TypeToken<BaseModel<GetNewSoftVersionResponseDto>>() {
                        }.getType());
                GetNewSoftVersionResponseDto data = baseModel.getData();
                ApplicationPreferences.putString("about_page", data.getAboutPage());
                String version = data.getVersion();
                ApplicationPreferences.putString("version", version);
                ApplicationPreferences.putString("path", data.getPath());
                ApplicationPreferences.putString("force_update_flg", data.getForceUpdateFlg());
                ApplicationPreferences.putString("update_info", data.getUpdateInfo());
                ApplicationPreferences.putString("service_tel", data.getServiceTel());
                ApplicationPreferences.putString("service_name", data.getServiceName());
                ApplicationPreferences.putString("service_head_pic", data.getServiceHeadPic());
                String apkVersion = BaseApplication.getInstance().getApkVersion();
                String versionUpdateFlg = "";
                // Any difference counts, not only a newer version: "1.2" against an installed
                // "1.2.0" still shows the dialog.
                if (!version.equals(apkVersion)) {
                    forceUpdate();
                    versionUpdateFlg = VERSION_UPDATE_FLG;
                } else {
                    // 需要再进行一次checkToken
                    checkToken();
                }
                // Written after the branch, so the key holds VERSION_UPDATE_FLG only when the
                // dialog was shown and is emptied otherwise.
                ApplicationPreferences.putString("version_update_flg", versionUpdateFlg);
            }

            @Override
            protected void processFailure(BaseModel model) {
                // 获取相关共通信息失败也当作这种情况处理
                checkToken();
            }
            
            @Override
            protected void processError(Exception error) {
                super.processError(error);
                gotoTag = "1";
                if (jumpFlg) {
                    gotoActivity(LoginActivity.class, new Bundle());
                }
            }
        });
    }

    /**
     * Starts the two home page requests unless login is already decided. They run independently of
     * each other and of the token check.
     */
    private void loadingPage() {
        if (gotoTag != "1") {
            // 获取广告简介信息
            initAdvertisementInfo();            
        }
        if (gotoTag != "1") {
            // 获取自定义商品列表信息
            getGoodsInfo();            
        }
    }

    /**
     * 获取广告简介信息
     */
    private void initAdvertisementInfo() {
        GetAdvertisementRequestDto requestDto = new GetAdvertisementRequestDto();
        requestDto.setToken(userInfo.getToken());
        requestDto.setPosition_id("1");

        RequestUtils.sendRequest("https://api.shop-service.example/api_app/user/fumanjia/getAdvertisement", requestDto, new BaseResponseListener<String>(this) {

            @Override
            protected void processSuccess(String responseText) {
                BaseModel<GetAdvertisementResponseDto> baseModel = GsonUtils.fromJson(responseText,
                        new TypeToken<BaseModel<GetAdvertisementResponseDto>>() {
                        }.getType());
                GetAdvertisementResponseDto data = baseModel.getData();
                ArrayList<GetAdvertisementResponseDto.Advertisement> advertisementList = new ArrayList<GetAdvertisementResponseDto.Advertisement>();
                advertisementList.addAll(Arrays.asList(data.getAdvertisement_list()));

                List<AdDomain> newAdList = new ArrayList<AdDomain>();
                // 广告条数不超过AD_MAX_COUNT
                Integer adCount = advertisementList.size() > Constants.AD_MAX_COUNT ? Constants.AD_MAX_COUNT : advertisementList.size();
                for (int i = 0; i < adCount; i++) {
                    GetAdvertisementResponseDto.Advertisement advertisement = advertisementList.get(i);
                    AdDomain adDomain = new AdDomain();
                    // The ids are list positions ("0", "1", ...), not server ids. Only the image
                    // and the link come from the response; the other display fields are left
                    // blank.
                    adDomain.setId(String.valueOf(i));
                    adDomain.setDate("");
                    adDomain.setTitle("");
                    adDomain.setTopicFrom("");
                    adDomain.setTopic("");
                    adDomain.setImgUrl(advertisement.getAd_code());
                    adDomain.setTargetUrl(advertisement.getAd_link());
                    adDomain.setAd(false);
                    newAdList.add(adDomain);
                }

                // Replaces the home page's ad list wholesale. Either this callback or the goods
                // callback sets splashLoaded, so the flag does not mean both requests finished.
                HomeFragment.adList = newAdList;
                HomeFragment.splashLoaded = true;
            }

            @Override
            protected void processFailure(BaseModel model) {
                // 获取广告失败时不做处理
            }
            
            // A failure reply on this data is ignored, but an error still routes to login and
            // navigates if jumpFlg is set.
            @Override
            protected void processError(Exception error) {
                gotoTag = "1";
                if (jumpFlg) {
                    gotoActivity(LoginActivity.class, new Bundle());
                }
            }

        });
    }

    /**
     * 获取自定义商品列表信息
     */
    private void getGoodsInfo() {
        ProductListRequestDto requestDto = new ProductListRequestDto();
        requestDto.setToken(userInfo.getToken());
        // Asks for the first page of three goods, starting at index 0.
        requestDto.setStart_index("0");
        requestDto.setRecond_count("3");

        RequestUtils.sendRequest("https://api.shop-service.example/api_app/user/goodslist/getGoodList", requestDto, new BaseResponseListener<String>(this) {

            @Override
            protected void processSuccess(String responseText) {
                BaseModel<ProductListResponseDto> baseModel = GsonUtils.fromJson(responseText,
                        new TypeToken<BaseModel<ProductListResponseDto>>() {
                        }.getType());
                ProductListResponseDto data = baseModel.getData();
                // Cleared before adding so the shared static list holds only this response.
                HomeFragment.productListArrayList.clear();
                HomeFragment.productListArrayList.addAll(Arrays.asList(data.getGoods_list()));
                HomeFragment.splashLoaded = true;
            }

            @Override
            protected void processFailure(BaseModel model) {
                // 获取商品列表失败时不做处理
            }
            
            @Override
            protected void processError(Exception error) {
                gotoTag = "1";
                if (jumpFlg) {
                    gotoActivity(LoginActivity.class, new Bundle());
                }
            }

        });
    }
    
    /**
     * 强制升级
     */
    private void forceUpdate() {
        // Shows a dialog that cannot be cancelled, built from the update text and version that
        // comInfo stored. One button downloads the package from the stored path. The other closes
        // the app when force_update_flg equals FORCE_UPDATE_FLG, or otherwise carries on to
        // checkToken, so the user can skip an update that is not forced.
        AlertDialogFragment dialog = new AlertDialogFragment();
        String updateInfo = ApplicationPreferences.getString("update_info");
        String version = ApplicationPreferences.getString("version");
        dialog.setTitle(getString(R.string.update_title)).setMessage(updateInfo).setMessage2(version)
                .setOnButtonClickListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tv_right button starts the download; any other button takes the
                        // skip-or-quit path below.
                        if (which == R.id.tv_right) {
                            // 更新下载
                            UpdateManager updateManager = new UpdateManager(SplashActivity.this, ApplicationPreferences.getString("path"),
                                    "demoapp.apk");
                            updateManager.doUpdate(false, SplashActivity.this);
                        } else {
                            String forceUpdateFlg = ApplicationPreferences.getString("force_update_flg");
                            if (FORCE_UPDATE_FLG.equals(forceUpdateFlg)) {
                                ApplicationUtils.finish(SplashActivity.this);
                                // After finishing the activity, asks the system to kill this
                                // package's background processes.
                                ActivityManager am = (ActivityManager) SplashActivity.this
                                        .getSystemService(Context.ACTIVITY_SERVICE);
                                am.killBackgroundProcesses(SplashActivity.this.getPackageName());
                            } else {
                                // 需要再进行一次checkToken
                                checkToken();
                            }
                        }
                    }
                }).setCanCancel(false);
        dialog.setButtons(getString(R.string.confirm), getString(R.string.cancel));
        Window window = getWindow();
        // Dims the activity window, not the dialog, to 90% opacity; the change takes effect only
        // once the modified params are passed back through setAttributes.
        WindowManager.LayoutParams params = window.getAttributes();
        // Set transparency of the window here.
        params.alpha = 0.9f;
        window.setAttributes(params);
        dialog.show(getFragmentManager(), "update");
    }

}
