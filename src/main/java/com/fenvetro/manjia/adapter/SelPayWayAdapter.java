/*
 * Lists payment methods with an icon, name and description, each row paired with a radio button.
 * getView fills the cached views and registers each row's radio button, pay id and row layout with
 * the shared RadioButtonHolder. The pay id given at construction checks the matching row, but only
 * when that row has just been inflated.
 */
package com.fenvetro.manjia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetro.manjia.R;
import com.fenvetro.manjia.RadioButtonHolder;
import com.fenvetro.manjia.responsedto.PayWayResponseDto;
import com.fenvetro.manjia.ui.SelPayWayFragment;
import com.fenvetro.manjia.util.RequestUtils;

import java.util.List;

public class SelPayWayAdapter extends BaseAdapter {

    private RadioButtonHolder radioButtonHolder;
    private List<PayWayResponseDto.PayWay> mList;
    private Context mContext;
    private SelPayWayFragment mOwner;
    /**
     * Set on every getView call, false when a new row was inflated and true when one was reused;
     * it is read only later in the same call.
     */
    private boolean init = false;
    private String selectedPayId;

    public SelPayWayAdapter(final SelPayWayFragment owner, final List<PayWayResponseDto.PayWay> pList, RadioButtonHolder radioButtonHolder, String selectedPayId) {
        mOwner = owner;
        mContext = owner.getActivity();
        mList = pList;
        this.radioButtonHolder = radioButtonHolder;
        this.selectedPayId = selectedPayId;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public PayWayResponseDto.PayWay getItem(final int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView,
                        final ViewGroup parent) {
        final PayWayResponseDto.PayWay item = getItem(position);
        ViewHolder holder;
        View view;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.pay_way_item, parent, false);
            holder = new ViewHolder();
            holder.iv_charge_img = (ImageView) view.findViewById(R.id.iv_charge_img);
            holder.tv_pay_name = (TextView) view.findViewById(R.id.tv_pay_name);
            holder.tv_pay_desc = (TextView) view.findViewById(R.id.tv_pay_desc);

            holder.rl_sel_pay_way = (RelativeLayout) view.findViewById(R.id.rl_sel_pay_way);
            holder.rb_sel_pay_way = (RadioButton) view.findViewById(R.id.rb_sel_pay_way);
            view.setTag(holder);
            init = false;
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
            init = true;
        }

        // The icon is loaded on every bind, so a reused row shows the icon of the method it now
        // holds.
        RequestUtils.showImage(holder.iv_charge_img, item.getPayment_img());

        holder.tv_pay_name.setText(item.getPay_name());
        holder.tv_pay_desc.setText(item.getPay_desc());

        // Reused rows skip this check and keep whatever checked state they already had. Once a
        // freshly inflated row matches, selectedPayId is overwritten, so the original id no longer
        // matches any later row.
        if (!init) {
            if (selectedPayId != null && selectedPayId.equals(item.getPay_id())) {
                holder.rb_sel_pay_way.setChecked(true);
                selectedPayId = "";
            }
        }

        // Runs for new and reused rows alike, pairing the button and row layout with the pay id
        // the row shows now.
        radioButtonHolder.add(holder.rb_sel_pay_way, item.getPay_id(), holder.rl_sel_pay_way);
        notifyDataSetChanged();
        return view;
    }

    private static class ViewHolder {
        protected ImageView iv_charge_img;
        protected TextView tv_pay_name;
        protected TextView tv_pay_desc;
        protected RelativeLayout rl_sel_pay_way;
        protected RadioButton rb_sel_pay_way;
    }

}
