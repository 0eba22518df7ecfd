/*
 * Supplies banner pages to ViewFlow: each page is a full-size ImageView whose picture is loaded
 * from the entry's imgUrl. A tap opens SecondActivity with page id 104 and the entry's link when
 * it has one. In looping mode it reports Integer.MAX_VALUE items and maps every position back onto
 * the list with a modulus, so the pager can keep advancing without reaching an end.
 */
package com.fenvetro.manjia.util.bannerview;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenvetro.manjia.LibraryConst;
import com.fenvetro.manjia.ui.SecondActivity;
import com.fenvetro.manjia.util.RequestUtils;
import com.fenvetro.manjia.util.StringUtils;

import java.util.List;

/**
 * 广告条的图片，点击打开广告详细页面
 */
public class ImagePagerAdapter extends BaseAdapter {

    private Context context;
    private List<AdDomain> adList;
    private boolean isInfiniteLoop;

    public ImagePagerAdapter(Context context, List<AdDomain> adList) {
        this.context = context;
        this.adList = adList;
    }

    /**
     * 循环播放时位置无限，实际图片为 position % 图片张数
     */
    public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    @Override
    public int getCount() {
        // In looping mode the list must not be empty, since getItem would then compute % 0 and
        // throw ArithmeticException.
        return isInfiniteLoop ? Integer.MAX_VALUE : adList.size();
    }

    @Override
    public AdDomain getItem(int position) {
        // E.g. 3 ads in looping mode: position 7 maps to index 1.
        return adList.get(isInfiniteLoop ? position % adList.size() : position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views handed back by ViewFlow are reused; the image and listener are set again every
        // time, so a reused view never keeps an earlier ad's link.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        final AdDomain ad = getItem(position);
        RequestUtils.showImage(imageView, ad.getImgUrl());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entries with a null or blank link ignore the tap.
                if (StringUtils.isBlank(ad.getTargetUrl())) {
                    return;
                }
                // 与 gotoSecondActivity(104, "广告详细") 相同的画面
                Intent intent = new Intent(context, SecondActivity.class);
                intent.putExtra(LibraryConst.PAGE_ID_PARAM, 104);
                intent.putExtra(LibraryConst.PAGE_TITLE_PARAM, "广告详细");
                intent.putExtra(LibraryConst.KEY_ADVERTISEMENT_LINK, ad.getTargetUrl());
                context.startActivity(intent);
            }
        });
        return imageView;
    }
}
