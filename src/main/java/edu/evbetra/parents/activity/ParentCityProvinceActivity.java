/*
 * Lists the regions from R.array.city below a non-clickable header row and opens the district
 * screen for the tapped one with startActivityForResult. When that screen replies with a non-empty
 * "location", this screen relays the text to its own caller with result code 8 and closes. The
 * caller therefore gets region and district together in one result.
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

/**
 *@class ParentCityProvinceActivity
 *@Description 显示交城市列表
 */
public class ParentCityProvinceActivity extends BaseActivity2 implements AdapterView.OnItemClickListener {

    private String[] cities;
    private ListView listView;
    /**
     * Must equal the case label in onActivityResult, which checks for 1.
     */
    private final int requestCode = 1;

    @Override
    protected int getContentLayout() {
        return R.layout.parent_activity_city_province;
    }

    @Override
    protected void initData() {
        cities = getResources().getStringArray(R.array.city);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // The district screen sends its choice with RESULT_CANCELED. A plain back press
                // there also gives RESULT_CANCELED but with null data, which this check ignores,
                // leaving the user on the region list.
                if (resultCode == Activity.RESULT_CANCELED && data != null) {
                    String location = data.getStringExtra("location");
                    if (!TextUtils.isEmpty(location)) {
                        // Code 8 marks a completed pick for the caller. Backing out of this screen
                        // instead gives RESULT_CANCELED with no data.
                        setResult(8,
                                new Intent().putExtra("location", location));
                        finish();
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ParentCityDistrictActivity.class);
        // The list header occupies row 0, so rows are shifted by one. Tapping the first region
        // gives position 1, which becomes index 0 both for cities and for the district map key.
        intent.putExtra("position", position - 1);
        intent.putExtra("city_name", cities[position - 1]);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void setContentView() {
        listView = (ListView) findViewById(R.id.list_view_city);
        // Passing false for selectable keeps the header from reaching onItemClick, where position
        // 0 would become index -1.
        listView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.usercenter_head_view, null), null, false);
        listView.setAdapter(new ProvinceAdapter(getApplicationContext(), cities));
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
        findViewById(R.id.parent_title_confirm).setVisibility(View.INVISIBLE);
        ((TextView)
                findViewById(R.id.parent_title_content)).setText(R.string.parent_location_city);
    }

    /**
     * Uses the same binding logic as the district adapter, over the region names.
     */
    private class ProvinceAdapter extends BaseAdapter {

        private String[] cities;
        private Context context;

        public ProvinceAdapter(Context context, String[] cities) {
            this.context = context;
            this.cities = cities;
        }

        @Override
        public int getCount() {
            return (null == cities) ? 0 : cities.length;
        }

        @Override
        public Object getItem(int position) {
            return (null != cities && position < cities.length && position >= 0) ?
                    cities[position] : "";
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProvinceViewHolder viewHolder = null;
            if (null == convertView) {
                viewHolder = new ProvinceViewHolder();
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.item_parent_select_province, null);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.textview_province);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ProvinceViewHolder) convertView.getTag();
            }
            if (null != cities && !TextUtils.isEmpty(cities[position])) {
                viewHolder.nameView.setText(cities[position]);
            }
            return convertView;
        }

        private class ProvinceViewHolder {
            public TextView nameView;
        }
    }
}
