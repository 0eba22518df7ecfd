/*
 * Shared constants for the app: string keys for Android Bundles and stored user settings, plus
 * string and int codes for business types, tabs, charge and pay states, quick login types and
 * update flags. It also holds one shared UserInfo object. Interface fields are implicitly public
 * static final, so every class that reads LibraryConst.userInfo sees the same object;
 * ManageAddressAdapter is one such reader. Many codes are strings such as "1", so they must be
 * compared with equals rather than ==.
 */
package com.fenvetro.manjia;

import com.fenvetro.manjia.config.UserInfo;

public interface LibraryConst {

	/**
	 * Created once when the interface is initialised. The reference is final but the object is
	 * not, so a setter called anywhere changes what every reader sees, such as the default address
	 * that ManageAddressAdapter compares against.
	 */
	UserInfo userInfo = new UserInfo();

	String UNREAD_MESSAGE = "com.fumanjia.www.unreadmessage";
	String RESOURCE_TYPE = "1";
	String DEVICE_TYPE_ANDROID = "3";

	// shp文件中获取用户配置信息
	String USER_INFO = "user_info";

	// user
	String USER_PARAM = "user";
	// pass
	String PASS_PARAM = "password";

	// pageId
	String PAGE_ID_PARAM = "pageId";
	// title
	String PAGE_TITLE_PARAM = "title";

	/**
	 * Bundle keys for the chat screen's arguments. The stored strings differ from the constant
	 * names, for example CHAT_ACTIVITY_PARAM_TO_USER_ID is "userId", so the sender and the reader
	 * must both use the constant.
	 */
	String CHAT_ACTIVITY_PARAM_TO_USER = "to_user";
	String CHAT_ACTIVITY_PARAM_TO_USER_ID = "userId";
	String CHAT_ACTIVITY_PARAM_TO_USER_NAME = "to_user_name";
	String CHAT_ACTIVITY_PARAM_TO_USER_IMAGE_URL = "to_user_image";

	// 部门ID
	String CHAT_ACTIVITY_PARAM_THREAD_ID = "threadId";

	// 业务类型
	String CHAT_ACTIVITY_PARAM_BUSINESS_TYPE = "businessType";

	String CHAT_ACTIVITY_PARAM_USER_TYPE = "userType";
	String CHAT_ACTIVITY_PARAM_USER_TYPE_IMAGE = "userTypeImage";

	String CHAT_ACTIVITY_PARAM_REPLACE_WITH_DOCTOR_INFO = "replaceWithDoctorInfo";

	// 发送信息至专家的json
	String CHAT_ACTIVITY_PARAM_SEND_TO_USER_INFO = "sendToUserInfo";

	// 医生助手和专家聊天
	String CHAT_ACTIVITY_PARAM_BETWEEN_ASSISTANT_AND_DOCTOR = "BETWEEN_ASSISTANT_AND_DOCTOR";

	// 业务类型--名家
	int BUSINESS_TYPE_FEMOUS = 1;
	// 业务类型--名科
	int BUSINESS_TYPE_SPECIAL = 2;
	// 业务类型--患者助手
	int BUSINESS_TYPE_PATIENT = 3;
	// 业务类型--服务助手
	int BUSINESS_TYPE_CUSTOMER_SERVICE = 4;
	// 业务类型--全科
	int BUSINESS_TYPE_GENERAL_DOCTOR = 5;
	// 业务类型--医生助手
	int BUSINESS_TYPE_DOCTOR_ASSISTANT = 6;
	// 业务类型--经纪人
	int BUSINESS_TYPE_CUSTOMER_MANAGER = 7;

	String DATE_FORMAT_YMD = "yyyy-MM-dd";

	// 默认Notification id
	int DEFAULT_NOTIFICATION_ID = 3000;

	// 客服
	String CUSTOMER_SERVICE_JID = "cs1000001";
	String CUSTOMER_SERVICE_JID_PREFIX = "s";
	String CUSTOMER_SERVICE_USERID = "1000001";
	// 金额符号
	String MONEY_SYMBOL = "¥";

	// 新知科普栏目ID
	String NEW_SCIENCE_CAT_ID = "18";

