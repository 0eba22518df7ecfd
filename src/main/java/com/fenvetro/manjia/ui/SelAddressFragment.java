/*
 * Shows the user's receiver addresses as a selectable list and links to the address management
 * page. On view creation it reads the preselected address id from the launching intent and posts
 * the user's token to the address endpoint. The success callback parses the JSON into the address
 * array and builds a SelAddressAdapter that shares the fragment's RadioButtonHolder and that id.
 * Clicking the manage link switches to page 308.
 */
package com.fenvetro.manjia.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvetro.manjia.BaseFragment;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.RadioButtonHolder;
import com.fenvetro.manjia.adapter.SelAddressAdapter;
import com.fenvetro.manjia.model.BaseModel;
import com.fenvetro.manjia.net.BaseResponseListener;
import com.fenvetro.manjia.requestdto.GetRecieverAddressRequestDto;
import com.fenvetro.manjia.responsedto.GetRecieverAddressResponseDto;
import com.fenvetro.manjia.util.GsonUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class SelAddressFragment extends BaseFragment{
	
	private TextView tv_manage_address;
	private ListView selAddressList;
	private SelAddressAdapter mAdpter;
	private RadioButtonHolder radioButtonHolder;
	private String selectedAddressId;
	
	/**
	 * A single request object held for the fragment's lifetime; only the token is set on it before
	 * sending.
	 */
	private GetRecieverAddressRequestDto mRequestDto = new GetRecieverAddressRequestDto();
	
	@Override
	protected int getLayoutId() {
		return R.layout.sel_address;
	}

	@Override
	protected void onCreateViewDone(View view) {
		setBackVisible(true);
		
		tv_manage_address = (TextView)view.findViewById(R.id.tv_manage_address);
		tv_manage_address.setOnClickListener(this);
		selAddressList = (ListView)view.findViewById(R.id.lv_sel_address_list);
		
		//上个界面传递已选中的地址ID
		radioButtonHolder = new RadioButtonHolder();
		// The launching intent must carry an extras bundle; if the address_id key is absent,
		// getString returns null and that null is what the adapter receives.
		selectedAddressId = getActivity().getIntent().getExtras().getString("address_id");
	
		mRequestDto.setToken(userInfo.getToken());
		
		sendRequest("https://www.shopapp.example/api_app/user/usercenter/getAddress",mRequestDto,
				new BaseResponseListener<String>(this) {


					@Override
					protected void processSuccess(String responseText) {
						
						BaseModel<GetRecieverAddressResponseDto> baseModel = 
								GsonUtils.fromJson(responseText, new TypeToken<BaseModel<GetRecieverAddressResponseDto>>() {}.getType());
						GetRecieverAddressResponseDto response = baseModel.getData();
													
						//变量对象数组
						ArrayList<GetRecieverAddressResponseDto.RecieverAddress> addressList = new ArrayList<GetRecieverAddressResponseDto.RecieverAddress>();
						// The response must carry an address array; it is copied into a mutable
						// ArrayList so the adapter gets a list, not the raw array.
						addressList.addAll(Arrays.asList(response.getAddressList()));
						
						mAdpter = new SelAddressAdapter(SelAddressFragment.this,addressList,radioButtonHolder,selectedAddressId);
						selAddressList.setAdapter(mAdpter);
						mAdpter.notifyDataSetChanged();
					}
				});
	}

	@Override
	public String initContent() {
		return "收货地址选择";
	}

	@Override
	protected void onClickEvent(int clickid) {
		switch (clickid) {
			case R.id.tv_manage_address: {
				switchFragment(308, "管理收货信息");
				break;
			}
			// Any click id other than the manage link lands here and only shows a tip message.
			default:{
				showMessageTip("没有实现这个button的点击事件");
				break;
			}
		}		
	}
}
