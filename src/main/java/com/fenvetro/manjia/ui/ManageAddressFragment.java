/*
 * Lists the user's delivery addresses in a pull-to-refresh list and offers a link to add a new
 * one. One token-bearing request object is built when the view is created and reused for the first
 * load and for every pull-down refresh. Each response replaces the list and adapter, and
 * onAfterResponse stops the refresh spinner.
 */
package com.fenvetro.manjia.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenvetro.manjia.BaseFragment;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.adapter.ManageAddressAdapter;
import com.fenvetro.manjia.model.BaseModel;
import com.fenvetro.manjia.net.BaseResponseListener;
import com.fenvetro.manjia.requestdto.GetRecieverAddressRequestDto;
import com.fenvetro.manjia.responsedto.GetRecieverAddressResponseDto;
import com.fenvetro.manjia.util.GsonUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class ManageAddressFragment extends BaseFragment {

	private PullToRefreshListView mListView;
	private ManageAddressAdapter mAdpter;

	/**
	 * Built once with the user's token; every doSearch resends this same object.
	 */
	private GetRecieverAddressRequestDto mRequestDto;
	
	private ArrayList<GetRecieverAddressResponseDto.RecieverAddress> addressList;

	@Override
	protected int getLayoutId() {
		return R.layout.manage_address;
	}

	@Override
	protected void onCreateViewDone(View view) {
		setBackVisible(true);
		setOnClickListener(view, R.id.tv_add_address);
		mRequestDto = new GetRecieverAddressRequestDto();
		mRequestDto.setToken(userInfo.getToken());
		
		mListView = (PullToRefreshListView) view.findViewById(R.id.lv_manage_address_list);
		// Only pull-down refresh is enabled, so onPullUpToRefresh stays empty.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.pull_down_label));
		mListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.pull_down_refresh_label));
		mListView.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.pull_down_release_label));
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				doSearch();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		doSearch();
	}
	
	private void doSearch() {
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only while the input method is active.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(mListView.getWindowToken(), 0);
		}

		sendRequest("https://www.shop.example/api_app/user/usercenter/getAddress", mRequestDto, new BaseResponseListener<String>(this) {
			
			@Override
			protected void processSuccess(String responseText) {
				BaseModel<GetRecieverAddressResponseDto> baseModel = GsonUtils.fromJson(responseText,
						new TypeToken<BaseModel<GetRecieverAddressResponseDto>>() {
						}.getType());
				GetRecieverAddressResponseDto data = baseModel.getData();

				// A fresh list and adapter are made per response, so repeated refreshes never
				// duplicate entries.
				addressList = new ArrayList<GetRecieverAddressResponseDto.RecieverAddress>();
				addressList.addAll(Arrays.asList(data.getAddressList()));
				
				// On zero addresses the list is only hidden: any earlier adapter stays attached.
				// With three addresses, a new adapter holding those three is shown.
				if (addressList.size() == 0) {
					mListView.setVisibility(View.GONE);
				}
				else {		
					mListView.setVisibility(View.VISIBLE);
					mAdpter = new ManageAddressAdapter(ManageAddressFragment.this, addressList);
					mListView.setAdapter(mAdpter);
				}
			}
			
			@Override
			public void onAfterResponse() {
				// Ends the pull-to-refresh animation started by a pull-down.
				mListView.onRefreshComplete();	
			}
		});
	}
	
	@Override
	public String initContent() {
		return "管理收货地址";
	}

	@Override
	protected void onClickEvent(int viewId) {
		switch (viewId) {
		case R.id.tv_add_address:
			switchFragment(309,"新增收货信息");
			break;
		default:
			showMessageTip("没有实现这个button的点击事件");
			break;
		}
	}
}
