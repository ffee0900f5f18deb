/*
 * Fills a plain list with the names from MyApp.allCityInfos in their stored order. A tap sends the
 * chosen name to the service through MainActivity's binder and closes the page at once, without
 * waiting for the switch to finish.
 */
package com.dradelio.nextbus.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.dradelio.nextbus.MainActivity;
import com.dradelio.nextbus.MyApp;
import com.dradelio.nextbus.R;
import com.dradelio.nextbus.base.BaseActivity;
import com.dradelio.nextbus.db.CityInfo;
import com.dradelio.nextbus.service.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the cities the server offers; a pick asks the service (task 11) to switch to that city.
 */
public class SelectCityActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Kept parallel to the rows, so a tapped position maps straight to its name.
	 */
	private List<String> cityNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_city);

		for (CityInfo city : MyApp.allCityInfos) {
			cityNames.add(city.getName());
		}
		ListView cityList = (ListView) findViewById(R.id.listview);
		cityList.setAdapter(new ArrayAdapter<String>(this, R.layout.item_city_listview, R.id.city, cityNames));
		cityList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, Object> map = new HashMap<String, Object>();
		// The task carries only the city's name, not its CityInfo.
		map.put("cityName", cityNames.get(position));
		MainActivity.myBinder.callMethod(new Task(Task.TASK_SELECT_CITY, map));
		// Finishing here means any result of the switch appears on the screen underneath.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
