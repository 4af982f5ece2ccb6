/*
 * Shows the districts of one region picked on the previous screen and hands "region district" back
 * to it. initData reads the region name and list index from the intent, then builds a map from
 * index to district string array. setContentView looks up the array for that index and binds it to
 * the list through CityDistrictAdapter. A row tap puts the combined text in the result under
 * "location" and finishes. The lookup in setContentView relies on initData having already filled
 * both the map and the position.
 */
package edu.evbetra.parents.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.main.activity.BaseActivity2;

import java.util.HashMap;
import java.util.Map;

/**
 *@class ParentCityDistrictActivity
 *@Description 显示选择的城市的区列表
 */
public class ParentCityDistrictActivity extends BaseActivity2 implements AdapterView.OnItemClickListener {

    /**
     * District names for the region. It stays null when no position was passed, which leaves the
     * list empty.
     */
    private String[] districts;
    private String cityName;

    private ListView listView;
    private TextView titleView;

    /**
     * Index of the region in the caller's list, or -1 when the extra is missing.
     */
    private int position;
    /**
     * Keys 0 to 33 must follow the order of the region list on the calling screen, because that
     * screen sends its row index as the key. For example, index 0 resolves to
     * R.array.city_beijing.
     */
    private Map < Integer, String[] > districtsByPosition;

    @Override
    protected int getContentLayout() {
        return R.layout.parent_activity_city_districts;
    }

    @Override
    protected void initData() {
        // Either extra may be absent. The name is then null and the title shows nothing, and the
        // position falls back to -1.
        cityName = getIntent().getStringExtra("city_name");
        position = getIntent().getIntExtra("position", -1);
        districtsByPosition = new HashMap< Integer, String[] >();
        districtsByPosition.put(0, getResources().getStringArray(R.array.city_beijing));
        districtsByPosition.put(1, getResources().getStringArray(R.array.city_anhui));
        districtsByPosition.put(2, getResources().getStringArray(R.array.city_fujian));
        districtsByPosition.put(3, getResources().getStringArray(R.array.city_gansu));
        districtsByPosition.put(4, getResources().getStringArray(R.array.city_guangdong));
        districtsByPosition.put(5, getResources().getStringArray(R.array.city_guangxi));
        districtsByPosition.put(6, getResources().getStringArray(R.array.city_guizhou));
        districtsByPosition.put(7, getResources().getStringArray(R.array.city_hainan));
        districtsByPosition.put(8, getResources().getStringArray(R.array.city_hebei));
        districtsByPosition.put(9, getResources().getStringArray(R.array.city_henan));
        districtsByPosition.put(10, getResources().getStringArray(R.array.city_heilongjiang));
        districtsByPosition.put(11, getResources().getStringArray(R.array.city_hubei));
        districtsByPosition.put(12, getResources().getStringArray(R.array.city_hunan));
        districtsByPosition.put(13, getResources().getStringArray(R.array.city_jilin));
        districtsByPosition.put(14, getResources().getStringArray(R.array.city_jiangsu));
        districtsByPosition.put(15, getResources().getStringArray(R.array.city_jiangxi));
        districtsByPosition.put(16, getResources().getStringArray(R.array.city_liaoning));
        districtsByPosition.put(17, getResources().getStringArray(R.array.city_neimenggu));
        districtsByPosition.put(18, getResources().getStringArray(R.array.city_qinghai));
        districtsByPosition.put(19, getResources().getStringArray(R.array.city_shandong));
        districtsByPosition.put(20, getResources().getStringArray(R.array.city_shanxi));
        districtsByPosition.put(21, getResources().getStringArray(R.array.city_shangxi));
        districtsByPosition.put(22, getResources().getStringArray(R.array.city_shanghai));
        districtsByPosition.put(23, getResources().getStringArray(R.array.city_sichuang));
        districtsByPosition.put(24, getResources().getStringArray(R.array.city_tianjin));
        districtsByPosition.put(25, getResources().getStringArray(R.array.city_xizang));
        districtsByPosition.put(26, getResources().getStringArray(R.array.city_xinjiang));
        districtsByPosition.put(27, getResources().getStringArray(R.array.city_yunnan));
        districtsByPosition.put(28, getResources().getStringArray(R.array.city_zhejiang));
        districtsByPosition.put(29, getResources().getStringArray(R.array.city_chongqing));
        districtsByPosition.put(30, getResources().getStringArray(R.array.city_ning_xia));
        districtsByPosition.put(31, getResources().getStringArray(R.array.city_hongkong));
        districtsByPosition.put(32, getResources().getStringArray(R.array.city_aomen));
        districtsByPosition.put(33, getResources().getStringArray(R.array.city_taiwan));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The text joins region and district with one space, so region A and district B give "A
        // B". The province screen accepts this reply only with RESULT_CANCELED and non-null data,
        // so the code and the "location" key must match what it checks.
        setResult(Activity.RESULT_CANCELED,
                new Intent().putExtra("location", cityName + " " + districts[position]));
        finish();
    }

    @Override
    protected void setContentView() {
        titleView = (TextView) findViewById(R.id.middle_title);
        titleView.setText(cityName);

        listView = (ListView) findViewById(R.id.listview_district);
        // A position not among the map keys 0 to 33 also yields null, so the adapter shows zero
        // rows rather than failing.
        if (-1 != position) {
            districts = districtsByPosition.get(position);
        }
        // The adapter holds the same array reference as the field, so the index onItemClick uses
        // into districts matches the row shown.
        listView.setAdapter(new CityDistrictAdapter(getApplicationContext(), districts));
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The confirm button is hidden because tapping a row already ends the choice.
        findViewById(R.id.parent_title_confirm).setVisibility(View.INVISIBLE);
        ((TextView)
                findViewById(R.id.parent_title_content)).setText(R.string.parent_location_city);
    }

    /**
     * Adapter over a string array in which a null array counts as having no rows.
     */
    private class CityDistrictAdapter extends BaseAdapter {

        private String[] districts;
        private Context context;

        public CityDistrictAdapter(Context context, String[] districts) {
            this.context = context;
            this.districts = districts;
        }

        @Override
        public int getCount() {
            return (null == districts) ? 0 : districts.length;
        }

        @Override
        public Object getItem(int position) {
            // A null array or an out-of-range index returns an empty string rather than throwing.
            return (null != districts && position < districts.length && position >= 0) ?
                    districts[position] : "";
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated once and its TextView is cached in the view's tag; recycled
            // rows read it back from the tag instead of searching the layout again.
            CityDistrictViewHolder viewHolder = null;
            if (null == convertView) {
                viewHolder = new CityDistrictViewHolder();
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.item_parent_select_province, null);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.textview_province);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CityDistrictViewHolder) convertView.getTag();
            }
            // For an empty name setText is skipped, so a recycled row keeps whatever label it last
            // showed.
            if (null != districts && !TextUtils.isEmpty(districts[position])) {
                viewHolder.nameView.setText(districts[position]);
            }
            return convertView;
        }

        private class CityDistrictViewHolder {
            public TextView nameView;
        }
    }
}
