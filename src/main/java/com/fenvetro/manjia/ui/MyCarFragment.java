/*
 * Shows the user's shopping cart: on creation it fetches the cart items and hands them to a
 * MyCarAdapter that also receives the total count and price labels, then reveals the bottom bar,
 * or shows the empty view on failure. mAdpter stays null until that load succeeds, so the back and
 * pay handlers check it first. Leaving via back and paying both send the adapter's record ids and
 * quantities to the cart-update endpoint, but only paying waits for the reply, before opening
 * checkout.
 */
package com.fenvetro.manjia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvetro.manjia.BaseFragment;
import com.fenvetro.manjia.LibraryConst;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.adapter.MyCarAdapter;
import com.fenvetro.manjia.model.BaseModel;
import com.fenvetro.manjia.net.BaseResponseListener;
import com.fenvetro.manjia.requestdto.MyCarRequestDto;
import com.fenvetro.manjia.requestdto.UpdCartRequestDto;
import com.fenvetro.manjia.responsedto.MyCarResponseDto;
import com.fenvetro.manjia.util.ApplicationUtils;
import com.fenvetro.manjia.util.GsonUtils;
import com.fenvetro.manjia.util.RequestUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class MyCarFragment extends BaseFragment {
	private LinearLayout mEmpty;
	private RelativeLayout rl_my_car_bottom;
	private TextView tv_total_count,tv_total_price,tv_go_shopping;
	private TextView tv_go_pay;
	private MyCarRequestDto mRequestDto = new MyCarRequestDto();
	/**
	 * Filled once the cart loads; the adapter shows this same list, and goToPay passes it to
	 * checkout as a Serializable.
	 */
	ArrayList<MyCarResponseDto.Carts> myCarArrayList = new ArrayList<MyCarResponseDto.Carts>();
	private ListView myCarList;
	private MyCarAdapter mAdpter;

	@Override
	protected int getLayoutId() {
		return R.layout.my_car;
	}
	@Override
	protected void onCreateViewDone(View view) {
		setBackVisible(true);
		setBackOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Quantities are sent only when the adapter exists and holds at least one item;
				// the screen then closes at once and opens MainActivity on the product tab without
				// waiting for the reply.
				if (null != mAdpter && mAdpter.getTotalCount() > 0) {
					updCartCnt();
				}
				ApplicationUtils.finish(getActivity());
				Intent intent = new Intent(getActivity(),MainActivity.class);
				intent.putExtra(LibraryConst.KEY_TAB_ID, LibraryConst.PRODUCT_TAB_ID);
				startActivity(intent);
			}
		});
		tv_total_count = (TextView) view.findViewById(R.id.tv_total_count);
		tv_total_price = (TextView) view.findViewById(R.id.tv_total_price);
		tv_go_pay = (TextView) view.findViewById(R.id.tv_go_pay);
		tv_go_pay.setOnClickListener(this);
		
		mEmpty = (LinearLayout) view.findViewById(R.id.ll_empty);
		
		rl_my_car_bottom = (RelativeLayout) view.findViewById(R.id.rl_my_car_bottom);
		
		tv_go_shopping = (TextView) view.findViewById(R.id.tv_go_shopping);
		tv_go_shopping.setOnClickListener(this);
		
		myCarList = (ListView) view.findViewById(R.id.lv_my_car_list);

		mRequestDto.setToken(userInfo.getToken());
		sendRequest("https://www.shop.example/api_app/user/goodslist/getCarts", mRequestDto, new BaseResponseListener<String>(this) {

			protected void processSuccess(String responseText) {
				BaseModel<MyCarResponseDto> baseModel = GsonUtils.fromJson(responseText, new TypeToken<BaseModel<MyCarResponseDto>>() {
				}.getType());
                MyCarResponseDto data = baseModel.getData();
                // getCarts_list returns an array, which is wrapped as a list so its items can be
                // appended to the shared list.
                myCarArrayList.addAll(Arrays.asList(data.getCarts_list()));
                mAdpter = new MyCarAdapter(MyCarFragment.this, myCarArrayList, tv_total_count, tv_total_price);
                myCarList.setAdapter(mAdpter);
                tv_total_count.setText(String.valueOf(mAdpter.getTotalCount()));
                // The labels are set from the adapter right away; e.g. a total price string of
                // "12.50" shows as "¥12.50".
                tv_total_price.setText("¥".concat(mAdpter.getTotalPrice()));
                rl_my_car_bottom.setVisibility(View.VISIBLE);
			};

			@Override
			public void processFailure(BaseModel baseModel) {
				// The message number goes to checkRepeatLogin first, and then the list and bottom
				// bar are hidden in favour of the empty view.
				checkRepeatLogin(baseModel.getMsgno());
				mEmpty.setVisibility(View.VISIBLE);
				myCarList.setVisibility(View.GONE);
				rl_my_car_bottom.setVisibility(View.GONE);
				}

		});

	}
	@Override
	public String initContent() {
		return "我的购物车";
	}

	@Override
	protected void onClickEvent(int viewId) {
		switch (viewId) {
		case R.id.tv_go_shopping:
			Bundle bundle = new Bundle();
			bundle.putBoolean("product_home_page_flag", true);
			gotoSecondActivity(103, "商品展厅", bundle);
			break;
		case R.id.tv_go_pay:
			// Paying needs a loaded adapter with a positive total count; otherwise a tip is shown
			// and nothing is sent.
			if (null == mAdpter || mAdpter.getTotalCount() <= 0) {
				showMessageTip("当前购物车无商品，请选择商品购买");
				return;
			}
			goToPay();
			break;
		default:
			showMessageTip("没有实现这个button的点击事件");
			break;
		}
	}
	
	
	/**
	 * The server cart is updated with the edited quantities first; only on success are the label
	 * texts, including the ¥ prefix, and the item list bundled for checkout screen 306.
	 */
	private void goToPay() {
		UpdCartRequestDto requestDto = new UpdCartRequestDto();
		requestDto.setToken(userInfo.getToken());
		requestDto.setRec_id(mAdpter.getRecId());
		requestDto.setGoods_number(mAdpter.getGoodsNumber());
		sendRequest("https://www.shop.example/api_app/user/goodslist/updCart", requestDto, new BaseResponseListener<String>(this) {
			protected void processSuccess(String responseText) {
				Bundle bundle = new Bundle();
				bundle.putString("tv_total_count", tv_total_count.getText().toString());
				bundle.putString("tv_total_price", tv_total_price.getText().toString());
				bundle.putSerializable("lv_product_list", myCarArrayList);
				gotoSecondActivity(306, "结算中心" , bundle);
			}
		});
	}

	/**
	 * Sends the same update as goToPay, but through RequestUtils with a listener that ignores the
	 * reply.
	 */
	private void updCartCnt(){
		UpdCartRequestDto requestDto = new UpdCartRequestDto();
		requestDto.setToken(userInfo.getToken());
		requestDto.setRec_id(mAdpter.getRecId());
		requestDto.setGoods_number(mAdpter.getGoodsNumber());
		RequestUtils.sendRequest("https://www.shop.example/api_app/user/goodslist/updCart", requestDto, new BaseResponseListener<String>(this) {
			protected void processSuccess(String responseText) {

			}
		});
	}
}
