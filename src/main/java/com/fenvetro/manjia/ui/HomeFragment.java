/*
 * Builds the home screen: a looping ad banner and four panels (products, success cases, study
 * articles, new-tech articles), each filled by its own request whose JSON is parsed through a Gson
 * TypeToken into BaseModel. onCreateViewDone binds the views, shows any banner already held, then
 * starts the requests; each success callback picks the items to show and writes them into the
 * views. The static productListArrayList, adList and splashLoaded are shared across instances, so
 * data loaded before this fragment is created can be shown once without refetching. The items
 * chosen for display are kept in fields so click handlers can map a tapped slot index to a detail
 * screen, and noNetAlert is shared by every request's error handler.
 */
package com.fenvetro.manjia.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvetro.manjia.BaseFragment;
import com.fenvetro.manjia.Constants;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.model.BaseModel;
import com.fenvetro.manjia.net.BaseResponseListener;
import com.fenvetro.manjia.requestdto.CaseListRequestDto;
import com.fenvetro.manjia.requestdto.GetAdvertisementRequestDto;
import com.fenvetro.manjia.requestdto.ProductListRequestDto;
import com.fenvetro.manjia.requestdto.StudyListRequestDto;
import com.fenvetro.manjia.responsedto.CaseListResponseDto;
import com.fenvetro.manjia.responsedto.GetAdvertisementResponseDto;
import com.fenvetro.manjia.responsedto.ProductListResponseDto;
import com.fenvetro.manjia.responsedto.StudyListResponseDto;
import com.fenvetro.manjia.util.GsonUtils;
import com.fenvetro.manjia.util.RequestUtils;
import com.fenvetro.manjia.util.StringUtils;
import com.fenvetro.manjia.util.bannerview.AdDomain;
import com.fenvetro.manjia.util.bannerview.CircleFlowIndicator;
import com.fenvetro.manjia.util.bannerview.ImagePagerAdapter;
import com.fenvetro.manjia.util.bannerview.ViewFlow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 主页Fragment
 */
public class HomeFragment extends BaseFragment {
	
	/**
	 * Static, so every HomeFragment instance shares it. getGoodsInfo refills it in place, and
	 * initProductInfo and gotoProductDetail read slots 0 to 2 from it.
	 */
	public static ArrayList<ProductListResponseDto.Product> productListArrayList = new ArrayList<ProductListResponseDto.Product>();
	/**
	 * Static banner data that is reused across instances. A successful fetch replaces the
	 * reference with a new list, and a failure empties the list in place.
	 */
	public static List<AdDomain> adList = new ArrayList<AdDomain>();
	/**
	 * 标记splash时是否加载成功
	 */
	public static boolean splashLoaded = false;
	
	private ViewFlow mViewFlow; // 焦点广告条
	private CircleFlowIndicator mFlowIndicator; // 焦点广告条下部的小点集合

	// 商品展厅相关控件
	private TextView tv_product_more, tv_product_name1, tv_product_name2, tv_product_name3,
		tv_product_remark1, tv_product_remark2, tv_product_remark3, tv_product_price1, tv_product_price2, tv_product_price3; 
	private LinearLayout ll_home_product_1, ll_home_product_2, ll_home_product_3;
	private ImageView iv_product_img1, iv_product_img2, iv_product_img3;
	
	// 成功案例相关控件
	private TextView tv_case_list_more;
	private ImageView iv_case_img1, iv_case_img2, iv_case_img3, iv_case_img4;
	/**
	 * Holds only cases that have a non-blank 86x62 picture, at most four of them. Index i matches
	 * the image slot iv_case_img(i+1) and the case id passed by gotoCaseDetail(i).
	 */
	private ArrayList<CaseListResponseDto.Case> caseList;
	
	// 学堂相关控件
	private TextView tv_study_home_more;
	private LinearLayout ll_study_list_item, ll_study_list_item2, ll_study_list_item3;
	private TextView tv_study_list_item_title1, tv_study_list_item_summary,
		tv_study_list_item_title2, tv_study_list_item_title3; 
	private ImageView iv_study_list_item_image;
	/**
	 * Fixed three slots: slot 0 holds the first article that has an image, and slots 1 and 2 hold
	 * title-only articles. A slot stays null when too few articles match. The field is null until
	 * the first response is handled.
	 */
	private StudyListResponseDto.Knowledge[] knowledgeList;
	
