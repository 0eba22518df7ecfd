/*
 * Shows the user's balance and account list and links to a recharge screen. onCreateViewDone wires
 * the views and the swipe listener, then calls getUserInfo and doSearch, and onStart calls both
 * again. doSearch fetches the account list, shows either the empty layout or a new
 * MyWalletAdapter, and the swipe listener reads rows back through that adapter. getUserInfo stores
 * the parsed user data in userResponseDto during processSuccess, and onAfterResponse formats the
 * balance from that field.
 */
package com.fenvetro.manjia.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvetro.manjia.BaseFragment;
import com.fenvetro.manjia.LibraryConst;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.adapter.MyWalletAdapter;
import com.fenvetro.manjia.component.BaseSwipeListViewListener;
import com.fenvetro.manjia.component.SwipeListView;
import com.fenvetro.manjia.model.BaseModel;
import com.fenvetro.manjia.net.BaseResponseListener;
import com.fenvetro.manjia.requestdto.MyWalletRequestDto;
import com.fenvetro.manjia.requestdto.SettingRequestDto;
import com.fenvetro.manjia.responsedto.MyWalletResponseDto;
import com.fenvetro.manjia.responsedto.SettingResponseDto;
import com.fenvetro.manjia.util.ApplicationUtils;
import com.fenvetro.manjia.util.GsonUtils;
import com.fenvetro.manjia.util.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class MyWalletFragment extends BaseFragment {

	/**
	 * Rebuilt on each non-empty account response; onChangeSwipeMode reads rows through it, so it
	 * must be set before any row is swiped.
	 */
	private MyWalletAdapter mAdpter;
	private MyWalletRequestDto mRequestDto;

	private TextView tv_charge;
	private TextView tv_balance;
	private SwipeListView mListView;
	private LinearLayout mEmpty;

	/**
	 * Written by getUserInfo's processSuccess and read by its onAfterResponse; if no success has
	 * arrived yet it stays null and the balance shows ¥0.00.
	 */
	private SettingResponseDto userResponseDto;
	private ArrayList<MyWalletResponseDto.MyWallet> accountList;

	@Override
	protected int getLayoutId() {
		return R.layout.my_wallet;
	}

	@Override
	protected void onCreateViewDone(View view) {

		setBackVisible(true);
		setBackOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back returns to the Me tab of MainActivity.
				ApplicationUtils.finish(getActivity());
				Intent intent = new Intent(getActivity(), MainActivity.class);
				intent.putExtra(LibraryConst.KEY_TAB_ID, LibraryConst.ME_TAB_ID);
				startActivity(intent);
			}
		});
		mEmpty = (LinearLayout) view.findViewById(R.id.ll_empty);
		tv_charge = (TextView) view.findViewById(R.id.tv_charge);
		tv_charge.setOnClickListener(this);

		tv_balance = (TextView) view.findViewById(R.id.tv_balance);

		mListView = (SwipeListView) view.findViewById(R.id.lv_my_Wallet_list);
		// Positions of the rows that are currently open, shared by onOpened and onClosed.
		final ArrayList<Integer> selectedPosition = new ArrayList<Integer>();
		mListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClosed(int position, boolean fromRight) {
				super.onClosed(position, fromRight);
				if (selectedPosition.contains(position)) {
					// Boxing with Integer.valueOf makes remove delete by value; a plain int would
					// call remove(int index) and drop the wrong entry or throw.
					selectedPosition.remove(Integer.valueOf(position));
				}
			}

			@Override
			public void onOpened(int position, boolean toRight) {
				selectedPosition.add(position);
				// Once a second row opens, the oldest entry (index 0) is animated closed, and
				// onClosed then removes it from the list.
				if (selectedPosition.size() > 1) {
					mListView.closeAnimate(selectedPosition.get(0));
				}
			}

			@Override
			public int onChangeSwipeMode(int position) {
				MyWalletResponseDto.MyWallet item = mAdpter.getItem(position);
				// Only rows whose is_paid is exactly "1" get SWIPE_MODE_NONE. Every other value,
				// including "0" and null, gets -1.
				if ("0".equals(item.getIs_paid())
						|| !"1".equals(item.getIs_paid())) {
					return -1;
				}
				return SwipeListView.SWIPE_MODE_NONE;
			}
		});

		mListView.makeScrollListener();

		getUserInfo();
		doSearch();
	}

	/**
	 * do search
	 */
	private void doSearch() {

		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when an input method is active; the list view's window token
		// identifies the window.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(mListView.getWindowToken(), 0);
		}

		// A new request DTO is built on each search and carries only the session token.
		mRequestDto = new MyWalletRequestDto();
		mRequestDto.setToken(userInfo.getToken());

		sendRequest("https://www.app-server.example/api_app/user/usercenter/getAccount", mRequestDto,
				new BaseResponseListener<String>(this) {

					@Override
					protected void processSuccess(String responseText) {
						BaseModel<MyWalletResponseDto> baseModel = GsonUtils
								.fromJson(
										responseText,
										new TypeToken<BaseModel<MyWalletResponseDto>>() {
										}.getType());
						final MyWalletResponseDto data = baseModel.getData();
						// A fresh list is built on each response; a null account_list leaves it
						// empty, which selects the empty layout below.
						accountList = new ArrayList<MyWalletResponseDto.MyWallet>();
						if (data.getAccount_list() != null) {
							accountList.addAll(Arrays.asList(data.getAccount_list()));
						}

						// On an empty result the old adapter is left in place but hidden, because
						// the list view is set to GONE.
						if (accountList == null || accountList.size() == 0) {
							mEmpty.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						} else {
							mEmpty.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
							// Each non-empty response replaces the adapter, passing the fragment
							// and the list view so rows can act on them.
							mAdpter = new MyWalletAdapter(MyWalletFragment.this, accountList, mListView);
							mListView.setAdapter(mAdpter);
						}

					}

					@Override
					public void processFailure(BaseModel model) {
						// Failure only shows the empty layout; the list's visibility is left as
						// the last success set it.
						mEmpty.setVisibility(View.VISIBLE);
					}

				});
	}

	@Override
	public String initContent() {
		return "我的钱包";
	}

	@Override
	protected void onClickEvent(int viewId) {
		switch (viewId) {
		case R.id.tv_charge:
			// Opened swipe rows are closed first so they are not left open when the user returns.
			mListView.closeOpenedItems();
			gotoSecondActivity(3041, "充值");
			break;

		default:
			showMessageTip("没有实现这个button的点击事件");
		}
	}

	/**
	 * 设置中的个人信息
	 */
	private void getUserInfo() {
		SettingRequestDto requestDto = new SettingRequestDto();
		requestDto.setToken(userInfo.getToken());

		sendRequest("https://www.app-server.example/api_app/user/usercenter/getuserinfo", requestDto,
				new BaseResponseListener<String>(this) {

					@Override
					protected void processSuccess(String responseText) {
						BaseModel<SettingResponseDto> baseModel = GsonUtils
								.fromJson(
										responseText,
										new TypeToken<BaseModel<SettingResponseDto>>() {
										}.getType());
						userResponseDto = baseModel.getData();

					}

					@Override
					public void onAfterResponse() {
						// Defaults used when no user data has been parsed or user_money is blank.
						String moneyStr = "0.00";
						double moneyDou = 0;

						if (userResponseDto != null) {
							moneyStr = userResponseDto.getUser_money();
							if (!StringUtils.isBlank(moneyStr)) {
								moneyDou = Double.parseDouble(moneyStr);
							}
						}

						// The pattern "0.00" always gives two decimals, e.g. "12.5" parses to 12.5
						// and is shown as ¥12.50, while a blank value gives ¥0.00.
						DecimalFormat df = new DecimalFormat("0.00");
						moneyStr = "¥" + df.format(moneyDou);
						tv_balance.setText(moneyStr);
					}

				});
	}

	@Override
	public void onStart() {
		super.onStart();

		// 刷新余额显示数据
		doSearch();
		// Both requests run on every start, so the list and the balance are reloaded whenever the
		// fragment becomes visible again.
		getUserInfo();
	}

}
