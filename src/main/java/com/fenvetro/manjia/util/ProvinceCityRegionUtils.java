/*
 * Drives a bottom popup with three linked wheels for picking a province, a city and a region, and
 * writes the chosen names into an EditText. Each wheel's choices come from ProvinceCityRegionDao:
 * provinces from getAllProvinces, then cities and regions as children of the selected parent id
 * via getByPid. Changing one wheel therefore rebuilds every wheel below it. The new* fields hold
 * the pending choice as the wheels move. The old* fields hold the committed choice, which only the
 * finish button or initProvinceCityRegion updates and which the next popup preselects. One
 * instance keeps this state across popups.
 */
package com.fenvetro.manjia.util;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvetro.manjia.R;
import com.fenvetro.manjia.dao.ProvinceCityRegionDao;
import com.fenvetro.manjia.model.ProvinceCityRegion;

import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class ProvinceCityRegionUtils {
    private static final String SPLIT = " ";

    private EditText et_region;
    private EditText et_others;

    /**
     * Stays false while makePopupWindow builds the popup, so the wheel listeners ignore changes
     * until the build ends.
     */
    private boolean pupupWindowInited = false;
    /**
     * Set while any wheel is scrolling; change events are ignored meanwhile, and the
     * scroll-finished handler applies the final item.
     */
    private boolean isWheelViewScrolling = false;

    private Context cx;

    private ProvinceAdapter provinceAdapter;
    /**
     * Contents of the city and region wheels for the current parent. Both arrays are replaced
     * whenever their wheel is rebuilt, and the listeners read them by index.
     */
    private ProvinceCityRegion[] cityArray;
    private ProvinceCityRegion[] regionArray;

    private Point screenSize = new Point();

    /**
     * Committed selection, restored on the wheels when a popup opens and returned by
     * getProvinceId, getCityId and getRegionId.
     */
    private String oldProvinceId = "";
    private String oldCityId = "";
    private String oldRegionId = "";
    private String oldRegion = "";

    /**
     * Pending selection that follows the wheels; it is copied into the old fields on finish and
     * left uncommitted otherwise.
     */
    private String newProvinceId = "";
    private String newCityId = "";
    private String newRegionId = "";

    private String newProvinceName = "";
    private String newCityName = "";
    private String newRegionName = "";

    /**
     * Each call creates a new popup, resets the pending ids, then preselects the committed ids on
     * the wheels. et_region receives the chosen text, and et_others gets focus and the soft
     * keyboard when the popup closes.
     */
    public PopupWindow makePopupWindow(Context context, final EditText et_region, final EditText et_others, Point screenSize) {
        pupupWindowInited = false;

        newProvinceId = "";
        newCityId = "";
        newRegionId = "";

        this.cx = context;
        this.et_region = et_region;
        this.et_others = et_others;
        this.screenSize = screenSize;

        final PopupWindow window = new PopupWindow(cx);

        window.setWindowLayoutMode(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        View contentView = LayoutInflater.from(cx).inflate(R.layout.province_city_region_selection, null);
        window.setContentView(contentView);

        final WheelView wv_province = (WheelView) contentView.findViewById(R.id.wv_province);
        wv_province.setVisibleItems(7);

        // The province adapter and its list are loaded once per instance and reused by later
        // popups.
        if (provinceAdapter == null) {
            provinceAdapter = new ProvinceAdapter(cx, getProvinceList());
            provinceAdapter.setTextSize(24);
        }

        wv_province.setViewAdapter(provinceAdapter);

        final WheelView wv_city = (WheelView) contentView.findViewById(R.id.wv_city);
        wv_city.setVisibleItems(7);

        final WheelView wv_region = (WheelView) contentView.findViewById(R.id.wv_region);
        wv_region.setVisibleItems(7);

        // Runs before any listener is registered, so preselecting the committed ids fills the
        // pending fields directly without triggering the handlers.
        updateProvinceWheelView(wv_province, oldProvinceId, wv_city, oldCityId, wv_region, oldRegionId);

        Button finish = (Button) contentView.findViewById(R.id.btn_finish);
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                oldProvinceId = newProvinceId;
                oldCityId = newCityId;
                oldRegionId = newRegionId;
                // Finish commits the pending choice; cancel only closes, so the committed ids and
                // text stay as they were.
                oldRegion = makeRegion(newProvinceName, newCityName, newRegionName);
                ProvinceCityRegionUtils.this.et_region.setText(oldRegion);
                if (window != null) window.dismiss();
                ProvinceCityRegionUtils.this.et_others.requestFocus();
            }
        });

        TextView cancel = (TextView) contentView.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (window != null) window.dismiss();
                ProvinceCityRegionUtils.this.et_others.requestFocus();
            }
        });

        wv_province.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wv_province, int oldIndex, int newIndex) {
                // A province change resets the city and region to their first items, because blank
                // ids match nothing and getCurrentItem falls back to 0.
                if (!isWheelViewScrolling && pupupWindowInited) {
                    newProvinceId = provinceAdapter.getItemData(newIndex).getCityId();
                    newProvinceName = provinceAdapter.getItemData(newIndex).getCityname();
                    updateCityWheelView(wv_city, newProvinceId, "", wv_region, "");
                }
            }
        });

        wv_province.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {isWheelViewScrolling = true;}

            @Override
            public void onScrollingFinished(WheelView wheel) {
                isWheelViewScrolling = false;
                if (pupupWindowInited) {
                    newProvinceId = provinceAdapter.getItemData(wv_province.getCurrentItem()).getCityId();
                    newProvinceName = provinceAdapter.getItemData(wv_province.getCurrentItem()).getCityname();
                    updateCityWheelView(wv_city, newProvinceId, "", wv_region, "");
                }
            }
        });

        wv_city.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!isWheelViewScrolling && pupupWindowInited) {
                    newCityId = cityArray[newValue].getCityId();
                    newCityName = cityArray[newValue].getCityname();
                    updateReginWheelView(wv_region, newCityId, "");
                }
            }
        });

        wv_city.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                isWheelViewScrolling = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                if(pupupWindowInited){
                    isWheelViewScrolling = false;
                    newCityId = cityArray[wv_city.getCurrentItem()].getCityId();
                    newCityName = cityArray[wv_city.getCurrentItem()].getCityname();
                    updateReginWheelView(wv_region, newCityId, "");
                }
            }
        });

        wv_region.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {isWheelViewScrolling = true;}

            @Override
            public void onScrollingFinished(WheelView wheel) {
                isWheelViewScrolling = false;
                if(pupupWindowInited){
                    // An empty region list leaves the pending region blank instead of indexing the
                    // array.
                    if(regionArray.length > 0) {
                        newRegionId = regionArray[wv_region.getCurrentItem()].getCityId();
                        newRegionName = regionArray[wv_region.getCurrentItem()].getCityname();
                    } else {
                        newRegionId = "";
                        newRegionName = "";
                    }
                }
            }
        });
        // Half the screen height, so a y of 1920 gives a 960-pixel popup.
        window.setHeight(screenSize.y / 2);

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ProvinceCityRegionUtils.this.et_others.requestFocus();
                ApplicationUtils.showSoftInput(ProvinceCityRegionUtils.this.cx, ProvinceCityRegionUtils.this.et_others);
            }
        });

        window.setFocusable(true);
        window.setTouchable(true);
        window.setOutsideTouchable(true);

        // From here on, the wheel listeners update the pending selection.
        pupupWindowInited = true;

        return window;
    }

    /**
     * Returns the index of the entry whose id equals cityId, or 0 for a blank id or no match. For
     * example, the id of the third entry gives 2, and an unknown id gives 0.
     */
    private int getCurrentItem(ProvinceCityRegion[] list, String cityId) {
        int item = 0;
        if (!StringUtils.isBlank(cityId)) {
            for (int i = 0; i < list.length; ++i) {
                if (cityId.equals(list[i].getCityId())) {
                    item = i;
                    break;
                }
            }
        }
        return item;
    }

    private List<ProvinceCityRegion> getProvinceList() {
        return ProvinceCityRegionDao.getAllProvinces();
    }

    private List<ProvinceCityRegion> getCityList(String provinceId) {
        return ProvinceCityRegionDao.getByPid(provinceId);
    }

    /**
     * Preselects provinceId by the same search as getCurrentItem, but on the adapter's list, then
     * records it as the pending province and cascades the committed city and region ids downward.
     * With no provinces, the pending province becomes "" and the city list is requested for "".
     */
    private void updateProvinceWheelView(WheelView wv_province, String provinceId, WheelView wv_city, String cityId, WheelView wv_region, String regionId) {
        int currentItem = 0;
        List<ProvinceCityRegion> provinceList = provinceAdapter.getItemList();
        if (!StringUtils.isBlank(provinceId) && (provinceList != null && provinceList.size() > 0)) {
            for (int i = 0; i < provinceList.size(); ++i) {
                if (provinceId.equals(provinceList.get(i).getCityId())) {
                    currentItem = i;
                    break;
                }
            }
        }

        wv_province.setCurrentItem(currentItem);
        if (provinceList != null && provinceList.size() > 0) {
            newProvinceId = provinceList.get(currentItem).getCityId();
            newProvinceName = provinceList.get(currentItem).getCityname();
        } else {
            newProvinceId = "";
            newProvinceName = "";
        }
        updateCityWheelView(wv_city, newProvinceId, cityId, wv_region, regionId);
    }

    /**
     * Loads the children of provinceId and swaps in a new adapter. It then selects cityId or the
     * first entry and cascades to the regions of whichever city ended up selected.
     */
    private void updateCityWheelView(WheelView wv_city, String provinceId, String cityId, WheelView wv_region, String reginId) {
        List<ProvinceCityRegion> cityList = getCityList(provinceId);
        cityArray = cityList.toArray(new ProvinceCityRegion[cityList.size()]);
        ArrayWheelAdapter<ProvinceCityRegion> cityAdapter = new ArrayWheelAdapter<ProvinceCityRegion>(cx, cityArray) {
            @Override
            public CharSequence getItemText(int index) {
                // Out-of-range indexes give null instead of throwing, for example index 0 of an
                // empty city list.
                if (index >= 0 && index < cityArray.length) {
                    return cityArray[index].getCityname();
                }
                return null;
            }
        };
        cityAdapter.setTextSize(18);
        wv_city.setViewAdapter(cityAdapter);
        int currentItem = getCurrentItem(cityArray, cityId);
        wv_city.setCurrentItem(currentItem);
        // An empty city list leaves the pending city blank, and the region wheel is still rebuilt
        // for the blank id.
        if (cityArray.length > 0) {
            newCityId = cityArray[currentItem].getCityId();
            newCityName = cityArray[currentItem].getCityname();
        } else {
            newCityId = "";
            newCityName = "";
        }
        updateReginWheelView(wv_region, newCityId, reginId);
    }

    /**
     * Works like the city step one level down; the region is the end of the cascade, so nothing is
     * rebuilt after it.
     */
    private void updateReginWheelView(WheelView wv_region, String cityId, String regionId) {
        List<ProvinceCityRegion> regionList = getCityList(cityId);
        regionArray = regionList.toArray(new ProvinceCityRegion[regionList.size()]);
        ArrayWheelAdapter<ProvinceCityRegion> reginAdapter = new ArrayWheelAdapter<ProvinceCityRegion>(cx, regionArray) {
            @Override
            public CharSequence getItemText(int index) {
                if (index >= 0 && index < regionArray.length) {
                    return regionArray[index].getCityname();
                }
                return null;
            }
        };
        reginAdapter.setTextSize(18);
        wv_region.setViewAdapter(reginAdapter);
        int currentItem = getCurrentItem(regionArray, regionId);
        wv_region.setCurrentItem(currentItem);
        if(regionArray.length > 0) {
            newRegionId = regionArray[currentItem].getCityId();
            newRegionName = regionArray[currentItem].getCityname();
        } else {
            newRegionId = "";
            newRegionName = "";
        }
    }

    /**
     * Joins the names with a space, skipping blank ones, but only when the province is not blank.
     * So "A","B","C" gives "A B C", "A","","C" gives "A C", and "","B","C" gives "".
     */
    private String makeRegion(String provinceName, String cityName, String regionName) {
        StringBuilder sb = new StringBuilder();
        if (!StringUtils.isBlank(provinceName)) {
            sb.append(provinceName);
            if (!StringUtils.isBlank(cityName)) {
                sb.append(SPLIT).append(cityName);
            }
            if (!StringUtils.isBlank(regionName)) {
                sb.append(SPLIT).append(regionName);
            }
        }
        return sb.toString();
    }

    /**
     * Follows the same rules as makeRegion with no separator, so "A","B","C" gives "ABC".
     */
    private String makeRegionNoBlank(String provinceName, String cityName, String regionName) {
        StringBuilder sb = new StringBuilder();
        if (!StringUtils.isBlank(provinceName)) {
            sb.append(provinceName);
            if (!StringUtils.isBlank(cityName)) {
                sb.append(cityName);
            }
            if (!StringUtils.isBlank(regionName)) {
                sb.append(regionName);
            }
        }
        return sb.toString();
    }

    /**
     * Resolves each id to its name through ProvinceCityRegion.getCityNameById and joins the names
     * with makeRegion.
     */
    public String getProvinceCityRegionName(String provinceId, String cityId, String regionId) {
        String provinceName = ProvinceCityRegion.getCityNameById(provinceId);
        String cityName = ProvinceCityRegion.getCityNameById(cityId);
        String reginName = ProvinceCityRegion.getCityNameById(regionId);

        return makeRegion(provinceName, cityName, reginName);
    }

    public String getProvinceCityRegionNameNoBlank(String provinceId, String cityId, String regionId) {
        String provinceName = ProvinceCityRegion.getCityNameById(provinceId);
        String cityName = ProvinceCityRegion.getCityNameById(cityId);
        String reginName = ProvinceCityRegion.getCityNameById(regionId);

        return makeRegionNoBlank(provinceName, cityName, reginName);
    }

    public String getProvinceId() {
        return oldProvinceId;
    }

    public String getCityId() {
        return oldCityId;
    }

    public String getRegionId() {
        return oldRegionId;
    }

    /**
     * Seeds the committed ids so the next popup opens on them, and oldRegion gets the
     * space-separated names.
     */
    public void initProvinceCityRegion(String provinceId, String cityId, String regionId) {
        oldProvinceId = provinceId;
        oldCityId = cityId;
        oldRegionId = regionId;
        oldRegion = getProvinceCityRegionName(oldProvinceId, oldCityId, oldRegionId);
    }

    /**
     * Wheel adapter for the province list that inflates province_selection rows and puts each name
     * into tv_province_name.
     */
    private class ProvinceAdapter extends AbstractWheelTextAdapter {
        private List<ProvinceCityRegion> cityList = null;

        protected ProvinceAdapter(Context context, List<ProvinceCityRegion> cityList) {
            super(context, R.layout.province_selection, NO_RESOURCE);
            setItemTextResource(R.id.tv_province_name);
            this.cityList = cityList;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            // A null list yields an empty wheel.
            return cityList == null ? 0 : cityList.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return cityList == null ? "" : cityList.get(index).getCityname();
        }

        /**
         * Returns the entry itself so listeners can read both its id and its name.
         */
        public ProvinceCityRegion getItemData(int index) {
            return cityList.get(index);
        }

        public List<ProvinceCityRegion> getItemList() {
            return cityList;
        }
    }
}
