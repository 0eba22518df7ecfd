/*
 * Lets the user pick a shipping method for a delivery area and returns the choice to the calling
 * activity. onCreateViewDone reads the current shipping_id plus the province, city and district
 * from the launching intent. It sends them with the user's token to the shipping endpoint, and on
 * success builds a SelSendWayAdapter that shares a RadioButtonHolder with this fragment and is
 * registered with that holder. Confirm puts the holder's checked value under shipping_id in a
 * RESULT_OK intent on the hosting activity and goes back.
 */
package com.fenvetro.manjia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvetro.manjia.BaseFragment;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.RadioButtonHolder;
import com.fenvetro.manjia.adapter.SelSendWayAdapter;
import com.fenvetro.manjia.model.BaseModel;
import com.fenvetro.manjia.net.BaseResponseListener;
import com.fenvetro.manjia.requestdto.SendWayRequestDto;
import com.fenvetro.manjia.responsedto.SendWayResponseDto;
import com.fenvetro.manjia.util.GsonUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Title: SelSendWayFragment<br>
 * Description: 配送方式切换界面
 *
 */
public class SelSendWayFragment extends BaseFragment{
	
	private ListView lv_sel_fragment;
	/**
	 * One holder shared by adapter and fragment; the confirm handler reads the selected shipping
	 * id from it.
	 */
	private RadioButtonHolder radioButtonHolder;
	private TextView tv_confirm;
	private String selectedSendWayId;
	private SelSendWayAdapter mAdapter;
    
	@Override
	protected int getLayoutId() {
		return R.layout.sel_fragment;
	}

	@Override
	protected void onCreateViewDone(View view) {
		setBackVisible(true);
		tv_confirm = (TextView)view.findViewById(R.id.tv_confirm);
		tv_confirm.setOnClickListener(this);
		lv_sel_fragment = (ListView)view.findViewById(R.id.lv_sel_fragment);		
		radioButtonHolder = new RadioButtonHolder();
		// The same extras bundle supplies both the preselected id and the area fields, so the
		// intent must carry one.
		Bundle bundle = getActivity().getIntent().getExtras();
		selectedSendWayId = bundle.getString("shipping_id");
		SendWayRequestDto requestDto = new SendWayRequestDto();
		requestDto.setToken(userInfo.getToken());
		// Missing area keys come back as null and are set on the request as null.
		requestDto.setCity(bundle.getString("key_city"));
		requestDto.setProvince(bundle.getString("key_province"));
		requestDto.setDistrict(bundle.getString("key_district"));
		sendRequest("https://www.shopapp.example/api_app/user/goodslist/getShippings",requestDto,
				new BaseResponseListener<String>(this) {


					@Override
					protected void processSuccess(String responseText) {
						
						BaseModel<SendWayResponseDto> baseModel = 
								GsonUtils.fromJson(responseText, new TypeToken<BaseModel<SendWayResponseDto>>() {}.getType());
						SendWayResponseDto response = baseModel.getData();
						
						//变量对象数组
						ArrayList<SendWayResponseDto.SendWay> sendWayArrayList = new ArrayList<SendWayResponseDto.SendWay>();
						// The response must contain a shipping array; it is copied into an
						// ArrayList for the adapter.
						sendWayArrayList.addAll(Arrays.asList(response.getShipping_list()));
						
						mAdapter = new SelSendWayAdapter(SelSendWayFragment.this,sendWayArrayList,radioButtonHolder,selectedSendWayId);
						lv_sel_fragment.setAdapter(mAdapter);
						//在adapter刷新之前，设置数据源
						radioButtonHolder.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	public String initContent() {
		return "配送方式";
	}

	@Override
	protected void onClickEvent(int viewId) {
		switch(viewId){
			case R.id.tv_confirm:
				//定义结果,将选中的shipping_id返回到上一个Activity中
				Bundle bundle=new Bundle();
				// The returned shipping_id is whatever the holder reports as checked at the moment
				// of the click.
				bundle.putString("shipping_id",radioButtonHolder.getCheckedValue());
				Intent intent=new Intent();
				intent.putExtras(bundle);
				// Setting the result before goBack keeps it attached when the screen is left.
				getActivity().setResult(Activity.RESULT_OK, intent);
				goBack();
				break;
			default:
				showMessageTip("没有实现这个button的点击事件");
				break;
		}
	}
}
