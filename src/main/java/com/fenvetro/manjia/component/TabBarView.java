/*
 * Drives a four-tab footer bar inside the activity's ll_tab_bar, highlighting one tab at a time
 * through its selected state and text color. The two static id arrays run in parallel: entry i
 * gives tab i's title and clickable area. One shared listener maps a clicked view's id to its
 * index, moves the highlight and then notifies TabBarViewClickListener. Calling setSelectedIndex
 * directly moves the highlight without any notification.
 */
package com.fenvetro.manjia.component;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fenvetro.manjia.R;

public class TabBarView {
    private static final int[] sTitleIds = new int[]{R.id.tv_tab_bar_item1,R.id.tv_tab_bar_item2,R.id.tv_tab_bar_item3,R.id.tv_tab_bar_item4};
    private static final int[] sRelativeLayoutIds = new int[]{R.id.rl_tab_bar_item1,R.id.rl_tab_bar_item2,R.id.rl_tab_bar_item3,R.id.rl_tab_bar_item4};

    private int mSelectedTextColor;
    private int mBlackTextColor;
    private TextView[] mTitles;         //标签
    private View[] mTabBarLayouts;      //标签出来区域
    private TabBarViewClickListener mCallback = null;
    /**
     * A value of -1 means no tab is highlighted yet, so the first selection has nothing to clear;
     * the constructor then selects tab 0.
     */
    private int mSelectedIndex = -1;


    public TabBarView(Activity activity,TabBarViewClickListener callBack){
        mCallback = callBack;
        mSelectedTextColor = activity.getResources().getColor(R.color.footer_tab_bar_text_color);
        mBlackTextColor = activity.getResources().getColor(R.color.default_light_dark);
        mTitles = new TextView[sRelativeLayoutIds.length];
        mTabBarLayouts = new View[sRelativeLayoutIds.length];
        View tabBarView = (View)activity.findViewById(R.id.ll_tab_bar);
        for(int i=0;i<sRelativeLayoutIds.length;i++){
            //tabbar初始化
            mTitles[i] = (TextView)tabBarView.findViewById(sTitleIds[i]);
            mTabBarLayouts[i] = tabBarView.findViewById(sRelativeLayoutIds[i]);
            mTabBarLayouts[i].setOnClickListener(mListener);
        }
        setSelectedIndex(0);
    }



    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor attaches it.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            // With no callback, clicks change nothing, not even the highlight.
            if(mCallback != null) {
                for(int i=0;i<sRelativeLayoutIds.length;i++){
                    if(sRelativeLayoutIds[i] == view.getId()) {
                        setSelectedIndex(i);
                        mCallback.onTabBarClicked(i);
                    }
                }
            }
        }
    };

    /**
     * 获取选择的tab index
     * @return
     */
    public final int getCurrentIndex() {
        return mSelectedIndex;
    }

    public final void setSelectedIndex(int index) {
        // An unchanged index, or one outside 0 to 3, is ignored. For example, going from 1 to 2
        // first resets tab 1 to the dark color and then highlights tab 2.
        if(mSelectedIndex != index) {
            if(index >= 0 && index < mTitles.length) {
                if(mSelectedIndex >= 0) {
                    mTabBarLayouts[mSelectedIndex].setSelected(false);
                    mTitles[mSelectedIndex].setTextColor(mBlackTextColor);
                    mTitles[mSelectedIndex].setSelected(false);
                }
                mTabBarLayouts[index].setSelected(true);
                mTitles[index].setTextColor(mSelectedTextColor);
                mTitles[index].setSelected(true);
                mSelectedIndex = index;
            }
        }
    }
}
