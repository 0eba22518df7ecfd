/*
 * Shows a full-width drop-down of product categories from a list of GoodCatResponseDto.Cat groups,
 * with group 0 in gv_cat_list1 and group 1 in gv_cat_list2. A tap reaches OnSelectedListener with
 * the chosen SmallCat in the first argument for the first grid and in the second argument for the
 * second. showPopupWindow stores the list, rebuilds both adapters and shows the window, or
 * dismisses it if it is already open. The click handlers read that stored list, so positions match
 * the adapters. On dismiss, the list button loses its selected state and its icon is reset.
 */
package com.fenvetro.manjia.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvetro.manjia.R;
import com.fenvetro.manjia.adapter.GoodCatAdapter;
import com.fenvetro.manjia.responsedto.GoodCatResponseDto;

import java.util.ArrayList;
import java.util.Arrays;

public class SelectGroupWindow extends PopupWindow {



    private View conentView;
    private TextView tv_all_cat;
    private GridView gv_cat_list1;
    private GridView gv_cat_list2;
    private Context context;
    private  OnSelectedListener onSelectedListener;
    private LinearLayout ll_product_list_btn;
    /**
     * Starts empty and is replaced on each show; the grid handlers index groups 0 and 1 of it.
     */
    private ArrayList<GoodCatResponseDto.Cat> catList = new ArrayList<>();
    private ImageView imageView;
    public SelectGroupWindow(Activity context,OnSelectedListener onSelectedListener,View listButton,ImageView listIcon) {
        this.context = context;
        this.onSelectedListener = onSelectedListener;
        this.ll_product_list_btn = (LinearLayout)listButton;
        this.imageView = listIcon;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.product_pop_select, null);
        this.tv_all_cat = (TextView)conentView.findViewById(R.id.tv_all_cat);
        this.tv_all_cat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "All items" has no real category, so it is sent as a SmallCat with an empty
                // cat_id and a fixed display name, in the first argument.
                GoodCatResponseDto.Cat.SmallCat catDto = new GoodCatResponseDto.Cat.SmallCat();
                catDto.setCat_id("");
                catDto.setCat_name("全部商品");
                onSelectedListener.onGroupSelected(catDto,null);
            }
        });
        this.gv_cat_list1 = (GridView)conentView.findViewById(R.id.gv_cat_list1);
        this.gv_cat_list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position maps straight to the array index, because this grid's adapter
                // was built from the same array of group 0.
                GoodCatResponseDto.Cat.SmallCat catDto = catList.get(0).getSmallCatList()[position];
                onSelectedListener.onGroupSelected(catDto,null);
            }
        });


        this.gv_cat_list2 = (GridView)conentView.findViewById(R.id.gv_cat_list2);
        this.gv_cat_list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GoodCatResponseDto.Cat.SmallCat catDto = catList.get(1).getSmallCatList()[position];
                // Null comes first and the choice second, so the listener can tell the second grid
                // apart from the first.
                onSelectedListener.onGroupSelected(null,catDto);
            }
        });

        int h = context.getWindowManager().getDefaultDisplay().getHeight();
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        // 设置弹出窗体的View
        this.setContentView(conentView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // 刷新状态
        this.update();
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // Runs however the window closes, including outside touches, so the button that opened it
        // always returns to its unselected look.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                ll_product_list_btn.setSelected(false);
                imageView.setImageResource(R.drawable.list);
            }
        });
    }

    /**
     * For grid taps exactly one argument is non-null, which identifies the grid; the all-items
     * entry arrives in the first.
     */
    public interface  OnSelectedListener {
        public void onGroupSelected(GoodCatResponseDto.Cat.SmallCat smallCat1, GoodCatResponseDto.Cat.SmallCat smallCat2);
    }

    private void setClickable(int id){
        View v = conentView.findViewById(id);
    }

    /**
     * 显示popupWindow
     *
     * @param parent
     */
    public void showPopupWindow(View parent,ArrayList<GoodCatResponseDto.Cat> catList) {
        if (!this.isShowing()) {
            // The list must hold at least two groups, since indexes 0 and 1 are read here and
            // again by the click handlers.
            this.catList = catList;

            // 第一层目录
            ArrayList<GoodCatResponseDto.Cat.SmallCat> smallCatList1 = new ArrayList<GoodCatResponseDto.Cat.SmallCat>();
            // The array is copied into an ArrayList because GoodCatAdapter is built from a list.
            smallCatList1.addAll(Arrays.asList(catList.get(0).getSmallCatList()));
            GoodCatAdapter groupAdapter1 = new GoodCatAdapter(context,smallCatList1);
            this.gv_cat_list1.setAdapter(groupAdapter1);

            // 第二层目录
            ArrayList<GoodCatResponseDto.Cat.SmallCat> smallCatList2 = new ArrayList<GoodCatResponseDto.Cat.SmallCat>();
            smallCatList2.addAll(Arrays.asList(catList.get(1).getSmallCatList()));
            GoodCatAdapter groupAdapter2 = new GoodCatAdapter(context,smallCatList2);
            this.gv_cat_list2.setAdapter(groupAdapter2);

            // TODO 这样写得仅限于catList存在两组 , 需要修改成动态的

            int[] location = new int[2];
            parent.getLocationOnScreen(location);
            // With no offset the window opens directly under the parent's bottom-left corner.
            this.showAsDropDown(parent);
        } else {
            this.dismiss();
        }
    }
}
