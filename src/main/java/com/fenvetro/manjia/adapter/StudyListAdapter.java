/*
 * Backs a list view of Knowledge articles. Each row inflates one layout that holds two alternative
 * blocks: one with an image and one with text only. getView shows exactly one of these blocks,
 * depending on whether the item's file URL is blank. Row views are recycled through a ViewHolder
 * kept in the view's tag. A tap on the visible block packs the article id and last time into a
 * Bundle and hands it, with the title, to the owning fragment's gotoSecondActivity.
 */
package com.fenvetro.manjia.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetro.manjia.R;
import com.fenvetro.manjia.responsedto.StudyListResponseDto.Knowledge;
import com.fenvetro.manjia.ui.StudyListFragment;
import com.fenvetro.manjia.util.RequestUtils;
import com.fenvetro.manjia.util.StringUtils;

import java.util.ArrayList;

public class StudyListAdapter extends BaseAdapter {  
	private static final String SPLIT = ",";
	private Context mContext;
	private StudyListFragment mOwner;
	private ArrayList<Knowledge> mList;
	
    /**
     * The list is stored by reference, so items appended later through addMoreItems also land in
     * the caller's list. The inflater context comes from the fragment's activity as it is at
     * construction time.
     */
    public StudyListAdapter(StudyListFragment owner,ArrayList<Knowledge> pList) {
    	mOwner = owner;
    	mContext = owner.getActivity();
    	mList = pList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Knowledge getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, not values taken from the Knowledge objects.
        return position;
    }
    
    /**
     * Appends to the end and notifies the list view so it asks again for getCount and getView; an
     * empty list still triggers a refresh.
     */
    public void addMoreItems(ArrayList<Knowledge> pList) {
    	mList.addAll(pList);
    	notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Knowledge item = getItem(position);

        ViewHolder holder;
        // Children are looked up only when a row is first inflated; recycled rows get the same
        // holder back from the tag.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the list view attaches rows itself; the parent is
            // passed only so the row gets the right layout params.
            convertView = layoutInflater.inflate(R.layout.study_list_item, parent, false);

            holder = new ViewHolder();
            
            holder.studyListItemImageIV1 = (ImageView) convertView.findViewById(R.id.iv_study_list_item_image1);
            holder.studyListItemTitleTV1 = (TextView) convertView.findViewById(R.id.tv_study_list_item_title1);
            holder.studyListItemDateTV1 = (TextView) convertView.findViewById(R.id.tv_study_list_item_date1);
            holder.studyListItemSummaryTV1 = (TextView) convertView.findViewById(R.id.tv_study_list_item_summary1);
            holder.studyListItemLL1 = (LinearLayout) convertView.findViewById(R.id.ll_study_list_item1);
            holder.studyListItemTitleTV2 = (TextView) convertView.findViewById(R.id.tv_study_list_item_title2);
            holder.studyListItemDateTV2 = (TextView) convertView.findViewById(R.id.tv_study_list_item_date2);
            holder.studyListItemSummaryTV2 = (TextView) convertView.findViewById(R.id.tv_study_list_item_summary2);
            holder.studyListItemLL2 = (LinearLayout) convertView.findViewById(R.id.ll_study_list_item2);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // For example, an item with a blank file URL shows block 2 and hides block 1, while one
        // with a URL shows block 1 with its image.
        String studyPic = item.getFile_url();
        if(StringUtils.isBlank(studyPic)) {
        	// Both visibilities are set on every bind because a recycled row may still show the
        	// other block from its previous item.
        	holder.studyListItemLL1.setVisibility(View.GONE);
        	holder.studyListItemLL2.setVisibility(View.VISIBLE);
        	holder.studyListItemTitleTV2.setText(item.getTitle());
        	holder.studyListItemDateTV2.setText(item.getAdd_time());
        	holder.studyListItemSummaryTV2.setText(item.getSummary());
        	// The listener is replaced on every bind so a recycled row opens the item at the
        	// current position, which is captured as final.
        	holder.studyListItemLL2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					clickDeal(position);
				}
			});
        } else {
        	holder.studyListItemLL1.setVisibility(View.VISIBLE);
        	holder.studyListItemLL2.setVisibility(View.GONE);
        	// Only block 1 has an image view, so the picture is loaded only in this branch.
        	RequestUtils.showImage(holder.studyListItemImageIV1, studyPic);
        	holder.studyListItemTitleTV1.setText(item.getTitle());
        	holder.studyListItemDateTV1.setText(item.getAdd_time());
        	holder.studyListItemSummaryTV1.setText(item.getSummary());
        	holder.studyListItemLL1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					clickDeal(position);
				}
			});
        }
        
        return convertView;
    }
    
    /**
     * Looks up the item again at tap time, using the position captured when the row was bound.
     */
    private void clickDeal(int position) {
    	Knowledge item = mList.get(position);
    	Bundle bundle = new Bundle();
    	bundle.putString("article_id",item.getArticle_id());
    	bundle.putString("last_time",item.getLast_time());
    	// Passes the constant 1021, the title and the bundle to the fragment, which handles the
    	// navigation.
    	mOwner.gotoSecondActivity(1021, item.getTitle(), bundle);
	}
    
	/**
	 * Holds one row's child views: fields ending in 1 belong to the image block, and those ending
	 * in 2 belong to the text-only block.
	 */
	private static class ViewHolder {
        protected ImageView studyListItemImageIV1;
        protected TextView studyListItemTitleTV1;
        protected TextView studyListItemDateTV1;
        protected TextView studyListItemSummaryTV1;
        protected LinearLayout studyListItemLL1;
        protected TextView studyListItemTitleTV2;
        protected TextView studyListItemDateTV2;
        protected TextView studyListItemSummaryTV2;
        protected LinearLayout studyListItemLL2;
   }
}