	// 最新科技相关控件
	private TextView tv_new_science_home_more;
	private LinearLayout ll_new_science_list_item, ll_new_science_list_item2;
	private TextView tv_new_science_list_item_title1, tv_new_science_list_item_summary,
		tv_new_science_list_item_date1, tv_new_science_list_item_date2, tv_new_science_list_item_title2; 
	private ImageView iv_new_science_list_item_image;
	/**
	 * Same scheme as knowledgeList but with two slots: slot 0 is the article with an image, and
	 * slot 1 is a title-only article.
	 */
	private StudyListResponseDto.Knowledge[] newScienceList;
	
	/**
	 * Shared by all five requests' error handlers. Only the first network error reaches the base
	 * processError, and later errors from any panel are dropped. Nothing in this class resets the
	 * flag.
	 */
	private boolean noNetAlert;

	@Override
	protected int getLayoutId() {
		return R.layout.home;
	}

	/**
	 * initView must run before initBanner because initBanner uses mViewFlow and mFlowIndicator.
	 * Drawing the banner from the current adList first means ads already held show at once, and a
	 * fetch that follows redraws the banner.
	 */
	@Override
	protected void onCreateViewDone(View view) {
        initView(view);
        initBanner(adList);
        // The ad fetch is skipped only when data was marked as loaded and the list is non-empty.
        // An empty list always triggers a fetch, even after a splash load.
        if (!splashLoaded || adList.size() == 0) {
	        // 获取广告信息
	        initAdvertisementInfo();
        }
        // 初始化商品展厅数据
        initProductInfo(view);
        // 初始化成功案例数据
        initCaseListImgInfo(view);
        // 初始化学堂数据
        initStudyListItemInfo(view);
        // 初始化最新科技数据
        initNewScienceInfo(view);
        // Clearing the flag after all panels have checked it means only this first creation can
        // reuse the preloaded lists. Any later onCreateViewDone refetches ads and goods.
        splashLoaded = false;
	}

	/**
	 * 初始化FlowView
	 */
    private void initView(View view) {
        mViewFlow = (ViewFlow) view.findViewById(R.id.viewflow);
        mFlowIndicator = (CircleFlowIndicator) view.findViewById(R.id.viewflowindic);
    }

    /**
     * 构造广告条
     * @param imageUrlList
     */
    private void initBanner(List<AdDomain> imageUrlList) {
    	// An empty list leaves the old adapter in place but stops auto-play. This is the path
    	// taken after a failed ad fetch.
    	if (imageUrlList.size() > 0) {
	        mFlowIndicator.setCircleCount(imageUrlList.size());
	        mViewFlow.setAdapter(new ImagePagerAdapter(getActivity(), imageUrlList).setInfiniteLoop(true));
	        // The side buffer is set to the real number of images, and the same count sizes the
	        // indicator dots above.
	        mViewFlow.setmSideBuffer(imageUrlList.size()); // 实际图片张数
	        mViewFlow.setFlowIndicator(mFlowIndicator);
	        mViewFlow.setIsSmooth(false);
	        mViewFlow.setFillColor(getResources().getColor(R.color.default_red));
	        mViewFlow.setTnsColour(getResources().getColor(R.color.trans_pos));
	        mViewFlow.setStrokeColor(getResources().getColor(R.color.default_white));
	        // 设置循环播放间隔时间
	        mViewFlow.setTimeSpan(Constants.AD_LOOP);
	        // Starting at a large multiple of the image count puts the looping adapter far from
	        // position 0, so the user can swipe backwards. For example, 3 ads give a start
	        // position of 3000.
	        mViewFlow.setSelection(imageUrlList.size() * 1000); // 设置初始位置
	        mViewFlow.startAutoFlowTimer(); // 启动自动播放
    	} else {
    		mViewFlow.stopAutoFlowTimer();
    	}
    }
    
