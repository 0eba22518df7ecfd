/*
 * Shows a paged list of cases that the user refreshes by pulling down and extends by pulling up.
 * Both gestures end in doSearch, which posts the shared request DTO with a start index and page
 * size. performSearch restarts from the first page, while loadMore asks for the page after the
 * current offset. The response handler uses mIsLoadMore to decide whether to append to the
 * existing adapter or replace it, and it moves the offset only once a further page has arrived.
 * After each response the pull indicator is stopped.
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
import com.fenvetro.manjia.adapter.CaseListAdapter;
import com.fenvetro.manjia.model.BaseModel;
import com.fenvetro.manjia.net.BaseResponseListener;
import com.fenvetro.manjia.requestdto.CaseListRequestDto;
import com.fenvetro.manjia.responsedto.CaseListResponseDto;
import com.fenvetro.manjia.util.GsonUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class CaseListFragment extends BaseFragment {

    private PullToRefreshListView mListView;
    private CaseListAdapter mAdpter;
    private CaseListRequestDto mRequestDto;
    private ArrayList<CaseListResponseDto.Case> caseDtoList;

    /**
     * Page size, read from the case_load_number integer resource.
     */
    private int mLoadNum;
    /**
     * Start index of the last page shown; a load-more advances it only in processSuccess.
     */
    private int mStartNo;
    /**
     * Set before each request and read in its callback to choose between appending and replacing.
     */
    private boolean mIsLoadMore;

    @Override
    protected int getLayoutId() {
        return R.layout.case_list;
    }

    @Override
    protected void onCreateViewDone(View view) {
        mStartNo = 0;
        mLoadNum = getActivity().getResources().getInteger(R.integer.case_load_number);
        mRequestDto = new CaseListRequestDto();
        // The DTO is built once and reused; only start_index changes between requests.
        mRequestDto.setToken(userInfo.getToken());
        mRequestDto.setRecond_count(mLoadNum);
        mRequestDto.setCase_division(LIST_VIEW_FLG);
        setBackVisible(true);

        mListView = (PullToRefreshListView) view.findViewById(R.id.lv_all_case_list);

        initListView(view, mListView);
        performSearch();
    }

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
        mIsLoadMore = true;
        // The next page starts one page after the last one shown, e.g. with a page size of 10 the
        // start index runs 0, 10, 20; the offset moves only when that page arrives.
        mRequestDto.setStart_index(mStartNo + mLoadNum);
        doSearch();
    }

    private void doSearch() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(mListView.getWindowToken(), 0);
        }

        sendRequest("https://www.app.example/api_app/user/fumanjia/getCaseList", mRequestDto, new BaseResponseListener<String>(this) {

            @Override
            protected void processSuccess(String responseText) {
                BaseModel<CaseListResponseDto> caseListResponseModel = GsonUtils.fromJson(
                        responseText, new TypeToken<BaseModel<CaseListResponseDto>>() {
                }.getType());
                // Parses the response envelope into BaseModel and takes its data; the case array
                // is copied into a new list for this response.
                CaseListResponseDto caseListResponseDto = caseListResponseModel.getData();

                // 案例List
                caseDtoList = new ArrayList<CaseListResponseDto.Case>();
                caseDtoList.addAll(Arrays.asList(caseListResponseDto.getCase_list()));

                // Appending needs an adapter, which loadMore ensures by falling back to
                // performSearch when there is none.
                if (mIsLoadMore) {
                    // For example, a load-more requested at 20 moves mStartNo from 10 to 20 on
                    // success. A failed one leaves it at 10, so the next pull-up asks for the same
                    // page again.
                    mStartNo = mStartNo + mLoadNum;
                    if (caseDtoList != null) {
                        mAdpter.addMoreItems(caseDtoList);
                    }
                } else {
                    // An empty first page hides the list rather than showing an empty adapter.
                    if (caseDtoList == null || caseDtoList.size() == 0) {
                        mListView.setVisibility(View.GONE);
                    } else {
                        mListView.setVisibility(View.VISIBLE);
                        // A refresh always builds a new adapter, which drops items appended by
                        // earlier load-more calls.
                        mAdpter = new CaseListAdapter(CaseListFragment.this, caseDtoList);
                        mListView.setAdapter(mAdpter);
                    }
                }

            }

            @Override
            protected void processFailure(BaseModel model) {
                checkRepeatLogin(model.getMsgno());

                // A failed load-more only shows the I004 tip, while a failed refresh falls back to
                // the base listener's failure handling.
                if (mIsLoadMore) {
                    showMessageTip(getString(R.string.I004));
                } else {
                    super.processFailure(model);
                }
            }

            @Override
            public void onAfterResponse() {
                // Stops the pull indicator once the response has been handled, so the next pull
                // can start.
                mListView.onRefreshComplete();
            }
        });
    }

    @Override
    public String initContent() {
        return "主页";
    }

    @Override
    protected void onClickEvent(int curId) {
        showMessageTip("没有实现这个button的点击事件");
    }

    private void initListView(View view, final PullToRefreshListView lv) {
        // BOTH mode enables pull-down and pull-up. Each gets its own labels through the loading
        // layout proxy for the start (true, false) and the end (false, true).
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        lv.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.pull_down_label));
        lv.getLoadingLayoutProxy(true, false).setRefreshingLabel(
                getString(R.string.pull_down_refresh_label));
        lv.getLoadingLayoutProxy(true, false).setReleaseLabel(
                getString(R.string.pull_down_release_label));
        lv.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_up_label));
        lv.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                getString(R.string.pull_up_refresh_label));
        lv.getLoadingLayoutProxy(false, true).setReleaseLabel(
                getString(R.string.pull_up_release_label));

        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                performSearch();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMore();
            }
        });
    }
}
