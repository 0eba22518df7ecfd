/*
 * Shows and edits the signed-in user's profile settings. When the view is built it loads the
 * profile from the usercenter getuserinfo endpoint into responseDto and fills the avatar,
 * background, sex, mobile, rank and address views. Row taps open a picture picker, a sex picker,
 * or other settings screens. Picked pictures come back through onActivityResult, where they are
 * compressed, rotated, saved to a fixed folder on external storage and uploaded with updUser. A
 * chosen sex is sent the same way. responseDto is the state all these callbacks share: they read
 * it, and some replace it with a fresh copy.
 */
package com.fenvetro.manjia.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvetro.manjia.BaseFragment;
import com.fenvetro.manjia.LibraryConst;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.component.SelectPicActivity;
import com.fenvetro.manjia.model.BaseModel;
import com.fenvetro.manjia.net.BaseResponseListener;
import com.fenvetro.manjia.requestdto.SettingRequestDto;
import com.fenvetro.manjia.requestdto.UpdUserRequestDto;
import com.fenvetro.manjia.requestdto.UploadFileRequestDto;
import com.fenvetro.manjia.responsedto.SettingResponseDto;
import com.fenvetro.manjia.util.GsonUtils;
import com.fenvetro.manjia.util.ImageUtils;
import com.fenvetro.manjia.util.MediaUtils;
import com.fenvetro.manjia.util.ProvinceCityRegionUtils;
import com.fenvetro.manjia.util.RequestUtils;
import com.fenvetro.manjia.util.StringUtils;

import java.io.File;

/**
 * 个人设置
 */
public class SettingFragment extends BaseFragment {
    /**
     * Server code for male in the profile's sex field; WOMAN below is the code for female.
     */
    private static final String MAN = "0";

    private static final String WOMAN = "1";

    // 选择头像
    private static final int TO_SELECT_PIC_HEAD = 1;

    // 选择背景图
    private static final int TO_SELECT_PIC_BACKGROUND = 2;

    /**
     * Both the row and the image are kept for the avatar and for the background, and each
     * registers a click listener, so a tap on either one reaches onClickEvent.
     */
    private ImageView iv_head;

    private ImageView iv_background;

    /**
     * Holds the compressed, rotated avatar bitmap last written to head.jpg; bgBm does the same for
     * bg.jpg.
     */
    private Bitmap headBm;

    private Bitmap bgBm;

    private RelativeLayout rl_head;

    private RelativeLayout rl_background;

    private RelativeLayout rl_person_address;

    private RelativeLayout rl_upd_password;

    private RelativeLayout rl_upd_mobile;

    private TextView tv_sex;

    private RelativeLayout rl_sex;

    private TextView tv_mobile;

    private TextView tv_rank;

    private TextView tv_address;

    /**
     * Turns the profile's province, city and district values into the single address string shown
     * in tv_address.
     */
    private ProvinceCityRegionUtils util = new ProvinceCityRegionUtils();

    /**
     * Stays null until the first getuserinfo request succeeds. The sex click and the upload
     * callbacks check it for null before reading it, and the fallback refetches replace it.
     */
    private SettingResponseDto responseDto;

    /**
     * Path the picker returned under "photo_path" for the last avatar pick; backgroundPicPath
     * below holds the same for the background.
     */
    private String headPicPath;

    private String backgroundPicPath;

    /**
     * Set to true once an avatar upload succeeds, in either callback branch; isBgBmChange works
     * the same way for the background.
     */
    private boolean isHeadBmChange = false;

    private boolean isBgBmChange = false;

    private View h_line;

    private ImageView iv_back;

    @Override
    protected int getLayoutId() {
        return R.layout.setting;
    }