    /**
     * 获取banner信息
     */
    private void initAdvertisementInfo() {
        GetAdvertisementRequestDto requestDto = new GetAdvertisementRequestDto();
        requestDto.setToken(userInfo.getToken());
        requestDto.setPosition_id("1");
        // A parsed success rebuilds the banner from the returned ads. A failure reported in a
        // BaseModel empties the banner. A network error only alerts if no earlier request has
        // already done so.
        RequestUtils.sendRequest("https://www.app-api.example/api_app/user/home/getAdvertisement", requestDto, new BaseResponseListener<String>(this) {
            @SuppressWarnings("serial")
			@Override
            protected void processSuccess(String responseText) {
            	Type type = new TypeToken<BaseModel<GetAdvertisementResponseDto>>(){}.getType();
            	BaseModel<GetAdvertisementResponseDto> baseModel = GsonUtils.fromJson(responseText, type);
            	GetAdvertisementResponseDto data = baseModel.getData();
            	ArrayList<GetAdvertisementResponseDto.Advertisement> advertisementList = new ArrayList<GetAdvertisementResponseDto.Advertisement>();
            	// Copies the response array into a list so the count can be capped and the items
            	// read by index.
            	advertisementList.addAll(Arrays.asList(data.getAdvertisement_list()));
            	List<AdDomain> newAdList = new ArrayList<AdDomain>();
            	// Caps the number of ads at Constants.AD_MAX_COUNT. For example, 7 returned ads
            	// with a cap of 5 build only the first 5, and 2 returned ads build both.
            	Integer adCount = advertisementList.size() > Constants.AD_MAX_COUNT ? Constants.AD_MAX_COUNT : advertisementList.size();
            	for (int i = 0; i < adCount; i++) {
            		GetAdvertisementResponseDto.Advertisement advertisement = advertisementList.get(i);
            		AdDomain adDomain = new AdDomain();
            		// The id is just the ad's position in this list. Only the image URL and target
            		// link come from the response, and the other text fields are set empty.
            		adDomain.setId(String.valueOf(i));
            		adDomain.setDate("");
            		adDomain.setTitle("");
            		adDomain.setTopicFrom("");
            		adDomain.setTopic("");
            		adDomain.setImgUrl(advertisement.getAd_code());
            		adDomain.setTargetUrl(advertisement.getAd_link());
            		adDomain.setAd(false);
            		newAdList.add(adDomain);
            	}
            	// Clears the old list object, which an earlier adapter may still reference, before
            	// the static field is pointed at the new list.
            	adList.clear();
            	adList = newAdList;
            	initBanner(adList);
            }
            @Override
            protected void processFailure(BaseModel model) {
            	// 获取广告信息失败，清空广告条
            	adList.clear();
            	initBanner(adList);
            }
            @Override
            protected void processError(Exception error) {
            	// The flag is checked and set here, so all five requests share one error alert.
            	if (!noNetAlert) {
            		super.processError(error);
                	noNetAlert = true;
            	}
            }
        });
    }
    
	@Override
	public String initContent() {
		return "主页";
	}

	/**
	 * A fresh Bundle is built for each click, and only the branches that open list screens put
	 * extras into it. Any view id not listed here shows a tip message instead.
	 */
	@Override
	protected void onClickEvent(int viewId) {
		Bundle bundle = new Bundle();
		switch (viewId) {
		// 点击商品更多文字
		case R.id.tv_product_more:
			bundle.putBoolean("product_home_page_flag", true);
			gotoSecondActivity(103, "商品展厅", bundle);
			break;
		case R.id.ll_home_product_1:
			this.gotoProductDetail(0);
			break;
		case R.id.ll_home_product_2:
			this.gotoProductDetail(1);
			break;
		case R.id.ll_home_product_3:
			this.gotoProductDetail(2);
			break;
		// 点击最新科技的 更多
		case R.id.tv_new_science_home_more:
			bundle.putBoolean("home_page_flag", true);
			// The study panel and the new-tech panel both open list screen 102. The new-tech panel
			// is told apart only by this category id in the bundle.
			bundle.putString("new_science_cat_id", NEW_SCIENCE_CAT_ID);// 最新科技的id
			gotoSecondActivity(102, "最新科技", bundle);
			break;
		case R.id.ll_new_science_list_item:
			this.gotoNewScienceDetail(0);
			break;
		case R.id.ll_new_science_list_item2:
			this.gotoNewScienceDetail(1);
			break;
		// 点击成功面板的 更多
		case R.id.tv_case_list_more:
			gotoSecondActivity(101, "成功案例");
			break;
		case R.id.iv_case_img1:
			this.gotoCaseDetail(0);
			break;
		case R.id.iv_case_img2:
			this.gotoCaseDetail(1);
			break;
		case R.id.iv_case_img3:
			this.gotoCaseDetail(2);
			break;
		case R.id.iv_case_img4:
			this.gotoCaseDetail(3);
			break;
		// 点击学堂的 更多
		case R.id.tv_study_home_more:
			bundle.putBoolean("home_page_flag", true);
			gotoSecondActivity(102, "安居学堂", bundle);
			break;
		case R.id.ll_study_list_item:
			this.gotoStudyDetail(0);
			break;
		case R.id.ll_study_list_item2:
			this.gotoStudyDetail(1);
			break;
		case R.id.ll_study_list_item3:
			this.gotoStudyDetail(2);
			break;
		default:
			this.showMessageTip("没有实现这个button的点击事件");
		}
	}

