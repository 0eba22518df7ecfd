/*
 * Shows locally stored system messages of one of two types, picked by the tv_person and tv_system
 * tabs, which set message_type to 98 or 99. The adapter's list is kept newest first: the id at
 * index 0 is the cursor for loading newer rows (pull-down, the broadcast receiver, onResume), and
 * the id of the last row is the cursor for loading older pages (pull-up). Database reads for pulls
 * run in AsyncTasks, and the results are applied on the UI thread in onPostExecute. A receiver
 * registered in onResume and unregistered in onPause adds new messages while the page is shown.
 * Rows can be deleted by swiping, and setListViewVisible switches between the list and the empty
 * layout whenever the count may have changed.
 */
package com.fenvetro.manjia.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fenvetro.manjia.BaseApplication;
import com.fenvetro.manjia.BaseFragment;
import com.fenvetro.manjia.BaseListViewAdapter;
import com.fenvetro.manjia.LibraryConst;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.chat.model.SystemMessage;
import com.fenvetro.manjia.component.BaseSwipeListViewListener;
import com.fenvetro.manjia.component.PullToRefreshSwipeListView;
import com.fenvetro.manjia.component.SwipeListView;
import com.fenvetro.manjia.xmpp.ChatService;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends BaseFragment {

	private PullToRefreshSwipeListView lv_system_message;
	private SystemMessageAdapter systemMessageAdapter;
	private LinearLayout mEmptyLL;
	private TextView tv_person;
	private TextView tv_system;
	private FrameLayout fl_system_message;
	// 系统消息
	private static final int SYSTEM_MESSAGE_LIMIT = 10;
	// 消息的类型
	private int message_type;

	@Override
	protected int getLayoutId() {
		return R.layout.message;
	}

	@Override
	protected void onCreateViewDone(View view) {

		setBackVisible(true);
		fl_system_message = (FrameLayout) view
				.findViewById(R.id.fl_system_message);
		tv_person = (TextView) view.findViewById(R.id.tv_person);
		tv_person.setOnClickListener(this);
		tv_person.setSelected(true);
		tv_system = (TextView) view.findViewById(R.id.tv_system);
		tv_system.setOnClickListener(this);
		// 空页面
		mEmptyLL = (LinearLayout) view.findViewById(R.id.ll_empty);
		// init PullToRefreshListView
		lv_system_message = (PullToRefreshSwipeListView) view
				.findViewById(R.id.lv_system_message);
		// BOTH enables pull-down and pull-up; the getLoadingLayoutProxy(true,false) calls set the
		// header labels and the (false,true) calls set the footer labels.
		lv_system_message.setMode(PullToRefreshBase.Mode.BOTH);
		lv_system_message.getLoadingLayoutProxy(true, false).setPullLabel(
				getString(R.string.pull_down_label));
		lv_system_message.getLoadingLayoutProxy(true, false)
				.setRefreshingLabel(
						getString(R.string.pull_down_refresh_label));
		lv_system_message.getLoadingLayoutProxy(true, false).setReleaseLabel(
				getString(R.string.pull_down_release_label));
		lv_system_message.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_up_label));
		lv_system_message.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.pull_up_refresh_label));
		lv_system_message.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.pull_up_release_label));

		// 注册两个回调方法,一个是下拉刷新的，一个是上拉加载更多
		lv_system_message
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<SwipeListView> refreshView) {
						// The query runs in doInBackground off the UI thread; onPostExecute runs
						// back on the UI thread, where the adapter and the views may be changed.
						new AsyncTask<Void, Void, List<SystemMessage>>() {
							@Override
							protected List<SystemMessage> doInBackground(
									Void... params) {
								return refreshNewestSystemMessage();
							}

							@Override
							protected void onPostExecute(List<SystemMessage> list) {
								lv_system_message.getRefreshableView()
										.closeOpenedItems();
								// An empty result only stops the refresh indicator; a non-empty
								// one is added above the current rows, keeping the newest first.
								if (list.size() == 0) {
									lv_system_message.onRefreshComplete();
								} else {
									systemMessageAdapter.addItemToTop(list);
									lv_system_message.onRefreshComplete();
									super.onPostExecute(list);
								}

							};

						}.execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<SwipeListView> refreshView) {
						new AsyncTask<Void, Void, List<SystemMessage>>() {
							@Override
							protected List<SystemMessage> doInBackground(
									Void... params) {
								List<SystemMessage> list = systemMessageAdapter
										.getList();
								// Paging continues from the last (oldest) row's id and returns at
								// most SYSTEM_MESSAGE_LIMIT (10) older messages.
								if (list.size() > 0) {
									Long beginId = list.get(list.size() - 1)
											.getId();
									list = SystemMessage.getOldSystemMessages(
											LibraryConst.userInfo.getJid(),
											beginId, message_type, SYSTEM_MESSAGE_LIMIT);
								} else {
									// With nothing loaded, a pull-up falls back to the newest
									// first page, exactly as initMessageData does.
									list = SystemMessage
											.getNewestSystemMessages(
													LibraryConst.userInfo
															.getJid(), null,
													message_type, SYSTEM_MESSAGE_LIMIT);
								}
								return list;
							}

							@Override
							protected void onPostExecute(List<SystemMessage> list) {
								lv_system_message.getRefreshableView()
										.closeOpenedItems();
								if (list.size() == 0) {
									lv_system_message.onRefreshComplete();
								} else {
									// Older messages are added below the existing rows, so the
									// list stays ordered newest first.
									systemMessageAdapter.addItem(list);
									lv_system_message.onRefreshComplete();
									// The visibility is checked again because the list may have
									// been empty, with the empty layout shown, before this page
									// arrived.
									setListViewVisible(list.size());
									super.onPostExecute(list);
								}
							};

						}.execute();
					}
				});

		// At most one row stays open: a second open row closes the oldest.
		final ArrayList<Integer> selectedPosition = new ArrayList<Integer>();
		lv_system_message.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClosed(int position, boolean fromRight) {
				super.onClosed(position, fromRight);
				if (selectedPosition.contains(position)) {
					// Integer.valueOf makes remove work by value rather than by index.
					selectedPosition.remove(Integer.valueOf(position));
				}
			}

			@Override
			public void onOpened(int position, boolean toRight) {
				selectedPosition.add(position);
				if (selectedPosition.size() > 1) {
					lv_system_message.closeAnimate(selectedPosition.get(0));
				}
			}
		});
		lv_system_message.getRefreshableView().makeScrollListener();

		// Starts on type 98 to match tv_person, which is selected above.
		message_type = 98;
		initMessageData();
		SystemMessage.updateMessageToRead(userInfo.getJid(), "");
	}

	@Override
	public String initContent() {
		return "系统消息列表页面！";
	}

	@Override
	protected void onClickEvent(int viewId) {
		switch (viewId) {
		case com.fenvetro.manjia.R.id.tv_person:
			// A tap on the tab that is already selected does nothing, so the loaded pages are not
			// thrown away.
			boolean selected_flag = tv_person.isSelected();
			if (!selected_flag) {
				lv_system_message.getRefreshableView().closeOpenedItems();
				tv_person.setSelected(true);
				tv_system.setSelected(false);
				message_type = 98;
				// Switching type rebuilds the adapter from scratch with the first page of the new
				// type.
				this.initMessageData();
			}
			break;

		case com.fenvetro.manjia.R.id.tv_system:
			selected_flag = tv_system.isSelected();
			if (!selected_flag) {
				lv_system_message.getRefreshableView().closeOpenedItems();
				tv_person.setSelected(false);
				tv_system.setSelected(true);
				message_type = 99;
				initMessageData();
			}
			break;

		default:
			showMessageTip("没有实现这个button的点击事件");
		}

	}

	/**
	 * Replaces the adapter with the SYSTEM_MESSAGE_LIMIT newest messages of the current
	 * message_type, then shows either the list or the empty layout for that count.
	 */
	private void initMessageData() {
		// 初始化系统消息列表
		systemMessageAdapter = new SystemMessageAdapter(this.getActivity(),
				SystemMessage.getNewestSystemMessages(userInfo.getJid(), null,
						message_type, SYSTEM_MESSAGE_LIMIT));
		lv_system_message.setAdapter(systemMessageAdapter);
		setListViewVisible(systemMessageAdapter.getCount());
	}

	/**
	 * Runs both from the pull-down AsyncTask and on the UI thread (receiver, onResume). With rows
	 * present it passes the first row's id with no limit to fetch newer messages; with none it
	 * takes the first page of 10.
	 */
	private List<SystemMessage> refreshNewestSystemMessage() {
		SystemMessage.updateMessageToRead(userInfo.getJid(), "");
		List<SystemMessage> list = systemMessageAdapter.getList();
		if (list.size() > 0) {
			Long maxId = list.get(0).getId();
			list = SystemMessage.getNewestSystemMessages(userInfo.getJid(),
					maxId, message_type, null);
		} else {
			list = SystemMessage.getNewestSystemMessages(userInfo.getJid(),
					null, message_type, SYSTEM_MESSAGE_LIMIT);
		}
		return list;
	}

	/**
	 * Registered with SYSTEM_MESSAGE_UI_PRIORITY on an ordered broadcast; abortBroadcast stops
	 * receivers of lower priority from also handling the message while this page is in front.
	 */
	private BroadcastReceiver systemMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			showNewestSystemMessage();
			setListViewVisible(systemMessageAdapter.getCount());
			systemMessageAdapter.notifyDataSetChanged();
			this.abortBroadcast();
		}
	};

	// 系统消息接收到广播消息后更新页面数据
	private void showNewestSystemMessage() {
		List<SystemMessage> list = refreshNewestSystemMessage();
		if (list != null && list.size() > 0) {
			systemMessageAdapter.addItemToTop(list);
		}
	}

	/**
	 * The receiver is registered here and unregistered in onPause, so it is active only while the
	 * fragment is resumed; showNewestSystemMessage picks up anything stored while it was paused.
	 */
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BaseApplication.getInstance().makeAction(
				ChatService.SYSTEM_MESSAGE));
		intentFilter.setPriority(ChatService.SYSTEM_MESSAGE_UI_PRIORITY);
		getActivity().registerReceiver(systemMessageReceiver, intentFilter);
		showNewestSystemMessage();
		setListViewVisible(systemMessageAdapter.getCount());
		systemMessageAdapter.notifyDataSetChanged();
	}

	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(systemMessageReceiver);
	}

	/**
	 * A count of 0 hides the list frame and shows the empty layout; any other count does the
	 * reverse.
	 */
	private void setListViewVisible(int count) {
		if (count == 0) {
			fl_system_message.setVisibility(View.GONE);
			mEmptyLL.setVisibility(View.VISIBLE);
		} else {
			fl_system_message.setVisibility(View.VISIBLE);
			mEmptyLL.setVisibility(View.GONE);
		}
	}

	/**
	 * View holder stored in each row's tag, so a recycled row does not need findViewById again.
	 */
	protected class ViewTag {
		public ViewTag(View view) {
			rl_system_message_item = view
					.findViewById(R.id.rl_system_message_item);
			tv_message_content = (TextView) view
					.findViewById(R.id.tv_message_content);
			tv_message_date = (TextView) view.findViewById(R.id.tv_message_date);
			tv_delete = (TextView) view.findViewById(R.id.tv_delete);
			mHl_line = (LinearLayout) view.findViewById(R.id.hl_line);
		}

		View rl_system_message_item;
		TextView tv_message_content;
		TextView tv_message_date;
		TextView tv_delete;
		LinearLayout mHl_line;
	}

	private class SystemMessageAdapter extends BaseListViewAdapter<SystemMessage> {
		public SystemMessageAdapter(Context ctxt, List<SystemMessage> list) {
			super(ctxt, list);
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewTag holder = null;
			final View v;
			// A recycled view reuses the holder from its tag; a new view is inflated without
			// attaching to the parent and gets a new holder.
			if (convertView != null) {
				v = convertView;
				holder = (ViewTag) v.getTag();
			} else {
				v = myInflater.inflate(R.layout.message_item, parent, false);
				holder = new ViewTag(v);
				v.setTag(holder);
			}

			final SystemMessage message = (SystemMessage) getItem(position);
			holder.tv_message_content.setText(message.getMessageBody());
			holder.tv_message_date.setText(DateFormat.format("yyyy-MM-dd",
					message.getTimeStamp()));
			// The listener is set on every bind so that it captures the position this row shows
			// now.
			holder.tv_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					lv_system_message.getRefreshableView()
							.closeOpenedItems();
					lv_system_message.getRefreshableView().recycle(v,
							position);
					// 删除一行
					final SystemMessage message = getList().get(position);
					// The message is removed from storage first, then from the in-memory list at
					// the same position, and the empty check runs on the new size.
					SystemMessage.deleteSystemMessageById(message.getId());
					getList().remove(position);
					setListViewVisible(getList().size());
					notifyDataSetChanged();

				}
			});

			// The divider under mHl_line is shown only on the last row.
			if (position == this.getList().size() - 1) {
				holder.mHl_line.setVisibility(View.VISIBLE);
			} else {
				holder.mHl_line.setVisibility(View.GONE);
			}

			return v;
		}
	}
}
