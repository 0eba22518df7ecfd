/*
 * Drives the user-center screen: it shows the profile picture, background, alias and service phone
 * number, and routes row and button clicks through onClickEvent to numbered second-level screens.
 * It fetches the user details once to record the default address id. An unread-system-message
 * badge is recomputed on creation, on each resume and whenever a matching system-message broadcast
 * arrives. The receiver is registered in onResume and unregistered in onPause, so those two calls
 * must stay paired. A swipeable customer-service row opens the support chat after a token check,
 * or, when swiped open, clears the chat history; scrolling or any other handled click closes it.
 */
package com.fenvetro.manjia.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvetro.manjia.BaseApplication;
import com.fenvetro.manjia.BaseFragment;
import com.fenvetro.manjia.LibraryConst;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.cache.ImageCacheManager;
import com.fenvetro.manjia.chat.model.ChatMessage;
import com.fenvetro.manjia.chat.model.ChatThread;
import com.fenvetro.manjia.chat.model.SystemMessage;
import com.fenvetro.manjia.component.ObservableScrollView;
import com.fenvetro.manjia.component.ScrollViewListener;
import com.fenvetro.manjia.component.SwipeLayout;
import com.fenvetro.manjia.config.ApplicationPreferences;
import com.fenvetro.manjia.dao.CustomerServiceDao;
import com.fenvetro.manjia.model.BaseModel;
import com.fenvetro.manjia.net.BaseResponseListener;
import com.fenvetro.manjia.net.ImageResponseListener;
import com.fenvetro.manjia.net.SilentResponseListener;
import com.fenvetro.manjia.requestdto.CheckTokenRequestDto;
import com.fenvetro.manjia.requestdto.LogoutRequestDto;
import com.fenvetro.manjia.requestdto.SettingRequestDto;
import com.fenvetro.manjia.responsedto.SettingResponseDto;
import com.fenvetro.manjia.util.ApplicationUtils;
import com.fenvetro.manjia.util.GsonUtils;
import com.fenvetro.manjia.util.MessageUtils;
import com.fenvetro.manjia.util.RequestUtils;
import com.fenvetro.manjia.xmpp.ChatService;
import com.fenvetro.manjia.xmpp.XMPPConnectionManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jivesoftware.smack.util.Async;

public class MeFragment extends BaseFragment implements ScrollViewListener{

	private ImageView iv_setting;
	private RelativeLayout rl_my_order,rl_my_car,rl_my_wallet,rl_news,rl_system_setting,rl_service,rl_my_address;

	private TextView tv_phone_number,tv_alias;
	private Button btn_logout;
	private ImageView iv_head_pic,iv_background;
	private SwipeLayout sl_service;
	/**
	 * Holds the last user-info response; it stays null until getUserInfo succeeds.
	 */
	private SettingResponseDto responseDto;
	TextView tv_hasnew;
	private ObservableScrollView sv_me_fragment;
	@Override
	protected int getLayoutId() {
		return R.layout.user_center;
	}