	/**
	 * 初始化商品展厅
	 */
	private void initProductInfo(View view) {
		tv_product_more = (TextView)view.findViewById(R.id.tv_product_more);
		tv_product_more.setOnClickListener(this);
		ll_home_product_1 = (LinearLayout)view.findViewById(R.id.ll_home_product_1);
		ll_home_product_1.setOnClickListener(this);
		ll_home_product_2 = (LinearLayout)view.findViewById(R.id.ll_home_product_2);
		ll_home_product_2.setOnClickListener(this);
		ll_home_product_3 = (LinearLayout)view.findViewById(R.id.ll_home_product_3);
		ll_home_product_3.setOnClickListener(this);
		iv_product_img1 = (ImageView) view.findViewById(R.id.iv_product_img1);
		iv_product_img2 = (ImageView) view.findViewById(R.id.iv_product_img2);
		iv_product_img3 = (ImageView) view.findViewById(R.id.iv_product_img3);
		tv_product_name1 = (TextView)view.findViewById(R.id.tv_product_name1);
		tv_product_name2 = (TextView)view.findViewById(R.id.tv_product_name2);
		tv_product_name3 = (TextView)view.findViewById(R.id.tv_product_name3);
		tv_product_remark1 = (TextView)view.findViewById(R.id.tv_product_remark1);
		tv_product_remark2 = (TextView)view.findViewById(R.id.tv_product_remark2);
		tv_product_remark3 = (TextView)view.findViewById(R.id.tv_product_remark3);
		tv_product_price1 = (TextView)view.findViewById(R.id.tv_product_price1);
		tv_product_price2 = (TextView)view.findViewById(R.id.tv_product_price2);
		tv_product_price3 = (TextView)view.findViewById(R.id.tv_product_price3);
		// Same rule as the ad fetch: reuse the list only when it was preloaded and is non-empty.
		if (!splashLoaded || productListArrayList.size() == 0) {
			this.getGoodsInfo();
        }
		// 需要三件商品才能填满展厅
		if (productListArrayList.size() > 2) {
    		RequestUtils.showImage(iv_product_img1, productListArrayList.get(0).getGoods_thumb());
    		RequestUtils.showImage(iv_product_img2, productListArrayList.get(1).getGoods_thumb());
    		RequestUtils.showImage(iv_product_img3, productListArrayList.get(2).getGoods_thumb());
    		tv_product_name1.setText(productListArrayList.get(0).getGoods_name());
    		tv_product_name2.setText(productListArrayList.get(1).getGoods_name());
    		tv_product_name3.setText(productListArrayList.get(2).getGoods_name());
    		String house_type1 = productListArrayList.get(0).getHouse_type();
    		String area1 = productListArrayList.get(0).getArea();
    		// The remark is the house type followed by the area in full-width brackets. For
    		// example, a type of "A" and an area of "90" display as "A（90）".
    		tv_product_remark1.setText(house_type1 + "（" + area1 + "）");
    		String house_type2 = productListArrayList.get(1).getHouse_type();
    		String area2 = productListArrayList.get(1).getArea();
    		tv_product_remark2.setText(house_type2 + "（" + area2 + "）");
    		String house_type3 = productListArrayList.get(2).getHouse_type();
    		String area3 = productListArrayList.get(2).getArea();
    		tv_product_remark3.setText(house_type3 + "（" + area3 + "）");
    		tv_product_price1.setText("¥".concat(productListArrayList.get(0).getShop_price()));
    		tv_product_price2.setText("¥".concat(productListArrayList.get(1).getShop_price()));
    		tv_product_price3.setText("¥".concat(productListArrayList.get(2).getShop_price()));
    	}
	}
	
