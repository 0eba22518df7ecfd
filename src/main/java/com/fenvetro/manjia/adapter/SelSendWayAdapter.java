/*
 * Lists shipping methods with a name and fee, each with a radio button. On every bind the button
 * is registered with the shared RadioButtonHolder, together with its shipping id and row layout.
 * The shipping id given at construction checks the matching row, but only when getView has just
 * inflated that row.
 */
package com.fenvetro.manjia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetro.manjia.R;
import com.fenvetro.manjia.RadioButtonHolder;
import com.fenvetro.manjia.responsedto.SendWayResponseDto;
import com.fenvetro.manjia.ui.SelSendWayFragment;

import java.util.List;

public class SelSendWayAdapter extends BaseAdapter {

    private RadioButtonHolder radioButtonHolder;
    private List<SendWayResponseDto.SendWay> mList;
    private Context mContext;
    private SelSendWayFragment mOwner;
    /**
     * Tells the current getView call whether its row was inflated (false) or reused (true); every
     * call sets it again before reading it.
     */
    private boolean init = false;
    private String selectedSendWayId;

    public SelSendWayAdapter(final SelSendWayFragment owner, final List<SendWayResponseDto.SendWay> pList, RadioButtonHolder radioButtonHolder, String selectedSendWayId) {
        mOwner = owner;
        mContext = owner.getActivity();
        mList = pList;
        this.radioButtonHolder = radioButtonHolder;
        this.selectedSendWayId = selectedSendWayId;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public SendWayResponseDto.SendWay getItem(final int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView,
                        final ViewGroup parent) {
        final SendWayResponseDto.SendWay item = getItem(position);
        ViewHolder holder;
        View view;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.send_way_item, parent, false);
            holder = new ViewHolder();
            holder.tv_send_name = (TextView) view.findViewById(R.id.tv_send_name);
            holder.tv_send_price = (TextView) view.findViewById(R.id.tv_send_price);
            holder.rl_sel_send_way = (RelativeLayout) view.findViewById(R.id.rl_sel_send_way);
            holder.rb_sel_send_way = (RadioButton) view.findViewById(R.id.rb_sel_send_way);
            view.setTag(holder);
            init = false;
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
            init = true;
        }

        holder.tv_send_name.setText(item.getShipping_name());
        // Shows the fee exactly as received behind a yuan sign, so "10" shows "¥10". A null fee
        // makes concat throw NullPointerException.
        holder.tv_send_price.setText("¥".concat(item.getShipping_fee()));

        // Reused rows skip the preselection and keep their earlier checked state. After the first
        // freshly inflated row matches, selectedSendWayId is overwritten, so the original id no
        // longer matches.
        if (!init) {
            if (selectedSendWayId != null && selectedSendWayId.equals(item.getShipping_id())) {
                holder.rb_sel_send_way.setChecked(true);
                selectedSendWayId = "";
            }
        }

        // Runs for new and reused rows alike, pairing the button and row layout with the shipping
        // id the row shows now.
        radioButtonHolder.add(holder.rb_sel_send_way, item.getShipping_id(), holder.rl_sel_send_way);
        return view;
    }

    private static class ViewHolder {
        protected TextView tv_send_name;
        protected TextView tv_send_price;
        protected RelativeLayout rl_sel_send_way;
        protected RadioButton rb_sel_send_way;
    }

}