    @Override
    protected void onCreateViewDone(View v) {
        // Every view the getUserInfo callback writes to is looked up before getUserInfo is called,
        // so the fields are set by the time its response arrives.
        setBackVisible(true);
        rl_head = (RelativeLayout) v.findViewById(R.id.rl_head);
        iv_head = (ImageView) v.findViewById(R.id.head_pic);
        rl_head.setOnClickListener(this);
        iv_head.setOnClickListener(this);

        rl_background = (RelativeLayout) v.findViewById(R.id.rl_background);
        rl_background.setOnClickListener(this);
        iv_background = (ImageView) v.findViewById(R.id.bg_pic);
        iv_background.setOnClickListener(this);

        rl_person_address = (RelativeLayout) v.findViewById(R.id.rl_person_address);
        rl_person_address.setOnClickListener(this);

        rl_upd_password = (RelativeLayout) v.findViewById(R.id.rl_upd_password);
        rl_upd_password.setOnClickListener(this);

        rl_upd_mobile = (RelativeLayout) v.findViewById(R.id.rl_upd_mobile);
        rl_upd_mobile.setOnClickListener(this);

        tv_sex = (TextView) v.findViewById(R.id.tv_sex);
        rl_sex = (RelativeLayout) v.findViewById(R.id.rl_sex);
        rl_sex.setOnClickListener(this);

        tv_mobile = (TextView) v.findViewById(R.id.tv_mobile);

        tv_rank = (TextView) v.findViewById(R.id.tv_rank);

        tv_address = (TextView) v.findViewById(R.id.tv_address);

        h_line = v.findViewById(R.id.h_line);

        // Starts the profile load. The quick-login check below uses the locally held userInfo, not
        // the response.
        getUserInfo();
        if (!StringUtils.isBlank(userInfo.getQuickLoginType())) {
            // 如果是快捷登录，则不显示修改密码
            rl_upd_password.setVisibility(View.INVISIBLE);
            // INVISIBLE keeps the password row and its divider in the layout, so the rows below do
            // not move up.
            h_line.setVisibility(View.INVISIBLE);
        }

        delNetworkOnMainThreadException();
    }

    @Override
    public String initContent() {
        // Title text this fragment supplies to BaseFragment.
        return "个人设置";
    }

