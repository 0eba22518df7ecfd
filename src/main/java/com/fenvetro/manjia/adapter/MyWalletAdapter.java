/*
 * Binds wallet top-up records into rows of a SwipeListView, showing each record's paid state,
 * amount, id, payment method and time. getView inflates a row or reuses one through its
 * ViewHolder, has the list reset the row's swipe state, then fills it. Unpaid records get a delete
 * control whose click runs deleteAccountInfo. That method sends a delete request with the user's
 * token and the record id, and only on success removes the entry from the shared list and redraws.
 */
package com.fenvetro.manjia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvetro.manjia.LibraryConst;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.component.SwipeListView;
import com.fenvetro.manjia.net.BaseResponseListener;
import com.fenvetro.manjia.requestdto.DelMywalletRequestDto;
import com.fenvetro.manjia.responsedto.MyWalletResponseDto;
import com.fenvetro.manjia.ui.MyWalletFragment;
import com.fenvetro.manjia.util.RequestUtils;

import java.util.ArrayList;

public class MyWalletAdapter extends BaseAdapter {
      /**
       * These are the values of getIs_paid that getView compares with equals. Any other value
       * leaves the label empty and does not touch the delete control's visibility.
       */
      private static final String PAY_YES = "1";//是已付款
	  private static final String PAY_NO = "0";//是未付款

	  /**
	   * This is the caller's own list, not a copy, so addMoreItems and a successful delete change
	   * the list the owner holds.
	   */
	  private ArrayList<MyWalletResponseDto.MyWallet> mList;
      private Context mContext;
      private MyWalletFragment mOwner;

      private SwipeListView mListView;
      /**
       * Holds the most recently inflated row; deleteAccountInfo passes it to the list's recycle
       * call.
       */
      private View listItemView;

      public MyWalletAdapter(final MyWalletFragment owner, final ArrayList<MyWalletResponseDto.MyWallet> pList, SwipeListView lv_account) {
          mOwner = owner;
          mContext = owner.getActivity();
          mList = pList;
          mListView = lv_account;
      }

      @Override
      public int getCount() {
          return mList.size();
      }

      @Override
      public MyWalletResponseDto.MyWallet getItem(final int position) {
          return mList.get(position);
      }

      @Override
      public long getItemId(final int position) {
          return position;
      }

      /**
       * Appends the next page after the current entries, so existing positions keep their meaning,
       * then redraws.
       */
      public void addMoreItems(final ArrayList<MyWalletResponseDto.MyWallet> pList) {
          mList.addAll(pList);
          notifyDataSetChanged();
      }

      @Override
      public View getView(final int position, final View convertView,
                          final ViewGroup parent) {
          final MyWalletResponseDto.MyWallet item = getItem(position);
          ViewHolder holder;
          View view;
          if (convertView == null) {
              LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
              view = inflater.inflate(R.layout.my_wallet_item, parent, false);
              listItemView = view;
              holder = new ViewHolder();
              holder.tv_pay_state = (TextView) view.findViewById(R.id.tv_pay_state);
              holder.amountTV = (TextView) view.findViewById(R.id.tv_amount);
              holder.chargeNoTV = (TextView) view.findViewById(R.id.tv_charge_no);
              holder.bankTV = (TextView) view.findViewById(R.id.tv_bank);
              holder.chargeDateTV = (TextView) view.findViewById(R.id.tv_charge_date);
              holder.tv_delete = (TextView) view.findViewById(R.id.tv_delete);
              view.setTag(holder);

          } else {
              view = convertView;
              holder = (ViewHolder) view.getTag();

          }
          // 新建和复用的行都按该位置的打开状态重置
          mListView.recycle(view, position);

          // Starts empty, so a flag that matches neither constant shows no label.
          String state = "";
          String pay_flag = item.getIs_paid();
          if (PAY_NO.equals(pay_flag)) {
        	  state = "未付款";
        	  holder.tv_delete.setVisibility(View.VISIBLE);
        	  // A new listener is set on every bind of an unpaid row, so a tap deletes the
        	  // position most recently bound to this row.
        	  holder.tv_delete.setOnClickListener(new View.OnClickListener() {
        		@Override 
        	    public void onClick(View v) {
        			deleteAccountInfo(position);
        		}
        	});
          } else if (PAY_YES.equals(pay_flag)) {
        	  state = "充值成功";
        	  holder.tv_delete.setVisibility(View.GONE);
          }

          holder.tv_pay_state.setText(state);
          holder.amountTV.setText(item.getAmount());
          holder.chargeNoTV.setText(item.getId());
          holder.bankTV.setText(item.getPayment());
          holder.chargeDateTV.setText(item.getAdd_time());

          // Runs after the row is filled, with the same position that was passed to recycle above.
          mListView.closeAnimate(position);

          return view;
      }

      private static class ViewHolder {
    	  protected TextView tv_pay_state;
          protected TextView amountTV;
          protected TextView chargeNoTV;
          protected TextView bankTV;
          protected TextView chargeDateTV;
          protected TextView tv_delete;
      }
     
    //删除充值订单
  	private void deleteAccountInfo(final int position) {
  		mListView.closeOpenedItems();
		mListView.recycle(listItemView,position);

  		DelMywalletRequestDto requestDto = new DelMywalletRequestDto();
  		requestDto.setToken(LibraryConst.userInfo.getToken());
  		requestDto.setId(getItem(position).getId());

  		RequestUtils.sendRequest("https://www.shop.example/api_app/user/goodslist/delUserAccount", requestDto,
  				new BaseResponseListener<String>(mOwner) {
  					@Override
  					protected void processSuccess(final String responseText) {
  						mList.remove(position);
  						notifyDataSetChanged();
  					}
  				});
  	}
}
