/*
 * Shows one product: it reads the goods id, sn, name, price and last time from the hosting
 * activity's intent extras, loads a web detail page for that id into a CacheWebView, and lets the
 * user pick a quantity with plus and minus buttons. The quantity exists only as the text of
 * tv_product_count, which addCart and goPay both read as the goods number. initCarCount fetches
 * the cart and shows its entry count on the activity's badge, both on creation and after each
 * successful add. Links tapped inside the detail page open screen 2011 instead of loading in
 * place.
 */
package com.fenvetro.manjia.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvetro.manjia.BaseFragment;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.component.CacheWebView;
import com.fenvetro.manjia.model.BaseModel;
import com.fenvetro.manjia.net.BaseResponseListener;
import com.fenvetro.manjia.requestdto.AddCartRequestDto;
import com.fenvetro.manjia.requestdto.MyCarRequestDto;
import com.fenvetro.manjia.responsedto.MyCarResponseDto;
import com.fenvetro.manjia.util.GsonUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class ProductFragment extends BaseFragment {

	private Bundle bundle;
	private String goods_id;
	private String goods_sn;
	private String goods_name;
	private String goods_price;
	private String last_time;
	private CacheWebView wv_product_detail;
	private TextView tv_delete;
	private TextView tv_add;
	private TextView tv_product_count;
	private ImageView iv_car;
	private TextView tv_car_cnt;

	@Override
	protected int getLayoutId() {
		return R.layout.product;
	}

	@Override
	protected void onCreateViewDone(View view) {
		// The extras are kept in a field so the back listener can still read key_carts_flg when it
		// is pressed later.
		bundle = getActivity().getIntent().getExtras();
		goods_id = bundle.getString("key_goods_id");
		goods_sn = bundle.getString("key_goods_sn");
		goods_name = bundle.getString("key_goods_name");
		goods_price = bundle.getString("key_goods_price");
		last_time = bundle.getString("key_last_time");

		setBackVisible(true);
		setCarVisible(true);
		setBackOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断是否从购物车跳转过来
				boolean from_carts_flg = ProductFragment.this.bundle
						.getBoolean("key_carts_flg");
				if (from_carts_flg) { // 从购物车部分跳转过来
					switchFragment(303, "我的购物车");
				} else {
					goBack();
				}
			}
		});

		wv_product_detail = (CacheWebView) view
				.findViewById(R.id.wv_product_detail);
		wv_product_detail.setWebViewClient(new MyWebViewClient());
		// The id is a path segment and last_time a query value, e.g. id 42 gives
		// ".../product/42?last_time=" followed by the last time string.
		wv_product_detail.loadUrl("https://www.shop.example/api_app/webview/product/"
				+ goods_id + "?last_time=" + last_time);

		tv_add = (TextView)view.findViewById(R.id.tv_add);
		tv_add.setOnClickListener(this);
		tv_delete = (TextView)view.findViewById(R.id.tv_delete);
		tv_delete.setOnClickListener(this);
		tv_product_count = (TextView)view.findViewById(R.id.tv_product_count);
		setOnClickListener(view, R.id.tv_add_cart);
		setOnClickListener(view, R.id.tv_go_pay);
		
		// The cart icon and its count badge are looked up in the activity's layout, not in this
		// fragment's view.
		iv_car = (ImageView)getActivity().findViewById(R.id.iv_car);
		iv_car.setOnClickListener(this);
		tv_car_cnt = (TextView)getActivity().findViewById(R.id.tv_car_count);
		
		initCarCount();
	}

	@Override
	public String initContent() {
		return "套餐";
	}

	@Override
	protected void onClickEvent(int viewId) {
		switch (viewId) {
		case R.id.tv_delete:
			// Minus only acts while the count is above 1, so the quantity never drops below 1: 2
			// becomes 1, and 1 stays 1. Both branches rely on the text always being a plain
			// integer.
			if(Integer.valueOf(tv_product_count.getText().toString()) > 1) {
				tv_product_count.setText(String.valueOf(Integer.parseInt(tv_product_count.getText().toString()) -1));
			}
			break;
		case R.id.tv_add:
			// Plus stops at ADD_PRODUCT_MAX_COUNT, so the quantity stays between 1 and that bound.
			if(Integer.valueOf(tv_product_count.getText().toString()) < ADD_PRODUCT_MAX_COUNT) {
				tv_product_count.setText(String.valueOf(Integer.parseInt(tv_product_count.getText().toString()) +1));
			}
			break;
		case R.id.tv_add_cart:
			addCart();
			break;
		case R.id.tv_go_pay:
			goPay();
			break;
		case R.id.iv_car:
			switchFragment(303, "我的购物车");
			break;
		default:
			showMessageTip("没有实现这个button的点击事件");
		}
	}

	/**
	 * 初始化购物车的商品数量
	 */
	private void initCarCount() {
		// The request carries only the user token; the whole cart list comes back.
		MyCarRequestDto requestDto = new MyCarRequestDto();
		requestDto.setToken(userInfo.getToken());
		sendRequest("https://www.shop.example/api_app/user/goodslist/getCarts", requestDto,
				new BaseResponseListener<String>(this) {

					@Override
					protected void processSuccess(String responseText) {
						BaseModel<MyCarResponseDto> baseModel = GsonUtils.fromJson(responseText, 
								new TypeToken<BaseModel<MyCarResponseDto>>() {}.getType());
						MyCarResponseDto data = baseModel.getData();
						ArrayList<MyCarResponseDto.Carts> myCarArrayList = new ArrayList<MyCarResponseDto.Carts>();
						myCarArrayList.addAll(Arrays.asList(data.getCarts_list()));
						
						// The badge shows the number of cart entries, not the sum of their
						// quantities: two entries with quantities 3 and 1 show "2". An empty cart
						// hides the badge.
						int total = myCarArrayList.size();
						if(total > 0){
							tv_car_cnt.setVisibility(View.VISIBLE);
						}else{
							tv_car_cnt.setVisibility(View.GONE);
						}
						tv_car_cnt.setText(String.valueOf(total));
					}

					@Override
					protected void processFailure(BaseModel model) {
						// On failure the response's msgno goes to checkRepeatLogin, and the badge
						// is then hidden and emptied.
						checkRepeatLogin(model.getMsgno());
						
						tv_car_cnt.setVisibility(View.GONE);
						tv_car_cnt.setText("");
					}
				});
	}
	
	
	/**
	 * 添加到购物车
	 */
	private void addCart() {
		AddCartRequestDto requestDto = new AddCartRequestDto();
		requestDto.setToken(userInfo.getToken());
		requestDto.setGoods_sn(goods_sn);
		// The goods number is sent as the displayed text of the quantity view.
		requestDto.setGoods_number(tv_product_count.getText().toString());

		sendRequest("https://www.shop.example/api_app/user/goodslist/addCart", requestDto,
				new BaseResponseListener<String>(this, false) {

					// A successful add only refreshes the badge, by refetching the whole cart.
					@Override
					protected void processSuccess(String responseText) {
						// 刷新购物车中数量
						initCarCount();
					}
				});
	}

	/**
	 * 去结算
	 */
	private void goPay() {
		// This local bundle shadows the field and carries the checkout data for screen 306.
		Bundle bundle = new Bundle();
		bundle.putString("goods_sn", goods_sn);
		bundle.putString("tv_total_count", tv_product_count.getText().toString());
		//tv_total_price
		double total = Double.parseDouble(goods_price) * Integer.parseInt(tv_product_count.getText().toString());
    	DecimalFormat df = new DecimalFormat("0.00");

		bundle.putString("tv_total_price", "¥".concat(df.format(total)));
		ArrayList<MyCarResponseDto.Carts> myCarArrayList = new ArrayList<MyCarResponseDto.Carts>();
		MyCarResponseDto myCar = new MyCarResponseDto();
		// Carts is an inner class, so it needs a MyCarResponseDto instance to be created. The
		// single entry mirrors the cart list's shape, so checkout gets the same list type as a
		// cart checkout would.
		MyCarResponseDto.Carts cart = myCar.new Carts();
		cart.setGoods_number(tv_product_count.getText().toString());
		cart.setGoods_price(goods_price);
		cart.setGoods_name(goods_name);
		myCarArrayList.add(cart);
		bundle.putSerializable("lv_product_list", myCarArrayList);
		gotoSecondActivity(306, "结算中心", bundle);
	}

	/**
	 * webView跳转
	 * 
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true keeps the WebView from loading the URL itself. The URL goes out as
			// key_url, the extra that ProductSingleFragment loads.
			Bundle bundle = new Bundle();
			bundle.putString("key_url", url);
			gotoSecondActivity(2011,
					"商品详细", bundle);
			return true;
		}

	}

}
