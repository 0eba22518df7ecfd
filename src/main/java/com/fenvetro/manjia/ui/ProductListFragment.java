/*
 * Shows a paged product grid with pull-to-refresh, filtered by category. Each press of the filter
 * button fetches the category list from getGoodCat and opens a SelectGroupWindow. A pick on its
 * left and right sides is folded by setGroupDisplay into cur_cat_id, and performSearch then
 * reloads from the first page. Pull down reruns performSearch and pull up calls loadMore; both
 * send the shared mRequestDto through loadProductList. The mIsLoadMore flag tells the response
 * handler whether to append to the adapter or replace it, and mStartNo advances only after a later
 * page actually arrives.
 */
package com.fenvetro.manjia.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.fenvetro.manjia.BaseFragment;
import com.fenvetro.manjia.LibraryConst;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.adapter.ProductListAdapter;
import com.fenvetro.manjia.component.SelectGroupWindow;
import com.fenvetro.manjia.model.BaseModel;
import com.fenvetro.manjia.net.BaseResponseListener;
import com.fenvetro.manjia.requestdto.GoodCatRequestDto;
import com.fenvetro.manjia.requestdto.ProductListRequestDto;
import com.fenvetro.manjia.responsedto.GoodCatResponseDto;
import com.fenvetro.manjia.responsedto.ProductListResponseDto;
import com.fenvetro.manjia.util.GsonUtils;
import com.fenvetro.manjia.util.RequestUtils;
import com.fenvetro.manjia.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class ProductListFragment extends BaseFragment {

	// 相关view
	private LinearLayout mEmpty;
	/** 商品表 */
	private PullToRefreshGridView gv_product_list;
	// 商品list分类
	private TextView tv_cat_name1;
	private TextView tv_cat_name2;
	private LinearLayout ll_product_list_btn;
	private ImageView iv_product_list_btn;

	// 相关变量
	private boolean mIsLoadMore;
	/**
	 * Start index of the last page loaded. It grows by mLoadNum only when a load-more succeeds.
	 */
	private int mStartNo;
	/**
	 * Page size, read from the product_load_number resource and also sent as the request's
	 * recond_count.
	 */
	private int mLoadNum;
	// http请求参数
	private ProductListRequestDto mRequestDto = new ProductListRequestDto();
	// 相关的Adapter
	private ProductListAdapter mAdpter;
	// 下拉列表
	private SelectGroupWindow selectGroupWindow;

	/**
	 * Value sent as cat_id. Its forms are "id1", "id1,id2" or ",id2", and it stays empty until a
	 * category is picked.
	 */
	private String cur_cat_id = "";
	/**
	 * The left and right ids are kept apart so that a later pick on one side can be combined with
	 * the earlier pick on the other.
	 */
	private String cur_cat_id1 = "";
	private String cur_cat_id2 = "";
	private String cur_cat_name = "全部商品";

	@Override
	protected int getLayoutId() {
		return R.layout.product_list;
	}

	@Override
	protected void onCreateViewDone(View view) {
		Bundle bundle = getActivity().getIntent().getExtras();
		// The extras may be absent; the back button shows only when product_home_page_flag is
		// true.
		if (bundle != null) {
			boolean homePageFlag = bundle
					.getBoolean("product_home_page_flag");
			if (homePageFlag) {
				setBackVisible(true);
			}
		}

		// 相关初期化工作
		mStartNo = 0;
		mLoadNum = getActivity().getResources().getInteger(R.integer.product_load_number);

		// This replaces the instance made by the field initializer; the token and page size set
		// here persist across every request.
		mRequestDto = new ProductListRequestDto();
		mRequestDto.setToken(userInfo.getToken());
		mRequestDto.setRecond_count(String.valueOf(mLoadNum));
		
		

		mEmpty = (LinearLayout) view.findViewById(R.id.ll_empty);

		tv_cat_name1 = (TextView) view.findViewById(R.id.tv_cat_name1);
		tv_cat_name2 = (TextView) view.findViewById(R.id.tv_cat_name2);
		ll_product_list_btn = (LinearLayout) view
				.findViewById(R.id.ll_product_list_btn);
		ll_product_list_btn.setOnClickListener(this);
		iv_product_list_btn = (ImageView) view
				.findViewById(R.id.iv_product_list_btn);
		// setGroupDisplay must run before performSearch so the search sends the newly built
		// cur_cat_id.
		selectGroupWindow = new SelectGroupWindow(getActivity(),
				new SelectGroupWindow.OnSelectedListener() {

					@Override
					public void onGroupSelected(GoodCatResponseDto.Cat.SmallCat catDto1,
							GoodCatResponseDto.Cat.SmallCat catDto2) {
						setGroupDisplay(catDto1, catDto2);
						// 查询商品
						performSearch();

						selectGroupWindow.dismiss();
					}
				}, ll_product_list_btn, iv_product_list_btn);

		gv_product_list = (PullToRefreshGridView) view
				.findViewById(R.id.gv_product_list);
		// 设定刷新方式
		gv_product_list.setMode(PullToRefreshBase.Mode.BOTH);
		// 设定临时标识
		gv_product_list
				.getLoadingLayoutProxy(true, false).setPullLabel(
						getString(R.string.pull_down_label));
		gv_product_list.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				getString(R.string.pull_down_refresh_label));
		gv_product_list
				.getLoadingLayoutProxy(true, false).setReleaseLabel(
						getString(R.string.pull_down_release_label));
		// The (true, false) proxy is the pull-down header and the (false, true) proxy is the
		// pull-up footer, so each direction gets its own labels.
		gv_product_list.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_up_label));
		gv_product_list.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.pull_up_refresh_label));
		gv_product_list.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.pull_up_release_label));

		// OnRefreshListener2 reports the two directions separately: down restarts from page 0 and
		// up appends the next page.
		gv_product_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// 查询
						performSearch();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// 加载下一页
						loadMore();
					}

				});

		// The first search sends an empty cat_id.
		cur_cat_id = "";
		// 查询
		performSearch();
	}


	@Override
	public String initContent() {
		return "商品";
	}

	@Override
	protected void onClickEvent(int viewId) {
		switch (viewId) {
		case R.id.ll_product_list_btn:
			// The button is marked selected and its icon switched at once; the popup itself
			// appears only after the category request returns.
			ll_product_list_btn.setSelected(true);
			iv_product_list_btn.setImageResource(R.drawable.list_click);
			showPopWindow();
			break;
		default:
			showMessageTip("没有实现这个button的点击事件");
		}
	}

	private void showPopWindow() {
		// 初始化商品分类下拉列表
		GoodCatRequestDto requestDto = new GoodCatRequestDto();
		requestDto.setToken(LibraryConst.userInfo.getToken());

		RequestUtils.sendRequest("https://www.shop.example/api_app/user/goodslist/getGoodCat",
				requestDto, new BaseResponseListener<String>(this) {

					@Override
					protected void processSuccess(String responseText) {
						BaseModel<GoodCatResponseDto> baseModel = GsonUtils
								.fromJson(
										responseText,
										new TypeToken<BaseModel<GoodCatResponseDto>>() {
										}.getType());
						GoodCatResponseDto data = baseModel.getData();
						ArrayList<GoodCatResponseDto.Cat> catList = new ArrayList<GoodCatResponseDto.Cat>();
						// Nothing is shown unless the category list arrives, and the list is
						// fetched again on every open.
						catList.addAll(Arrays.asList(data.getCat_list()));
						selectGroupWindow.showPopupWindow(ll_product_list_btn,
								catList);
					}

				});
	}

	/**
	 * 设置选中的分类名称
	 * 
	 * @param catDto1
	 * @param catDto2
	 */
	private void setGroupDisplay(GoodCatResponseDto.Cat.SmallCat catDto1,
			GoodCatResponseDto.Cat.SmallCat catDto2) {
		// 左格的分类
		if (catDto1 != null) {
			// Left pick: the id becomes the key, joined with any kept right id. For example, left
			// "3" with right "7" gives "3,7". A blank left id clears the right id and hides its
			// name, leaving cur_cat_id blank.
			cur_cat_id1 = catDto1.getCat_id();
			//初始化最终关键字
			cur_cat_id = cur_cat_id1;
			// 判断该值是否为空
			if (StringUtils.isBlank(cur_cat_id1)) {// 为空跳过
				cur_cat_id2 = "";
				tv_cat_name2.setVisibility(View.GONE);
			} else {
				// 判断该值是否为空
				if (StringUtils.isBlank(cur_cat_id2) == false) {
					cur_cat_id = cur_cat_id1
							.concat(",")
							.concat(cur_cat_id2);
				}
			}
			
			cur_cat_name = catDto1.getCat_name();
			tv_cat_name1.setVisibility(View.VISIBLE);
			tv_cat_name1.setText(cur_cat_name);
		}
		// 右格的分类
		if (catDto2 != null) {
			// Right pick: with a blank left id the key becomes ",7" and the left name is hidden;
			// otherwise it is "3,7". When both are passed, this block runs last and sets the final
			// key.
			cur_cat_id2 = catDto2.getCat_id();
			// 判断该值是否为空
			if (StringUtils.isBlank(cur_cat_id1)) {// 为空右格的分类id成为主关键字
				cur_cat_id =
						",".concat(cur_cat_id2);
				tv_cat_name1.setVisibility(View.GONE);
			} else {
				cur_cat_id = cur_cat_id1.concat(",").concat(
						cur_cat_id2);
			}
			
			cur_cat_name = catDto2.getCat_name();
			tv_cat_name2.setVisibility(View.VISIBLE);
			tv_cat_name2.setText(cur_cat_name);
		}
	}

	private void performSearch() {
		// A new search always restarts at index 0, and the response will replace the adapter.
		mIsLoadMore = false;
		mStartNo = 0;
		mRequestDto.setStart_index(String.valueOf(mStartNo));
		loadProductList(cur_cat_id);
	}

	private void loadMore() {
		mIsLoadMore = true;
		// The next index is asked for without moving mStartNo. With a page size of 10, the first
		// load-more sends "10"; after it succeeds, mStartNo is 10 and the next asks for "20". A
		// failed load-more leaves mStartNo as it was, so a retry asks for the same page.
		mRequestDto.setStart_index(String.valueOf(mStartNo + mLoadNum));
		loadProductList(cur_cat_id);
	}

	private void loadProductList(String catId) {
		// The token is reset on every call because the same DTO object is reused.
		mRequestDto.setToken(userInfo.getToken());
		mRequestDto.setCat_id(catId);

		sendRequest("https://www.shop.example/api_app/user/goodslist/getGoodList", mRequestDto,
				new BaseResponseListener<String>(this) {

					@Override
					protected void processSuccess(String responseText) {
						BaseModel<ProductListResponseDto> baseModel = GsonUtils
								.fromJson(
										responseText,
										new TypeToken<BaseModel<ProductListResponseDto>>() {
										}.getType());
						ProductListResponseDto data = baseModel.getData();
						ArrayList<ProductListResponseDto.Product> productListArrayList = new ArrayList<ProductListResponseDto.Product>();
						productListArrayList.addAll(Arrays.asList(data
								.getGoods_list()));

						// The flag is read when the response arrives: load-more appends to the
						// existing adapter, while a search builds a new adapter and sets it on the
						// grid.
						if (mIsLoadMore) {
							mStartNo += mLoadNum;
							mAdpter.addMoreItems(productListArrayList);
						} else {
							mAdpter = new ProductListAdapter(
									ProductListFragment.this,
									productListArrayList);
							gv_product_list.setAdapter(mAdpter);
						}
						
						// 列表初始化完成检查结果
						// 表部显示的判定
						if (mAdpter.getCount() == 0) {
							mEmpty.setVisibility(View.VISIBLE);
						} else {
							mEmpty.setVisibility(View.GONE);
						}
					}

					@Override
					protected void processFailure(BaseModel model) {
						// After checkRepeatLogin, a failed load-more only shows tip I004 and keeps
						// the list; a failed search replaces the grid with an empty adapter and
						// shows the empty view.
						checkRepeatLogin(model.getMsgno());
						
						if (mIsLoadMore) {
							showMessageTip(R.string.I004);
						} else {
							ArrayList<ProductListResponseDto.Product> productListArrayList = new ArrayList<ProductListResponseDto.Product>();
							mAdpter = new ProductListAdapter(
									ProductListFragment.this,
									productListArrayList);
							gv_product_list.setAdapter(mAdpter);
							mEmpty.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onAfterResponse() {
						// 关闭刷新栏
						gv_product_list.onRefreshComplete();
					}
				});
	}

}