	/**
	 * 获取首页商品信息
	 */
	@SuppressWarnings("serial")
	private void getGoodsInfo() {
        // Asks for records starting at index 0 with a count of "3", matching the three card slots.
        ProductListRequestDto requestDto = new ProductListRequestDto();
        requestDto.setToken(userInfo.getToken());
        requestDto.setStart_index("0");
        requestDto.setRecond_count("3");
        this.sendRequest("https://www.app-api.example/api_app/user/goodslist/getGoodList", requestDto, new BaseResponseListener<String>(this) {
            @Override
            protected void processSuccess(String responseText) {
            	Type type = new TypeToken<BaseModel<ProductListResponseDto>>(){}.getType();
            	BaseModel<ProductListResponseDto> baseModel = GsonUtils.fromJson(responseText, type);
            	ProductListResponseDto data = baseModel.getData();
            	// Clears and refills the shared static list in place, so later clicks and later
            	// instances see the new products through the same list object.
            	productListArrayList.clear();
            	productListArrayList.addAll(Arrays.asList(data.getGoods_list()));
            	// 需要三件商品才能填满展厅
            	if (productListArrayList.size() > 2) {
            		RequestUtils.showImage(iv_product_img1, productListArrayList.get(0).getGoods_thumb());
            		RequestUtils.showImage(iv_product_img2, productListArrayList.get(1).getGoods_thumb());
            		RequestUtils.showImage(iv_product_img3, productListArrayList.get(2).getGoods_thumb());
            		tv_product_name1.setText(productListArrayList.get(0).getGoods_name());
            		tv_product_name2.setText(productListArrayList.get(1).getGoods_name());
            		tv_product_name3.setText(productListArrayList.get(2).getGoods_name());
            		String house_type1 = productListArrayList.get(0).getHouse_type();
            		String area1 = productListArrayList.get(0).getArea();
            		tv_product_remark1.setText(house_type1 + "（" + area1 + "）");
            		String house_type2 = productListArrayList.get(1).getHouse_type();
            		String area2 = productListArrayList.get(1).getArea();
            		tv_product_remark2.setText(house_type2 + "（" + area2 + "）");
            		String house_type3 = productListArrayList.get(2).getHouse_type();
            		String area3 = productListArrayList.get(2).getArea();
            		tv_product_remark3.setText(house_type3 + "（" + area3 + "）");
            		tv_product_price1.setText("¥".concat(productListArrayList.get(0).getShop_price()));
            		tv_product_price2.setText("¥".concat(productListArrayList.get(1).getShop_price()));
            		tv_product_price3.setText("¥".concat(productListArrayList.get(2).getShop_price()));
            	}
            }
            @Override
            protected void processError(Exception error) {
            	if (!noNetAlert) {
            		super.processError(error);
                	noNetAlert = true;
            	}
            }
        });
    }
	
	/**
	 * 初始化成功案例
	 */
	@SuppressWarnings("serial")
	private void initCaseListImgInfo(View view) {
		tv_case_list_more = (TextView)view.findViewById(R.id.tv_case_list_more);
		tv_case_list_more.setOnClickListener(this);
		iv_case_img1 = (ImageView) view.findViewById(R.id.iv_case_img1);
		iv_case_img1.setOnClickListener(this);
		iv_case_img2 = (ImageView) view.findViewById(R.id.iv_case_img2);
		iv_case_img2.setOnClickListener(this);
		iv_case_img3 = (ImageView) view.findViewById(R.id.iv_case_img3);
		iv_case_img3.setOnClickListener(this);
		iv_case_img4 = (ImageView) view.findViewById(R.id.iv_case_img4);
		iv_case_img4.setOnClickListener(this);
		// Binds the four case images and the "more" link, then requests the home-page case list
		// using the inherited HOME_PAGE_FLG division value.
		CaseListRequestDto requestDto = new CaseListRequestDto();
        requestDto.setToken(userInfo.getToken());
        requestDto.setCase_division(HOME_PAGE_FLG);
        this.sendRequest("https://www.app-api.example/api_app/user/home/getCaseList", requestDto, new BaseResponseListener<String>(this) {
            @Override
            protected void processSuccess(String responseText) {
            	Type type = new TypeToken<BaseModel<CaseListResponseDto>>(){}.getType();
            	BaseModel<CaseListResponseDto> baseModel = GsonUtils.fromJson(responseText, type);
            	CaseListResponseDto data = baseModel.getData();
            	ArrayList<CaseListResponseDto.Case> caseAllList = new ArrayList<CaseListResponseDto.Case>();
            	caseAllList.addAll(Arrays.asList(data.getCase_list()));
            	// A new list is built on each success, so a click made before any response finds
            	// caseList null and does nothing.
            	caseList = new ArrayList<CaseListResponseDto.Case>();
        		if (caseAllList.size() > 0) {
        			// Keeps cases in response order, skipping those with a blank 86x62 picture,
        			// and stops once four have been kept. For example, [A(blank), B, C, D, E, F]
        			// yields B, C, D, E.
        			for (int i=0; i < caseAllList.size(); i++) {
        				CaseListResponseDto.Case caseInfo = caseAllList.get(i);
        				if (!StringUtils.isBlank(caseInfo.getCase_pic_86x62())) {
        					caseList.add(caseInfo);
        				}
        				if (caseList.size() > 3) {
        					break;
        				}
        			}
        			int caseListSize = caseList.size(); 
        			if (caseListSize > 0) {
        				// Each slot uses a different picture size: 160x130 for the first, 86x62
        				// for the second and third, and 178x53 for the fourth. The filter above
        				// checks only the 86x62 URL.
        				RequestUtils.showImage(iv_case_img1, caseList.get(0).getCase_pic_160x130());
        			}
        			if (caseListSize > 1) {
        				RequestUtils.showImage(iv_case_img2, caseList.get(1).getCase_pic_86x62());
        			}
        			if (caseListSize > 2) {
        				RequestUtils.showImage(iv_case_img3, caseList.get(2).getCase_pic_86x62());
        			}
        			if (caseListSize > 3) {
        				RequestUtils.showImage(iv_case_img4, caseList.get(3).getCase_pic_178x53());
        			}
        		}
            }
            @Override
            protected void processError(Exception error) {
            	if (!noNetAlert) {
            		super.processError(error);
                	noNetAlert = true;
            	}
            }
        });
	}
	
