/*
 * Shows a list of notices, each row holding the notice text and a date cut from its insert time.
 * Rows are inflated once, cached in a ViewHolder tag and rebound on reuse. addMoreItems appends a
 * further page to the list the owning fragment passed in and redraws.
 */
package com.fenvetro.manjia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvetro.manjia.R;
import com.fenvetro.manjia.responsedto.NewsResponseDto;
import com.fenvetro.manjia.ui.NewsFragment;
import com.fenvetro.manjia.util.StringUtils;

import java.util.ArrayList;

public class NewsAdapter extends BaseAdapter {

    private ArrayList<NewsResponseDto.Notice> mList;
    private Context mContext;
    private NewsFragment mOwner;

    public NewsAdapter(final NewsFragment owner, final ArrayList<NewsResponseDto.Notice> pList) {
        mOwner = owner;
        mContext = owner.getActivity();
        mList = pList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public NewsResponseDto.Notice getItem(final int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    /**
     * Adds the new items to the caller's own list after the current ones, so earlier positions
     * stay valid.
     */
    public void addMoreItems(final ArrayList<NewsResponseDto.Notice> pList) {
        mList.addAll(pList);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, final View convertView,
                        final ViewGroup parent) {
        final NewsResponseDto.Notice item = getItem(position);
        ViewHolder holder;
        View view;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.message_item, parent, false);
            holder = new ViewHolder();
            holder.messageItemContentTV = (TextView) view.findViewById(R.id.tv_message_content);
            holder.messageItemDateTV = (TextView) view.findViewById(R.id.tv_message_date);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        holder.messageItemContentTV.setText(item.getNotice_content());
        String time = item.getInsert_dt();
        // Keeps only the first 10 characters: an insert time of 19 characters shows its first 10,
        // while one of 9 characters or a blank one shows nothing. The else branch clears the field
        // so a reused row never keeps the previous notice's date.
        if(!StringUtils.isBlank(time) && time.length() >= 10){
            time = time.substring(0,10);
            holder.messageItemDateTV.setText(time);
        }else{
            holder.messageItemDateTV.setText("");
        }
        return view;
    }

    private static class ViewHolder {
        protected TextView messageItemContentTV;
        protected TextView messageItemDateTV;
    }

}