    @Override
    protected void onClickEvent(int id) {
        // The avatar and background branches use different request codes and a "photoKey" extra of
        // "head" or "bg". The request code is what decides the branch in onActivityResult.
        switch (id) {
            // 头像
            case R.id.rl_head:
            case R.id.head_pic:
                startActivityForResult(new Intent(getActivity(), SelectPicActivity.class).putExtra("photoKey",
                        "head"), TO_SELECT_PIC_HEAD);
                break;
            // 背景
            case R.id.rl_background:
            case R.id.bg_pic:
                startActivityForResult(new Intent(getActivity(), SelectPicActivity.class).putExtra("photoKey",
                        "bg"), TO_SELECT_PIC_BACKGROUND);
                break;
            //性别
            case R.id.rl_sex:
                Bundle bundle = new Bundle();
                // Falls back to an empty string when the profile has not loaded yet. The chosen
                // value comes back in onActivityResult under request code 3014.
                String sex = "";
                if (responseDto != null)
                    sex = responseDto.getSex();
                bundle.putString("sex", sex);
                gotoSecondActivityForResult(3014, "性别", bundle);
                break;
            // 更换手机号
            case R.id.rl_upd_mobile:
                // Mobile and address settings are opened with switchFragment and expect no result.
                // Password is opened with gotoSecondActivity, also without a result.
                switchFragment(3013, "更换手机号");
                break;
            // 个人地址设置
            case R.id.rl_person_address:
                switchFragment(3011, "个人地址设置");
                break;
            // 修改密码
            case R.id.rl_upd_password:
    			gotoSecondActivity(3012, "修改密码");
    			break;
            default:
                // Any click id without a case only shows a tip.
                showMessageTip("没有实现这个button的点击事件");
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Only RESULT_OK is handled; a cancelled pick or picker skips straight to the super call
        // at the end.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TO_SELECT_PIC_HEAD) {
                headPicPath = data.getStringExtra("photo_path");
                Bitmap bitmap = ImageUtils.getBitmapForFile(headPicPath);
                // The bitmap loaded from the picked path goes through compressImage, then through
                // adjustDegree, which also receives the original path.
                headBm = MediaUtils.adjustDegree(headPicPath, ImageUtils.compressImage(bitmap));
                // Fixed folder under the external storage root, created if missing; the result of
                // mkdirs is not checked.
                String savePath = new File(Environment.getExternalStorageDirectory(), "").getPath() + "/hefumanjia/fmjImage";
                File saveFolder = new File(savePath);
                if (!saveFolder.exists()) {
                    saveFolder.mkdirs();
                }
                // From here on savePath holds the file path, not the folder path.
                savePath = savePath.concat("/" + "head" + ".jpg");
                // The avatar is always written as head.jpg, so each new pick overwrites the
                // previous file.
                ImageUtils.saveBitmap(headBm, savePath);

                UploadFileRequestDto uploadFileRequestDto = new UploadFileRequestDto();
                UpdUserRequestDto requestDto = new UpdUserRequestDto();
                requestDto.setToken(userInfo.getToken());
                // savePath was built by concatenation and is never blank here, so the upload
                // always runs.
                if (!StringUtils.isBlank(savePath)) {
                    // The form field head_pic is set to the literal name of the multipart part
                    // that carries the file.
                    requestDto.setHead_pic("head_pic");
                    uploadFileRequestDto.addFile("head_pic", new File(savePath));

                    // Sends the token and head.jpg as a multipart updUser request; the picture is
                    // shown only from the success callback.
                    sendRequest("https://api.example/api_app/user/usercenter/updUser",
                            requestDto, uploadFileRequestDto,
                            new BaseResponseListener<String>(this) {
                                @Override
                                protected void processSuccess(String responseText) {
                                    // This reads the profile cached by getUserInfo, not
                                    // responseText, so a server-side picture URL already known
                                    // from the earlier load (or, when it did not load, the
                                    // stored user's) decides which branch runs.
                                    String head_pic = responseDto == null ? userInfo.getHeadPic() : responseDto.getHead_pic();
                                    // When an avatar URL is already known, the bitmap at that URL
                                    // is fetched with getHttpBitmap and passed to putImage under
                                    // that URL. iv_head is then shown from it, with
                                    // R.drawable.user as the default.
                                    if (!StringUtils.isBlank(head_pic)) {
                                        RequestUtils.putImage(head_pic, RequestUtils.getHttpBitmap(head_pic));
                                        RequestUtils.showImage(iv_head, head_pic, R.drawable.user);
                                    } else {
                                        // With no known URL, the profile is fetched again to learn
                                        // the avatar URL the server now holds.
                                        SettingRequestDto requestDto = new SettingRequestDto();
                                        requestDto.setToken(LibraryConst.userInfo.getToken());
                                        SettingFragment.this.sendRequest("https://api.example/api_app/user/usercenter/getuserinfo",
                                                requestDto,
                                                new BaseResponseListener<String>(SettingFragment.this) {
                                                    @Override
                                                    protected void processSuccess(String responseText) {
                                                        BaseModel<SettingResponseDto> baseModel = GsonUtils.fromJson(responseText,
                                                                new TypeToken<BaseModel<SettingResponseDto>>() {
                                                                }.getType());
                                                        // The whole cached profile is replaced, so sex,
                                                        // mobile and the other fields are refreshed as well.
                                                        responseDto = baseModel.getData();
                                                        String head_pic = responseDto.getHead_pic();

                                                        RequestUtils.showImage(iv_head, head_pic,
                                                                R.drawable.user);
                                                        // Also updates the shared LibraryConst.userInfo, so
                                                        // later reads of getHeadPic see the new URL.
                                                        LibraryConst.userInfo.setHeadPic(head_pic);
                                                    }
                                                });
                                    }
                                    // Reached in both branches, right after the refetch has been
                                    // sent, without waiting for its answer.
                                    isHeadBmChange = true;

                                }
                            });
                }
            } else if (requestCode == TO_SELECT_PIC_BACKGROUND) {
                // Works like the avatar branch, but with bg.jpg, the bg_pic field, iv_background
                // and R.drawable.user_set as the default.
                backgroundPicPath = data.getStringExtra("photo_path");
                Bitmap bitmap = ImageUtils.getBitmapForFile(backgroundPicPath);
                bgBm = MediaUtils.adjustDegree(backgroundPicPath, ImageUtils.compressImage(bitmap));
                String savePath = new File(Environment.getExternalStorageDirectory(), "").getPath() + "/hefumanjia/fmjImage";
                File saveFolder = new File(savePath);
                if (!saveFolder.exists()) {
                    saveFolder.mkdirs();
                }
                // The background always overwrites bg.jpg in the same folder.
                savePath = savePath.concat("/" + "bg" + ".jpg");
                ImageUtils.saveBitmap(bgBm, savePath);

                UploadFileRequestDto uploadFileRequestDto = new UploadFileRequestDto();
                UpdUserRequestDto requestDto = new UpdUserRequestDto();
                requestDto.setToken(userInfo.getToken());
                if (!StringUtils.isBlank(savePath)) {
                    requestDto.setBg_pic("bg_pic");
                    uploadFileRequestDto.addFile("bg_pic", new File(savePath));

                    sendRequest("https://api.example/api_app/user/usercenter/updUser",
                            requestDto, uploadFileRequestDto,
                            new BaseResponseListener<String>(this) {
                                @Override
                                protected void processSuccess(String responseText) {
                                    // As with the avatar, the cached profile, or the stored user
                                    // when it is null, decides whether to refetch the picture or
                                    // the whole profile.
                                    String bg_pic = responseDto == null ? userInfo.getBgPic() : responseDto.getBg_pic();
                                    if (!StringUtils.isBlank(bg_pic)) {
                                        RequestUtils.putImage(bg_pic, RequestUtils.getHttpBitmap(bg_pic));
                                        RequestUtils.showImage(iv_background, bg_pic,
                                                R.drawable.user_set);
                                    } else {
                                        SettingRequestDto requestDto = new SettingRequestDto();
                                        requestDto.setToken(LibraryConst.userInfo.getToken());
                                        SettingFragment.this.sendRequest("https://api.example/api_app/user/usercenter/getuserinfo",
                                                requestDto,
                                                new BaseResponseListener<String>(SettingFragment.this) {
                                                    @Override
                                                    protected void processSuccess(String responseText) {
                                                        BaseModel<SettingResponseDto> baseModel = GsonUtils.fromJson(responseText,
                                                                new TypeToken<BaseModel<SettingResponseDto>>() {
                                                                }.getType());
                                                        // Replaces the whole cached profile, just as the
                                                        // avatar refetch does.
                                                        responseDto = baseModel.getData();
                                                        String bg_pic = responseDto.getBg_pic();

                                                        RequestUtils.showImage(iv_background, bg_pic,
                                                                R.drawable.user_set);
                                                        // Keeps LibraryConst.userInfo's background URL in
                                                        // step with the server's.
                                                        LibraryConst.userInfo.setBgPic(bg_pic);
                                                    }
                                                });
                                    }
                                    isBgBmChange = true;
                                }
                            });
                }

            } else if (requestCode == 3014) {
                // Sex code returned by the sex picker opened with request code 3014.
                final String sex = data.getStringExtra("sex");
                UpdUserRequestDto requestDto = new UpdUserRequestDto();
                requestDto.setToken(userInfo.getToken());
                requestDto.setSex(sex);
                // The updUser request carries only the token and sex, and its success callback
                // does nothing.
                sendRequest("https://api.example/api_app/user/usercenter/updUser",
                        requestDto,
                        new BaseResponseListener<String>(this) {
                            @Override
                            protected void processSuccess(String responseText) {

                            }
                        });
                // The cached profile and tv_sex change right after sending, without waiting for
                // the response, so the screen shows the new value even if the request fails.
                if (responseDto != null)
                	responseDto.setSex(sex);
                // Any value other than MAN shows female here. For example, an empty string shows
                // female, whereas getUserInfo would show 未知 for it.
                if (MAN.equals(sex)) {
                    tv_sex.setText(R.string.sex_man);
                } else {
                    tv_sex.setText(R.string.sex_woman);
                }
            }
        }
        // Called for every result, including those handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads the profile by token and, on success, caches it in responseDto before filling the
     * views from it.
     */
    private void getUserInfo(){
        SettingRequestDto requestDto = new SettingRequestDto();
        requestDto.setToken(userInfo.getToken());
        sendRequest("https://api.example/api_app/user/usercenter/getuserinfo",
                requestDto,
    		    new BaseResponseListener<String>(this) {
    		        @Override
    		        protected void processSuccess(String responseText) {
    		            BaseModel<SettingResponseDto> baseModel = GsonUtils.fromJson(responseText,
    		                    new TypeToken<BaseModel<SettingResponseDto>>() {
    		            }.getType());
    		            responseDto = baseModel.getData();

                        // Only a normal login takes the avatar from the server profile; a quick
                        // login shows the avatar URL held in LibraryConst.userInfo.
                        if(StringUtils.isBlank(LibraryConst.userInfo.getQuickLoginType())){
                            // 普通登录走这里
                            String head_pic = responseDto.getHead_pic();
                            RequestUtils.showImage(iv_head, head_pic, R.drawable.user);
                        }
                        else{
                            // 快捷登录
                            RequestUtils.showImage(iv_head, LibraryConst.userInfo.getHeadPic(), R.drawable.user);
                        }

    		            // The background comes from the server profile for both login types.
    		            String bg_pic = responseDto.getBg_pic();
    		            RequestUtils.showImage(iv_background, bg_pic, R.drawable.user_set);

                    // "0" shows male, "1" shows female, and any other value, such as null or "2",
                    // shows 未知.
                    if (MAN.equals(responseDto.getSex())) {
                        tv_sex.setText(R.string.sex_man);
                    } else if (WOMAN.equals(responseDto.getSex())) {
                        tv_sex.setText(R.string.sex_woman);
                    } else {
                        tv_sex.setText("未知");
                    }
                    // Mobile and rank are shown as the server sends them.
                    tv_mobile.setText(responseDto.getMobile_phone());
                    tv_rank.setText(responseDto.getUser_rank());

                    // The three location values go through util together, and the combined name
                    // fills tv_address.
                    String detailAddress = util.getProvinceCityRegionNameNoBlank(responseDto.getProvince(), responseDto.getCity(), responseDto.getDistrict());
                    tv_address.setText(detailAddress);

                    }
                });

    }

}