	/**
	 * 初始化学堂
	 */
	@SuppressWarnings("serial")
	private void initStudyListItemInfo(View view) {
		tv_study_home_more = (TextView)view.findViewById(R.id.tv_study_home_more);
		tv_study_home_more.setOnClickListener(this);
		iv_study_list_item_image = (ImageView) view.findViewById(R.id.iv_study_list_item_image1);
		tv_study_list_item_title1 = (TextView)view.findViewById(R.id.tv_study_list_item_title1);
		tv_study_list_item_summary = (TextView)view.findViewById(R.id.tv_study_list_item_summary1);
		tv_study_list_item_title2 = (TextView)view.findViewById(R.id.tv_study_list_item_title2);
		tv_study_list_item_title3 = (TextView)view.findViewById(R.id.tv_study_list_item_title3);
		ll_study_list_item = (LinearLayout)view.findViewById(R.id.ll_study_list_item);
		ll_study_list_item2 = (LinearLayout)view.findViewById(R.id.ll_study_list_item2);
		ll_study_list_item3 = (LinearLayout)view.findViewById(R.id.ll_study_list_item3);
		ll_study_list_item.setOnClickListener(this);
		ll_study_list_item2.setOnClickListener(this);
		ll_study_list_item3.setOnClickListener(this);
		// Requests home-page articles of the study category (KNOWLEDGE_CAT_ID). The new-tech panel
		// uses the same endpoint with a different category id.
		StudyListRequestDto requestDto = new StudyListRequestDto();
        requestDto.setToken(userInfo.getToken());
        requestDto.setCat_id(KNOWLEDGE_CAT_ID);
        requestDto.setKnowledge_division(HOME_PAGE_FLG);
        this.sendRequest("https://www.app-api.example/api_app/user/home/getKnowledgeList", requestDto, new BaseResponseListener<String>(this) {
            @Override
            protected void processSuccess(String responseText) {
            	Type type = new TypeToken<BaseModel<StudyListResponseDto>>(){}.getType();
            	BaseModel<StudyListResponseDto> baseModel = GsonUtils.fromJson(responseText, type);
            	StudyListResponseDto data = baseModel.getData();
            	ArrayList<StudyListResponseDto.Knowledge> knowledgeAllList = new ArrayList<StudyListResponseDto.Knowledge>();
            	knowledgeAllList.addAll(Arrays.asList(data.getKnowledge_list()));
            	int knowledgeAllListSize = knowledgeAllList.size();
            	knowledgeList = new StudyListResponseDto.Knowledge[3];
            	// k is the next free title-only slot (1 or 2). firstPicFlag records that slot 0
            	// already holds an article with an image.
            	int k = 1;
            	boolean firstPicFlag = false;
            	for (int i=0; i< knowledgeAllListSize; i++) {
            		StudyListResponseDto.Knowledge knowledge = knowledgeAllList.get(i);
            		String fileUrl = knowledge.getFile_url();
            		// An article with a non-blank file_url goes to slot 0 only if that slot is
            		// still empty. Every other article fills slots 1 and 2 in order. For example,
            		// [A(no pic), B(pic), C(pic)] gives A to slot 1, B to slot 0 and C to slot 2,
            		// then the loop stops, leaving [B, A, C].
            		if (!StringUtils.isBlank(fileUrl) && !firstPicFlag) {
        				knowledgeList[0] = knowledge;
        				firstPicFlag = true;
        			} else if (k <= 2) {
        				knowledgeList[k] = knowledge;
            			k++;
            		}
            		// The loop stops early only when all three slots are full. If no article has
            		// an image, it scans the whole list and slot 0 stays null.
            		if (k > 2 && firstPicFlag) {
        				break;
        			}
            	}
            	// Each row is shown or hidden depending on whether its slot was filled. Only the
            	// first row shows an image and a summary.
            	StudyListResponseDto.Knowledge item1 = knowledgeList[0];
            	if (item1 != null) {
            		ll_study_list_item.setVisibility(View.VISIBLE);
            		RequestUtils.showImage(iv_study_list_item_image, item1.getFile_url());
            		tv_study_list_item_title1.setText(item1.getTitle());
            		tv_study_list_item_summary.setText(item1.getSummary());
            	} else {
            		ll_study_list_item.setVisibility(View.GONE);
            	}
            	StudyListResponseDto.Knowledge item2 = knowledgeList[1];
            	if (item2 != null) {
            		ll_study_list_item2.setVisibility(View.VISIBLE);
            		tv_study_list_item_title2.setText(item2.getTitle());
            	} else {
            		ll_study_list_item2.setVisibility(View.GONE);
            	}
            	StudyListResponseDto.Knowledge item3 = knowledgeList[2];
            	if (item3 != null) {
            		ll_study_list_item3.setVisibility(View.VISIBLE);
            		tv_study_list_item_title3.setText(item3.getTitle());
            	} else {
            		ll_study_list_item3.setVisibility(View.GONE);
            	}
            }
            @Override
            protected void processError(Exception error) {
            	if (!noNetAlert) {
            		super.processError(error);
                	noNetAlert = true;
            	}
            }
        });
	}

