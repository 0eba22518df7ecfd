/*
 * Lets the user pick a payment method and hands the choice back to the calling activity.
 * onCreateViewDone reads the current pay_id from the launching intent and requests the payment
 * list with the user's token. On success it fills a SelPayWayAdapter that shares one
 * RadioButtonHolder with this fragment, and registers that adapter with the holder. The confirm
 * button takes the holder's checked value, puts it under pay_id in a RESULT_OK intent on the
 * hosting activity, then goes back.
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
import com.fenvetro.manjia.adapter.SelPayWayAdapter;
import com.fenvetro.manjia.model.BaseModel;
import com.fenvetro.manjia.net.BaseResponseListener;
import com.fenvetro.manjia.requestdto.PayWayRequestDto;
import com.fenvetro.manjia.responsedto.PayWayResponseDto;
import com.fenvetro.manjia.util.GsonUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Title: SelPayWayFragment<br>
 * Description: 支付方式选择界面
 *
 */
public class SelPayWayFragment extends BaseFragment{
	
	
	private ListView lv_sel_fragment;
	/**
	 * Shared with the adapter; the confirm handler reads the chosen pay id from it.
	 */
	private RadioButtonHolder radioButtonHolder;
	private TextView tv_confirm;
	private String selectedPayId;
    private SelPayWayAdapter mAdapter;
    
	@Override
	protected int getLayoutId() {
		return R.layout.sel_fragment;
	}

	@Override
	protected void onCreateViewDone(View view) {
		setBackVisible(true);
		lv_sel_fragment = (ListView)view.findViewById(R.id.lv_sel_fragment);		
		radioButtonHolder = new RadioButtonHolder();
		tv_confirm = (TextView)view.findViewById(R.id.tv_confirm);
		tv_confirm.setOnClickListener(this);
		// Preselected payment id from the caller, passed to the adapter; the intent must carry an
		// extras bundle or this line fails.
		selectedPayId = getActivity().getIntent().getExtras().getString("pay_id");
		
		PayWayRequestDto requestDto = new PayWayRequestDto();
		requestDto.setToken(userInfo.getToken());
		
		sendRequest("https://www.shopapp.example/api_app/user/goodslist/getPayments",requestDto,
				new BaseResponseListener<String>(this) {


					@Override
					protected void processSuccess(String responseText) {
						
						BaseModel<PayWayResponseDto> baseModel = 
								GsonUtils.fromJson(responseText, new TypeToken<BaseModel<PayWayResponseDto>>() {}.getType());
						PayWayResponseDto response = baseModel.getData();
						
						//变量对象数组
						ArrayList<PayWayResponseDto.PayWay> payWayArrayList = new ArrayList<PayWayResponseDto.PayWay>();
						// The response's payment array is wrapped into a mutable list for the
						// adapter.
						payWayArrayList.addAll(Arrays.asList(response.getPayment_list()));
						
						mAdapter = new SelPayWayAdapter(SelPayWayFragment.this,payWayArrayList,radioButtonHolder,selectedPayId);
						lv_sel_fragment.setAdapter(mAdapter);
						//在adapter刷新之前，设置数据源
						radioButtonHolder.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	public String initContent() {
		return "支付方式";
	}

	@Override
	protected void onClickEvent(int viewId) {
		switch(viewId){
			case R.id.tv_confirm:
				//定义结果,将选中的pay_id返回到上一个Activity中
				Bundle bundle=new Bundle();
				// If nothing is checked, whatever getCheckedValue returns is sent back unchanged
				// under pay_id.
				bundle.putString("pay_id",radioButtonHolder.getCheckedValue());
				Intent intent=new Intent();
				intent.putExtras(bundle);
				// The result is set on the hosting activity before goBack, so it is in place when
				// the screen is left.
				getActivity().setResult(Activity.RESULT_OK, intent);
				goBack();
				break;
			default:
				showMessageTip("没有实现这个button的点击事件");
				break;
		}
	}
}
