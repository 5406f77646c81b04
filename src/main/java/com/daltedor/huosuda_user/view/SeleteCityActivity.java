package com.daltedor.huosuda_user.view;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.daltedor.huosuda_user.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists major cities with the current one ("city" extra) marked. A pick reopens the address
 * picker on that city for the same address slot.
 */
public class SeleteCityActivity extends BaseActivity {
    private static final String[] CITIES = {"北京市", "上海市", "广州市", "深圳市", "天津市", "重庆市",
            "杭州市", "南京市", "苏州市", "武汉市", "成都市", "西安市", "郑州市", "长沙市", "青岛市",
            "济南市", "沈阳市", "大连市", "厦门市", "福州市", "合肥市", "南昌市", "昆明市", "贵阳市",
            "南宁市", "海口市", "石家庄市", "太原市", "哈尔滨市", "长春市", "呼和浩特市", "兰州市",
            "银川市", "西宁市", "乌鲁木齐市", "拉萨市"};
    private List<String> cities;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_selete_city;
    }

    @Override
    protected void initView() {
        getToolbarTitle().setText("选择城市");
        String city = getIntent().getStringExtra("city");
        cities = new ArrayList<>(Arrays.asList(CITIES));
        if (!TextUtils.isEmpty(city) && !cities.contains(city)) {
            cities.add(0, city);
        }
        ListView listView = (ListView) findViewById(R.id.city_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, cities));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        if (!TextUtils.isEmpty(city)) {
            listView.setItemChecked(cities.indexOf(city), true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picker only passes "city", so the slot (type, index) comes from the open
                // picker's own intent. Without "location" the new picker centres on the city.
                Intent intent = new Intent(SeleteCityActivity.this, MapSeleteAddressActivity.class);
                MapSeleteAddressActivity old = MapSeleteAddressActivity.mapSeleteAddressActivity;
                if (old != null) {
                    intent.putExtras(old.getIntent());
                    old.finish();
                }
                intent.removeExtra("location");
                intent.putExtra("city", cities.get(position));
                startActivity(intent);
                finish();
            }
        });
    }
}