	/**
	 * 初始化最新科技
	 */
	@SuppressWarnings("serial")
	private void initNewScienceInfo(View view) {
		tv_new_science_home_more = (TextView)view.findViewById(R.id.tv_new_science_home_more);
		tv_new_science_home_more.setOnClickListener(this);
		iv_new_science_list_item_image = (ImageView) view.findViewById(R.id.iv_new_science_list_item_image);
		tv_new_science_list_item_summary = (TextView)view.findViewById(R.id.tv_new_science_list_item_summary);
		tv_new_science_list_item_date1 = (TextView)view.findViewById(R.id.tv_new_science_list_item_date1);
		tv_new_science_list_item_date2 = (TextView)view.findViewById(R.id.tv_new_science_list_item_date2);
		tv_new_science_list_item_title1 = (TextView)view.findViewById(R.id.tv_new_science_list_item_title1);
		ll_new_science_list_item = (LinearLayout)view.findViewById(R.id.ll_new_science_list_item);
		tv_new_science_list_item_title2 = (TextView)view.findViewById(R.id.tv_new_science_list_item_title2);
		ll_new_science_list_item2 = (LinearLayout)view.findViewById(R.id.ll_new_science_list_item2);
		ll_new_science_list_item.setOnClickListener(this);
		ll_new_science_list_item2.setOnClickListener(this);
		// Requests home-page articles of the NEW_SCIENCE_CAT_ID category. The same id is sent to
		// the list screen by the new-tech "more" click.
		StudyListRequestDto requestDto = new StudyListRequestDto();
        requestDto.setToken(userInfo.getToken());
        requestDto.setCat_id(NEW_SCIENCE_CAT_ID);//最新科技的id号
        requestDto.setKnowledge_division(HOME_PAGE_FLG);
        this.sendRequest("https://www.app-api.example/api_app/user/home/getKnowledgeList", requestDto, new BaseResponseListener<String>(this) {
            @Override
            protected void processSuccess(String responseText) {
            	Type type = new TypeToken<BaseModel<StudyListResponseDto>>(){}.getType();
            	BaseModel<StudyListResponseDto> baseModel = GsonUtils.fromJson(responseText, type);
            	StudyListResponseDto data = baseModel.getData();
            	ArrayList<StudyListResponseDto.Knowledge> newScienceAllList = new ArrayList<StudyListResponseDto.Knowledge>();
            	newScienceAllList.addAll(Arrays.asList(data.getKnowledge_list()));
            	newScienceList = new StudyListResponseDto.Knowledge[2];
            	int k = 1;
            	int newScienceSize = newScienceAllList.size();
            	boolean firstPicFlag = false;
            	for (int i=0; i<newScienceSize; i++) {
            		StudyListResponseDto.Knowledge knowledge = newScienceAllList.get(i);
            		String fileUrl = knowledge.getFile_url();
            		// Same selection as the study panel, but with two slots: the first article
            		// with an image goes to slot 0 and the first other article goes to slot 1. For
            		// example, [A(no pic), B(pic)] yields [B, A].
            		if (!StringUtils.isBlank(fileUrl) && !firstPicFlag) {
        				newScienceList[0] = knowledge;
        				firstPicFlag = true;
        			} else if (k <= 1) {
        				newScienceList[k] = knowledge;
            			k++;
            		}
            		// The loop breaks once slot 1 is taken (k becomes 2) and slot 0 holds an image
            		// article.
            		if (k > 1 && firstPicFlag) {
        				break;
        			}
            	}
            	// Unlike the study panel, both rows here also show the article's add_time.
            	StudyListResponseDto.Knowledge item1 = newScienceList[0];
            	if (item1 != null) {
            		ll_new_science_list_item.setVisibility(View.VISIBLE);
            		RequestUtils.showImage(iv_new_science_list_item_image, item1.getFile_url());
            		tv_new_science_list_item_title1.setText(item1.getTitle());
            		tv_new_science_list_item_summary.setText(item1.getSummary());
            		tv_new_science_list_item_date1.setText(item1.getAdd_time());
            	} else {
            		ll_new_science_list_item.setVisibility(View.GONE);
            	}
            	StudyListResponseDto.Knowledge item2 = newScienceList[1];
            	if (item2 != null) {
            		ll_new_science_list_item2.setVisibility(View.VISIBLE);
            		tv_new_science_list_item_date2.setText(item2.getAdd_time());
            		tv_new_science_list_item_title2.setText(item2.getTitle());
            	} else {
            		ll_new_science_list_item2.setVisibility(View.GONE);
            	}
            }
            @Override
            protected void processError(Exception error) {
            	if (!noNetAlert) {
            		super.processError(error);
                	noNetAlert = true;
            	}
            }
        });
	}
	
