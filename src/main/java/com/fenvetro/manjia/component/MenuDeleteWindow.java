/*
 * Wraps a PopupWindow around the chat_operation_menu_delete layout, a one-action menu whose
 * tv_delete view reports clicks to the listener passed in. The constructor sets size, focus, a
 * transparent background and the animation once. showPopupWindow then toggles the window: it shows
 * it over the anchor when hidden and dismisses it when shown.
 */
package com.fenvetro.manjia.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.fenvetro.manjia.R;
import com.fenvetro.manjia.util.DensityUtil;

public class MenuDeleteWindow extends PopupWindow {

    private View conentView;
    private View.OnClickListener onClickListener;

    public MenuDeleteWindow(final Activity context,View.OnClickListener onClickListener) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        conentView = inflater.inflate(R.layout.chat_operation_menu_delete, null);
        int h = context.getWindowManager().getDefaultDisplay().getHeight();
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        // 设置弹出窗体的View
        this.setContentView(conentView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // Together with the background drawable set below, this lets a touch outside the popup
        // close it.
        this.setOutsideTouchable(true);
        // 刷新状态
        this.update();
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimationPreview);

        this.onClickListener = onClickListener;
        // Only tv_delete is wired, so the listener hears clicks from that view alone.
        this.setClickable(R.id.tv_delete);
    }

    private void setClickable(int id){
        View v = conentView.findViewById(id);
        v.setOnClickListener(onClickListener);
    }

    /**
     * 显示popupWindow
     *
     * @param parent
     */
    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            // A drop-down opens below the anchor. Subtracting the anchor's height and
            // DensityUtil.px2dip(120) lifts the popup above the anchor instead.
            int yOffset = -parent.getHeight() - DensityUtil.px2dip(120);
            this.showAsDropDown(parent, 0, yOffset);
        } else {
            this.dismiss();
        }
    }
}
