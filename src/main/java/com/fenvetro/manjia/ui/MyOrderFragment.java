/*
 * Pages through the user's orders ten at a time: pull-down reloads from the start and pull-up asks
 * for the next page, both through the shared mRequestDto. mStartNo holds the start index of the
 * last page that loaded and moves only after a load-more succeeds, so a failed pull-up can simply
 * be retried. A full reload builds a fresh MyOrderAdapter, while a load-more appends to the
 * existing one. payResult and afterPay connect the adapter's current order to the inherited
 * payment flow and reload the list afterwards.
 */
package com.fenvetro.manjia.ui;

import android.view.View;
import android.widget.LinearLayout;

import com.fenvetro.manjia.PaymentConsts;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.adapter.MyOrderAdapter;
import com.fenvetro.manjia.component.BaseSwipeListViewListener;
import com.fenvetro.manjia.component.PullToRefreshSwipeListView;
import com.fenvetro.manjia.component.SwipeListView;
import com.fenvetro.manjia.model.BaseModel;
import com.fenvetro.manjia.net.BaseResponseListener;
import com.fenvetro.manjia.requestdto.MyOrderRequestDto;
import com.fenvetro.manjia.responsedto.MyOrderResponseDto;
import com.fenvetro.manjia.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 我的订单：下拉刷新、上拉加载更多；未付款的订单可以付款（MyOrderAdapter）和滑出删除。
 */
public class MyOrderFragment extends BasePayFragment {

	/**
	 * Page size, sent as the record count and used as the step between start indexes.
	 */
	private static final int LOAD_NUMBER = 10;

	private PullToRefreshSwipeListView lv_my_order;
	private LinearLayout mEmpty;
	private MyOrderAdapter mAdapter;
	/**
	 * One request object is reused for every page; only start_index changes between calls, so the
	 * token and count set in onCreateViewDone persist.
	 */
	private MyOrderRequestDto mRequestDto = new MyOrderRequestDto();
	/**
	 * Start index of the last page that loaded; for example, after two successful pull-ups it is
	 * 20.
	 */
	private int mStartNo;
	private boolean mIsLoadMore;

	@Override
	protected int getLayoutId() {
		return R.layout.my_order;
	}

	@Override
	protected void onCreateViewDone(View view) {
		setBackVisible(true);
		mEmpty = (LinearLayout) view.findViewById(R.id.ll_empty);
		lv_my_order = (PullToRefreshSwipeListView) view.findViewById(R.id.lv_my_order);
		lv_my_order.setMode(PullToRefreshBase.Mode.BOTH);
		lv_my_order.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.pull_down_label));
		lv_my_order.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.pull_down_refresh_label));
		lv_my_order.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.pull_down_release_label));
		lv_my_order.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_up_label));
		lv_my_order.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.pull_up_refresh_label));
		lv_my_order.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_up_release_label));
		lv_my_order.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<SwipeListView> refreshView) {
				performSearch();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<SwipeListView> refreshView) {
				// The next index is mStartNo + LOAD_NUMBER, but mStartNo itself is not moved yet;
				// with mStartNo 0 the request asks for index 10.
				mIsLoadMore = true;
				mRequestDto.setStart_index(String.valueOf(mStartNo + LOAD_NUMBER));
				doSearch();
			}
		});
		lv_my_order.setSwipeListViewListener(new BaseSwipeListViewListener() {
			// Reads mAdapter, which exists only once the first load has succeeded; rows with
			// pay_status "0" return -1 and every other row SWIPE_MODE_NONE.
			@Override
			public int onChangeSwipeMode(int position) {
				// 只有未付款的订单可以滑出删除
				return "0".equals(mAdapter.getItem(position).getPay_status()) ? -1 : SwipeListView.SWIPE_MODE_NONE;
			}
		});
		lv_my_order.getRefreshableView().makeScrollListener();

		// Token and record count are set once here; performSearch and load-more only change the
		// start index.
		mRequestDto.setToken(userInfo.getToken()).setRecond_count(String.valueOf(LOAD_NUMBER));
		performSearch();
	}

	private void performSearch() {
		// Clearing the flag makes the response replace the list instead of appending to it.
		mIsLoadMore = false;
		mStartNo = 0;
		mRequestDto.setStart_index(String.valueOf(mStartNo));
		doSearch();
	}

	private void doSearch() {
		sendRequest(GOODSLIST_URL + "getOrderList", mRequestDto, new BaseResponseListener<String>(this) {

			@Override
			protected void processSuccess(String responseText) {
				BaseModel<MyOrderResponseDto> baseModel = GsonUtils.fromJson(responseText,
						new TypeToken<BaseModel<MyOrderResponseDto>>() {
						}.getType());
				ArrayList<MyOrderResponseDto.MyOrder> orderList = new ArrayList<MyOrderResponseDto.MyOrder>();
				orderList.addAll(Arrays.asList(baseModel.getData().getMyOrderList()));
				// On load-more, mStartNo advances only now that the page has arrived (for example
				// 0 to 10) and the rows are appended; a reload rebuilds the adapter instead.
				if (mIsLoadMore) {
					mStartNo = mStartNo + LOAD_NUMBER;
					mAdapter.addMoreItems(orderList);
				} else {
					// Any row left swiped open is closed before its adapter is replaced.
					lv_my_order.getRefreshableView().closeOpenedItems();
					mAdapter = new MyOrderAdapter(MyOrderFragment.this, orderList, lv_my_order, api, userInfo.getToken());
					lv_my_order.setAdapter(mAdapter);
					// The empty placeholder is set only on a full reload, so an empty load-more
					// page leaves the screen as it was.
					mEmpty.setVisibility(orderList.size() == 0 ? View.VISIBLE : View.GONE);
				}
			}

			@Override
			protected void processFailure(BaseModel model) {
				// checkRepeatLogin runs on every failure; a failed load-more then shows only the
				// I004 tip instead of the default failure handling.
				checkRepeatLogin(model.getMsgno());
				if (mIsLoadMore) {
					showMessageTip(getString(R.string.I004));
				} else {
					super.processFailure(model);
				}
			}

			@Override
			public void onAfterResponse() {
				// Ends the pull animation in either direction once the response is handled.
				lv_my_order.onRefreshComplete();
			}
		});
	}

	/**
	 * 支付宝以订单号为交易号，银联为 payOrder 返回的交易号
	 */
	@Override
	protected void payResult(String payCode, String buyResult) {
		// The order being paid is read from the adapter's current selection before the base class
		// handles the result.
		buyId = mAdapter.getCurrentOrderSn();
		tradeNo = PaymentConsts.PAY_CODE_UPOP.equals(payCode) ? mAdapter.getTradeNo() : buyId;
		super.payResult(payCode, buyResult);
	}

	/**
	 * 重新读取订单（付款按钮恢复可用，已付款的订单显示“已完成”）
	 */
	@Override
	protected void afterPay() {
		performSearch();
	}

	@Override
	public String initContent() {
		return "我的订单";
	}

	@Override
	protected void onClickEvent(int viewId) {
		showMessageTip("没有实现这个button的点击事件");
	}
}