	/**
	 * 点击成功案例,获得案例详情
	 * @param position 案例序列
	 */
	private void gotoCaseDetail(int position) {
		// The bounds check makes taps on slots beyond the kept cases do nothing. This covers a
		// response with fewer than four usable cases, or one that has not arrived yet.
		if (caseList != null && caseList.size() > position) {
			CaseListResponseDto.Case caseInfo = caseList.get(position);
			Bundle bundle = new Bundle();
			bundle.putString("case_id", caseInfo.getCase_id());
			bundle.putString("last_time", caseInfo.getLast_time());
			this.gotoSecondActivity(1011, caseInfo.getCase_title(), bundle);
		}
	}
	
	/**
	 * 获取学堂详情
	 * @param position 文章顺序
	 */
	private void gotoStudyDetail(int position) {
		// The array always has three slots once a response has been handled, so the length check
		// passes for positions 0 to 2. The null check covers taps made before that.
		if (knowledgeList != null && knowledgeList.length > position) {
			StudyListResponseDto.Knowledge knowledge = knowledgeList[position];
			Bundle bundle = new Bundle();
			bundle.putString("article_id", knowledge.getArticle_id());
			bundle.putString("last_time", knowledge.getLast_time());
			this.gotoSecondActivity(1021, knowledge.getTitle(), bundle);
		}
	}
	
	/**
	 * 获取最新科技详情
	 * @param position 文章顺序
	 */
	private void gotoNewScienceDetail(int position) {
		// newScienceList has two slots, and the click handler passes only positions 0 and 1.
		if (newScienceList != null && newScienceList.length > position) {
			StudyListResponseDto.Knowledge knowledge = newScienceList[position];
			Bundle bundle = new Bundle();
			bundle.putString("article_id", knowledge.getArticle_id());
			bundle.putString("last_time", knowledge.getLast_time());
			this.gotoSecondActivity(1021, knowledge.getTitle(), bundle);
		}
	}
	
	/**
	 * 点击商品获取商品详情
	 * @param position 商品序列
	 */
	private void gotoProductDetail(int position) {
		// Passes the product's id, sn, name, price and last_time to detail screen 201. Taps are
		// ignored while the shared list holds fewer products than the tapped position.
		if (productListArrayList != null && productListArrayList.size() > position) {
			ProductListResponseDto.Product product = productListArrayList.get(position);
			Bundle bundle = new Bundle();
			bundle.putString("key_goods_id", product.getGoods_id());
			bundle.putString("key_goods_sn", product.getGoods_sn());
			bundle.putString("key_goods_name", product.getGoods_name());
			bundle.putString("key_goods_price", product.getShop_price());
			bundle.putString("key_last_time", product.getLast_time());
			this.gotoSecondActivity(201, "套餐详细", bundle);
		}
	}
}