	@Override
	protected void onCreateViewDone(View view) {
		iv_setting = (ImageView)view.findViewById(R.id.iv_setting);
		iv_setting.setOnClickListener(this);
		
		rl_my_order = (RelativeLayout)view.findViewById(R.id.rl_my_order);
		rl_my_order.setOnClickListener(this);
		
		rl_my_car = (RelativeLayout)view.findViewById(R.id.rl_my_car);
		rl_my_car.setOnClickListener(this);
		
		rl_my_wallet = (RelativeLayout)view.findViewById(R.id.rl_my_wallet);
		rl_my_wallet.setOnClickListener(this);
		
		rl_my_address = (RelativeLayout)view.findViewById(R.id.rl_my_address);
		rl_my_address.setOnClickListener(this);
		
		rl_news = (RelativeLayout)view.findViewById(R.id.rl_news);
		rl_news.setOnClickListener(this);
		
		rl_system_setting = (RelativeLayout)view.findViewById(R.id.rl_system_setting);
		rl_system_setting.setOnClickListener(this);
		
		rl_service = (RelativeLayout)view.findViewById(R.id.rl_service);
		rl_service.setOnClickListener(this);
		
		tv_phone_number = (TextView)view.findViewById(R.id.tv_phone_number);
		
		
		btn_logout = (Button)view.findViewById(R.id.btn_logout);
		btn_logout.setOnClickListener(this);
		
		iv_head_pic = (ImageView)view.findViewById(R.id.iv_head_pic);
		tv_alias = (TextView)view.findViewById(R.id.tv_alias);
		tv_alias.setOnClickListener(this);
		// callService dials whatever text this label holds, so the number shown is the one that
		// gets called.
		tv_phone_number.setText(ApplicationPreferences.getString("service_tel"));
		iv_background = (ImageView)view.findViewById(R.id.iv_background);

		RequestUtils.showImage(iv_head_pic, userInfo.getHeadPic(), R.drawable.user);
		RequestUtils.showImage(iv_background, userInfo.getBgPic(), R.drawable.user_center_bg);
		tv_alias.setText(userInfo.getAlias());
		
		//查询用户中心详情接口，为了取默认地址id
		getUserInfo();
		tv_hasnew = (TextView)findViewById(view,R.id.tv_hasnew);
		// Must run after tv_hasnew is found, since hasNewMessage sets that view's visibility.
		hasNewMessage();
		
		// 联系客服
		sl_service = (SwipeLayout) findViewById(view,R.id.user_center_service_item);
		sl_service.setShowMode(SwipeLayout.ShowMode.LayDown);
		// The view tagged "clear" is attached to the right edge and revealed from there, lying
		// under the surface because of the LayDown mode.
		sl_service.addDrag(SwipeLayout.DragEdge.Right, sl_service.findViewWithTag("clear"));
		sl_service.findViewById(R.id.tv_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the first chat thread of the current user's JID is cleared; with no thread
				// nothing happens and the row stays open.
				List<ChatThread> chatThreadList = ChatThread.getChatThreads(LibraryConst.userInfo.getJid());

				if(chatThreadList != null && chatThreadList.size() > 0){
					ChatThread chatThread = chatThreadList.get(0);
					ChatMessage.clearData(chatThread.getThreadId());
					// Runs after clearData so the thread's last message is recomputed from the
					// already cleared messages.
					ChatThread.syncLastMessage(chatThread.getThreadId());
					sl_service.close();
					showMessageTip("聊天记录清除成功");
				}
			}
		});

		sl_service.getSurfaceView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sl_service.close();
				// The support chat opens only after the server accepts the current token, and then
				// only with a live chat connection; otherwise a tip asks the user to wait.
				CheckTokenRequestDto requestDto = new CheckTokenRequestDto();
				requestDto.setToken(LibraryConst.userInfo.getToken());
				sendRequest("https://www.shop.example/api_app/common/apicommonutils/checkToken", requestDto,
						new BaseResponseListener<String>(getActivity()) {

							@Override
							protected void processSuccess(String responseText) {
								if (XMPPConnectionManager.getInstance().allowChat()) {
									Bundle bundle = CustomerServiceDao.makeChatBundle(LibraryConst.userInfo.getJid());

									Intent i = new Intent(getActivity(), ServiceChatActivity.class);
									i.putExtras(bundle);
									getActivity().startActivity(i);
								} else {
									MessageUtils.showMessageTip("没有正常连接聊天服务器，请稍后");
								}
							}
						});
			}
		});

		sv_me_fragment = (ObservableScrollView)findViewById(view,R.id.sv_me_fragment);
		sv_me_fragment.setScrollViewListener(this);
	}
	
	@Override
	public String initContent() {
		return "个人中心";
	}

	@Override
	protected void onClickEvent(int viewId) {
		// Every click routed here first collapses the service row, so it does not stay open behind
		// a new screen or dialog.
		sl_service.close();
		switch (viewId) {
		case R.id.tv_alias:
			// The current alias is passed to the rename screen, and the new one comes back through
			// onActivityResult under request code 3015.
			Bundle bd = new Bundle();
			bd.putString("alias", tv_alias.getText().toString());
			gotoSecondActivityForResult(3015, "更换昵称", bd);
			break;
		case R.id.iv_setting:
			gotoSecondActivityForResult(301, "个人设置");
			break;
		case R.id.rl_my_order:
			gotoSecondActivity(302, "我的订单");
			break;
		case R.id.rl_my_car:
			gotoSecondActivity(303, "我的购物车");
			break;
		case R.id.rl_my_wallet:
			gotoSecondActivity(304, "我的钱包");
			break;
		case R.id.rl_my_address:
			gotoSecondActivity(308, "管理收货信息");
			break;
		case R.id.rl_news:
			gotoSecondActivity(311, "消息");
			break;
		case R.id.rl_system_setting:
			gotoSecondActivity(305, "系统设置");
			break;
		case R.id.rl_service:
			callService();
			break;
		case R.id.btn_logout:
			showDefaultChoiceMessageDialog(getString(R.string.user_center_logout), getString(R.string.I005),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Logout runs only when the dialog reports the right-hand button's view id as
					// which; any other choice just closes the dialog.
					if(which == R.id.tv_right){
						logout();
					}
				}
			});
			break;
		default:
			showMessageTip("没有实现这个button的点击事件");
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for the rename request updates the label; other codes and
		// cancelled results go straight to the superclass.
		if (resultCode == Activity.RESULT_OK && 3015 == requestCode) {
			String alias = data.getStringExtra("alias");
			tv_alias.setText(alias);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Pictures are reloaded on every resume, so picture URLs changed in userInfo by other
		// screens show up here.
		RequestUtils.showImage(iv_head_pic, userInfo.getHeadPic(), R.drawable.user);
		RequestUtils.showImage(iv_background, userInfo.getBgPic(), R.drawable.user_center_bg);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BaseApplication.getInstance().makeAction(ChatService.SYSTEM_MESSAGE));
		
		// The priority places this receiver among the receivers of the same ordered broadcast, so
		// it runs before lower-priority ones.
		intentFilter.setPriority(ChatService.SYSTEM_MESSAGE_UI_PRIORITY);
		getActivity().registerReceiver(systemMessageReceiver, intentFilter);
		hasNewMessage();
	}
	
	/**
	 * Refreshes the badge, then aborts the broadcast so lower-priority receivers of the ordered
	 * system-message broadcast do not get it.
	 */
	private BroadcastReceiver systemMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			hasNewMessage();
		     abortBroadcast();
		}
	};
	
	private void callService(){
		showDefaultChoiceMessageDialog(getString(R.string.user_center_service), getString(R.string.I007), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == R.id.tv_right) {
					// ACTION_CALL places the call directly instead of opening the dialer, using
					// the label text as the tel: number.
					Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+ tv_phone_number.getText().toString()));
					startActivity(intent);
				} 
			}
		});
	}
	
	/**
	 * The token is copied into the request before userInfo.clear() wipes it. The logout request
	 * uses a silent listener, and the session, the chat connection and the current activity are
	 * torn down without waiting for its answer.
	 */
	public void logout() {
		LogoutRequestDto requestDto = new LogoutRequestDto();
		requestDto.setToken(userInfo.getToken());
		RequestUtils.sendRequest("https://www.shop.example/api_app/user/login/logout", requestDto, new SilentResponseListener());
		userInfo.clear();
		XMPPConnectionManager.getInstance().logout();
		gotoActivity(LoginActivity.class, null);
		ApplicationUtils.finish(getActivity());
	}
	
	public void getUserInfo(){
		SettingRequestDto settingRequestDto = new SettingRequestDto();
		settingRequestDto.setToken(userInfo.getToken());
		// On success the parsed data is kept in responseDto, and its address id becomes the shared
		// user's default address.
		sendRequest("https://www.shop.example/api_app/user/usercenter/getuserinfo", settingRequestDto, new BaseResponseListener<String>(MeFragment.this) {
			@Override
			protected void processSuccess(String responseText) {
				BaseModel<SettingResponseDto> baseModel = GsonUtils.fromJson(responseText, new TypeToken<BaseModel<SettingResponseDto>>() {
				}.getType());
				
				responseDto = baseModel.getData();
				LibraryConst.userInfo.setDefAddress(responseDto.getAddress_id());
			}
		});
	}
	
	private void hasNewMessage(){
		int msgCnt = SystemMessage.getUnreadMessageCount(userInfo.getJid());
		// Any positive count shows the badge, e.g. 3 unread messages makes tv_hasnew visible,
		// while zero hides it.
		if(msgCnt>0){
			tv_hasnew.setVisibility(View.VISIBLE);
		}else{
			tv_hasnew.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Drops the receiver registered in onResume, then refreshes the head picture cache on a
		// separate thread started by Async.go.
		getActivity().unregisterReceiver(systemMessageReceiver);
		Async.go(new RefreshPicRunnable(userInfo.getHeadPic()));
	}

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
		// Only scrolls of this fragment's own scroll view close the service row.
		if (scrollView == sv_me_fragment) {
			sl_service.close();
		}
	}

	/**
	 * Downloads one picture URL, stores the bitmap in the image cache and keeps its thread alive
	 * until the request finishes.
	 */
	private  class RefreshPicRunnable implements Runnable {
		private String url = "";
		private AtomicBoolean process = new AtomicBoolean(false);
		public RefreshPicRunnable(String url) {
			this.url = url;
		}
		@Override
		public void run() {
			// The flag is raised before the request starts, so a fast response that lowers it in
			// onAfterResponse is never overwritten back to true.
			process.set(true);
			RequestUtils.getRemoteImage(url, null, new ImageResponseListener() {

				@Override
				protected void processSuccess(Bitmap bitmap) {
					try {
						// A caching failure is only logged, so it does not escape the success
						// callback.
						ImageCacheManager.getInstance().putBitmap(url, bitmap);
					} catch (Exception e) {
						Log.e("BaseFragment" ,"缓存图片失败。" , e);
					}
				}

				@Override
				protected void onAfterResponse()
				{
					process.set(false);
				}
			});
			// 等待图片请求结束
			while (process.get()) {
				try {
					Thread.sleep(300);
				} catch (Exception e) {
				}
			}
		}
	}
}
