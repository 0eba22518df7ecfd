/*
 * Lists knowledge articles in a pull-to-refresh list. Pulling down reloads from index 0 and
 * pulling up requests the next page; both go through doSearch with one reused request object.
 * mStartNo is the start index of the last page shown and moves forward only after a load-more
 * succeeds. A first-page result builds a new adapter, or hides the list when it is empty, while a
 * later page is appended to the existing adapter.
 */
package com.fenvetro.manjia.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenvetro.manjia.BaseFragment;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.adapter.StudyListAdapter;
import com.fenvetro.manjia.model.BaseModel;
import com.fenvetro.manjia.net.BaseResponseListener;
import com.fenvetro.manjia.requestdto.StudyListRequestDto;
import com.fenvetro.manjia.responsedto.StudyListResponseDto;
import com.fenvetro.manjia.util.GsonUtils;
import com.fenvetro.manjia.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class StudyListFragment extends BaseFragment {
    private PullToRefreshListView mListView;
    private StudyListAdapter mAdpter;
    private boolean mIsLoadMore;// 是否加载更多
    /**
     * One request object for every search: the start index is rewritten before each send, while
     * the token, count, category and division stay as set in onCreateViewDone.
     */
    private StudyListRequestDto mRequestDto;
    /**
     * Rebuilt from each response; it holds only the most recent page.
     */
    private ArrayList<StudyListResponseDto.Knowledge> knowledgeList;
    private int mStartNo;// 开始记录数
    private int mLoadNum;// 获取行数

    @Override
    protected int getLayoutId() {
        return R.layout.study_list;
    }

    @Override
    protected void onCreateViewDone(View view) {
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            // The back button is shown only when this extra is true; without extras it stays
            // hidden.
            boolean homePageFlag = bundle.getBoolean("home_page_flag");
            if (homePageFlag) {
                setBackVisible(true);
            }
        }
        mStartNo = 0;
        // Page size comes from resources and is used both as the request count and as the
        // load-more step.
        mLoadNum = getActivity().getResources().getInteger(R.integer.study_load_number);
        mRequestDto = new StudyListRequestDto();
        mRequestDto.setToken(userInfo.getToken());
        mRequestDto.setRecond_count(mLoadNum);
        mRequestDto.setCat_id(KNOWLEDGE_CAT_ID);
        // A non-blank new_science_cat_id extra overrides the default KNOWLEDGE_CAT_ID category.
        if (bundle != null && !StringUtils.isBlank(bundle.getString("new_science_cat_id"))) {
            mRequestDto.setCat_id(bundle.getString("new_science_cat_id"));
        }
        mRequestDto.setKnowledge_division(LIST_VIEW_FLG);
        mListView = (PullToRefreshListView) view.findViewById(R.id.lv_study_list);
        // BOTH enables pulling down and pulling up. The label proxies below set the texts for the
        // header (true, false) and the footer (false, true) separately.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.pull_down_label));
        mListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.pull_down_refresh_label));
        mListView.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.pull_down_release_label));
        mListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_up_label));
        mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.pull_up_refresh_label));
        mListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_up_release_label));
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                performSearch();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMore();
            }

        });
        // Loads the first page as soon as the view is ready.
        performSearch();
    }
    
    /**
     * Resets paging to index 0 and marks the request as a fresh search, so its result replaces the
     * adapter instead of appending to it.
     */
    private void performSearch() {
        mIsLoadMore = false;
        mStartNo = 0;
        mRequestDto.setStart_index(mStartNo);
        doSearch();
    }

    private void loadMore() {
        if (mAdpter == null) {
            // 首页还未显示时，上拉也从首页检索
            performSearch();
            return;
        }
        // Example: with mLoadNum 10 and only the first page shown, this requests index 10, and
        // mStartNo becomes 10 only in the success callback, so a failed page is retried from the
        // same index.
        mIsLoadMore = true;
        // 下一页的位置，取得后才前移
        mRequestDto.setStart_index(mStartNo + mLoadNum);
        doSearch();
    }

    private void doSearch() {
        // Hides the soft keyboard, if it is active, before each search.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(mListView.getWindowToken(), 0);
        }
        sendRequest("https://api.shop-service.example/api_app/user/fumanjia/getKnowledgeList", mRequestDto, new BaseResponseListener<String>(this) {

            @Override
            protected void processSuccess(String responseText) {
                BaseModel<StudyListResponseDto> baseModel = GsonUtils.fromJson(responseText, new TypeToken<BaseModel<StudyListResponseDto>>() {
                }.getType());
                StudyListResponseDto data = baseModel.getData();
                knowledgeList = new ArrayList<StudyListResponseDto.Knowledge>();
                knowledgeList.addAll(Arrays.asList(data.getKnowledge_list()));
                if (mIsLoadMore) {
                    // Moves the page pointer to match the index that loadMore sent.
                    mStartNo = mStartNo + mLoadNum;
                    if (knowledgeList != null || knowledgeList.size() > 0) {
                        mAdpter.addMoreItems(knowledgeList);
                    }
                } else {
                    if (knowledgeList == null || knowledgeList.size() == 0) { // If 0 result, hide list.
                        mListView.setVisibility(View.GONE);
                    } else {
                        mListView.setVisibility(View.VISIBLE);
                        // A new adapter replaces any earlier one, dropping appended pages;
                        // loadMore treats a non-null mAdpter as "first page shown".
                        mAdpter = new StudyListAdapter(StudyListFragment.this, knowledgeList);
                        mListView.setAdapter(mAdpter);
                    }
                }
            }
            
            @Override
            protected void processFailure(BaseModel model) {
                // Handles the repeated-login message number before anything else. During load-more
                // only a short tip is shown; a fresh search uses the base listener's failure
                // handling.
                checkRepeatLogin(model.getMsgno());
                if (mIsLoadMore) {
                    showMessageTip(getString(R.string.I004));
                } else {
                    super.processFailure(model);
                }
            }

            @Override
            public void onAfterResponse() {
                // Stops the header or footer refresh indicator once the request is answered,
                // whatever the outcome.
                mListView.onRefreshComplete();
            }

        });
    }

    @Override
    public String initContent() {
        return "主页";
    }

    @Override
    protected void onClickEvent(int viewId) {
        // No case is listed, so every click id falls through to the default tip.
        switch (viewId) {

        default:
            showMessageTip("没有实现这个button的点击事件");
            break;
        }

    }
}