	String HOME_PAGE_FLG = "1";
	String LIST_VIEW_FLG = "2";

	int CUSTOMER_SERVICE_TYPE_NORMAL = 1;
	int CUSTOMER_SERVICE_TYPE_GENERAL_DOCTOR = 2;

	int ADD_PRODUCT_MAX_COUNT = 10;

	// 版本更新
	String VERSION_UPDATE_FLG = "1";
	String FORCE_UPDATE_FLG = "1";
	String REPEAT_LOGIN_MSG_NO = "1001";

	// 主页TabId
	int HOME_TAB_ID = 0;
	/**
	 * With HOME_TAB_ID these ids run 0 to 3 with no gaps.
	 */
	int PRODUCT_TAB_ID = 1;
	int STUDY_TAB_ID = 2;
	int ME_TAB_ID = 3;

	String CHARGE_STATUS_0 = "0";
	String CHARGE_STATUS_1 = "1";

	String PAY_STATUS_0 = "0";
	String PAY_STATUS_1 = "1";
	String PAY_STATUS_2 = "2";

	String KEY_TAB_ID = "tab_id";

	/**
	 * Each key must be put and read through the same constant. KEY_CASE_ID and KEY_LAST_TIME carry
	 * a case to its detail page, and KEY_ADDRESS_ID carries the address to edit, as the adapters
	 * in this package do.
	 */
	String KEY_JID = "jid";
	String KEY_HEAD_PIC = "head_pic";
	String KEY_USER_NAME = "user_name";
	String KEY_SEX = "sex";
	String KEY_TOKEN = "token";

	String KEY_HEAD_PIC_PATH = "head_pic_path";

	String KEY_SERVICE_NAME = "service_name";
	String KEY_SERVICE_HEAD_PIC = "service_head_pic";
	String KEY_SERVICE_TEL = "service_tel";
	String KEY_FORCE_UPDATE_FLG = "force_update_flg";
	String KEY_VERSION_UPDATE_FLG = "version_update_flg";
	String KEY_UPDATE_INFO = "update_info";
	String KEY_VERSION = "version";

	String KEY_HOME_PAGE_FLAG = "home_page_flag";
	String KEY_BG_PIC = "bg_pic";

	String KEY_ABOUT_PAGE = "about_page";

	String KEY_PATH = "path";

	String KEY_ALIAS = "alias";

	String KEY_CASE_ID = "case_id";

	String KEY_LAST_TIME = "last_time";

	String KEY_USER_RANK = "user_rank";

	String KEY_MOBILE_PHONE = "mobile_phone";

	String KEY_DEF_ADDRESS = "def_address";
	
	String KEY_BACKGROUND_PIC_PATH = "background_pic_path";
	
	// 广告详细页面的链接
	String KEY_ADVERTISEMENT_LINK = "advertisement_link";
	
	String KEY_ARTICLE_ID = "article_id";
	
	String KEY_PRODUCT_HOME_PAGE_FLAG = "product_home_page_flag";
	
	String KEY_NEW_SCIENCE_CAT = "new_science_cat_id";
	
	String KEY_USER_SEX = "user_sex";
	
	String KEY_USER_ALIAS = "user_alias";
	
	String KEY_QUICK_LOGIN_TYPE = "quick_login_type";
	
	String KEY_OP_PWD = "op_password";
	
	/**
	 * The three quick login codes are the distinct strings "1", "2" and "3".
	 */
	String QUICK_LOGIN_TYPE_QQ = "1";
	
	String QUICK_LOGIN_TYPE_WX = "2";
	
	String QUICK_LOGIN_TYPE_WB = "3";
	
	String KEY_SEND_WAY_ID = "shipping_id";
	
	String KEY_PAY_WAY_ID = "pay_id";
	
	String KEY_ADDRESS_ID = "address_id";
	
	String KEY_PROVINCE = "province";
	
	String KEY_CITY = "city";
	
	String KEY_DISTRICT = "district";
	
	String KEY_ADDRESS = "address";
	
	/**
	 * Two category ids in one comma-separated string, "14" and "15"; a caller that needs them one
	 * by one must split on the comma.
	 */
	String KNOWLEDGE_CAT_ID = "14,15"; 
}
