/*
 * A compound view with three ScrollerNumberPicker wheels for province, city and county, filled
 * from area.json in the app assets. Each constructor parses that file into a sorted province list,
 * a map of city lists and a map of county lists. onFinishInflate then finds the wheels and wires
 * their listeners, and init must run after that to fill the wheels top-down and place them on
 * given codes. The temp index fields and the code lists held by the shared CityCodeUtil are the
 * state every listener and getCity read. Each finished scroll posts REFRESH_VIEW, and the handler
 * passes getCity's "names=ids" string to the OnSelectingListener.
 */
package com.caltenia.fun.dialog.city;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.caltenia.fun.R;
import com.caltenia.fun.util.FileUtil;
import com.caltenia.fun.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CityPicker extends LinearLayout {
	private Context context;

	/**
	 * Obtained from getSingleton in onFinishInflate, so every CityPicker shares one instance and
	 * its current name and code lists.
	 */
	private CityCodeUtil citycodeUtil;
	private String city_string;
	private String city_code_string;
	/**
	 * Wheel positions last recorded. They start at -1, so the first province end-select always
	 * counts as a change. getCity uses them as indexes into the CityCodeUtil lists.
	 */
	private int tempProvinceIndex = -1;
	private int tempCityIndex = -1;
	private int tempCountyIndex = -1;

	private List<Cityinfo> province_list = new ArrayList();
	/**
	 * city_map is looked up by a province code and county_map by a city code. Both come from
	 * getaddressinfo.
	 */
	private HashMap<String, List<Cityinfo>> city_map = new HashMap();
	private HashMap<String, List<Cityinfo>> county_map = new HashMap();

	private ScrollerNumberPicker provincePicker;
	private ScrollerNumberPicker cityPicker;
	private ScrollerNumberPicker countyPicker;
	private static final int REFRESH_VIEW = 1;

	private OnSelectingListener onSelectingListener;

	/**
	 * Created with no Looper argument, so it posts to the Looper of the thread that builds the
	 * view. A wheel's endSelect returns before the listener sees the new selection.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case REFRESH_VIEW:
					if (onSelectingListener != null)
						onSelectingListener.selected(getCity());

					break;
				default:
					break;
			}
		};
	};

	public CityPicker(Context context) {
		super(context);
		this.context = context;
		// Data is parsed in the constructor so the lists exist before onFinishInflate and init
		// need them.
		getaddressinfo();

	}

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		getaddressinfo();

	}

	/**
	 * 从 assets 中的 area.json 读取省、市、县数据
	 */
	private void getaddressinfo() {
		JSONParser parser = new JSONParser();
		// The same JSON text is parsed once for each of the three members, area0, area1 and area2.
		String str = FileUtil.readAssets(this.context, "area.json");
		this.province_list = parser.getJSONParserResult(str, "area0");
		this.city_map = parser.getJSONParserResultArray(str, "area1", false);
		this.county_map = parser.getJSONParserResultArray(str, "area2", true);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater.from(getContext()).inflate(R.layout.city_picker, this);
		citycodeUtil = CityCodeUtil.getSingleton();
		provincePicker = (ScrollerNumberPicker) findViewById(R.id.province);
		cityPicker = (ScrollerNumberPicker) findViewById(R.id.city);
		// The resource id is spelled couny in the layout and must match it.
		countyPicker = (ScrollerNumberPicker) findViewById(R.id.couny);

		// A province change cascades. The city list is rebuilt for the new province and reset to
		// its first entry, then the county list is rebuilt for that first city. An empty lower
		// list doesn't stop it.
		provincePicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			public void endSelect(int id, String text) {
				LogUtil.d("id-->" + id+ " text----->" + text);
				if (text == null || text.equals("")) {
					return;
				}

				if (tempProvinceIndex != id) {
					LogUtil.d("endselect");
					// A null from either lower wheel means it has no data yet. The listener then
					// returns without rebuilding and without updating tempProvinceIndex.
					String selectCity = cityPicker.getSelectedText();
					if (selectCity == null) {
						return;
					}
					String selectCounty = countyPicker.getSelectedText();
					if (selectCounty == null) {
						return;
					} else {
						// The province code at wheel position id picks the city list out of
						// city_map.
						ArrayList city_list = citycodeUtil.getCity(city_map, citycodeUtil.getProvince_list_code().get(id));

						if (city_list != null) {
							cityPicker.setData(city_list);
							cityPicker.setDefault(0);
							tempCityIndex = 0;
						}

						// The county list is built for city code 0, which matches the city wheel
						// being reset to its first entry.
						ArrayList city_list_code = citycodeUtil.getCity_list_code();

						if ((city_list_code != null) && (city_list_code.size() != 0)) {
							ArrayList county_list = citycodeUtil.getCounty(county_map, (String) city_list_code.get(0));
							if (county_list != null) {
								countyPicker.setData(county_list);
								countyPicker.setDefault(0);
								tempCountyIndex = 0;
							}

						}
						int listSize = provincePicker.getListSize();
						if (id > listSize) {
							provincePicker.setDefault(listSize - 1);
						}
					}
				}
				// This runs whether or not the index changed, so re-landing on the same province
				// still notifies the listener.
				tempProvinceIndex = id;
				Message message = new Message();
				message.what = REFRESH_VIEW;
				handler.sendMessage(message);
			}

			@Override
			public void selecting(int id, String text) {

			}
		});

		cityPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			public void endSelect(int id, String text) {
				if (text == null || text.equals(""))
					return;
				if (tempCityIndex != id) {
					String selectProvince = provincePicker.getSelectedText();
					if (selectProvince == null || selectProvince.equals("")) {
						return;
					}
					String selectCounty = countyPicker.getSelectedText();
					if (selectCounty == null) {
						return;
					} else {
						// The county list is rebuilt from the code at the city wheel's new
						// position. It is passed to setData without a null check.
						ArrayList county_list = citycodeUtil.getCounty(county_map, citycodeUtil.getCity_list_code().get(id));
						countyPicker.setData(county_list);
						countyPicker.setDefault(0);
						tempCountyIndex = 0;

						int listSize = cityPicker.getListSize();
						if (id > listSize) {
							cityPicker.setDefault(listSize - 1);
						}
					}
				}
				tempCityIndex = id;
				Message message = new Message();
				message.what = REFRESH_VIEW;
				handler.sendMessage(message);
			}

			@Override
			public void selecting(int id, String text) {

			}
		});

		this.countyPicker
				.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
					public void endSelect(int id, String text) {
						if (text == null || text.equals(""))
							return;
						if (tempCountyIndex != id) {
							String selectProvince = provincePicker.getSelectedText();
							if (selectProvince == null || selectProvince.equals(""))
								return;
							String selectCity = cityPicker.getSelectedText();
							if (selectCity == null || selectCity.equals(""))
								return;
							// This is the only place city_code_string is set. Until the county
							// wheel moves to a different position, getCity_code_string returns
							// null.
							city_code_string = citycodeUtil.getCounty_list_code().get(id);
							int listSize = countyPicker.getListSize();
							if (id > listSize) {
								countyPicker.setDefault(listSize - 1);
							}
						}
						tempCountyIndex = id;
						Message message = new Message();
						message.what = REFRESH_VIEW;
						handler.sendMessage(message);
					}

					@Override
					public void selecting(int id, String text) {

					}
				});
	}

	/**
	 * 初始化省市县控件
	 */
	public void init(String proCode, String cityCode, String countyCode, OnSelectingListener onSelectingListener ) {
		// Must run after onFinishInflate, because the picker fields are null before it. The codes
		// are trimmed but not null-checked, so each must be non-null.
		LogUtil.d(proCode+cityCode+countyCode);
		this.onSelectingListener = onSelectingListener;

		this.provincePicker.setData(this.citycodeUtil.getProvince(this.province_list));
		this.tempProvinceIndex = 0;
		int index = 0;
		// Linear scan over the province codes. If a code repeats, the last match wins, and if
		// nothing matches the index stays 0. For example, proCode " 12 " trims to "12" and selects
		// its position.
		for (String code : this.citycodeUtil.getProvince_list_code()) {
			if (proCode.trim().equals(code)) {
				this.tempProvinceIndex = index;
			}
			index++;
		}
		this.provincePicker.setDefault(this.tempProvinceIndex);

		// The levels are filled in order. Each list depends on the code chosen one level up, so
		// the city list needs tempProvinceIndex and the county list needs tempCityIndex.
		this.cityPicker.setData(this.citycodeUtil.getCity(this.city_map,this.citycodeUtil.getProvince_list_code().get(this.tempProvinceIndex)));
		this.tempCityIndex = 0;
		index = 0;

		for (String code : this.citycodeUtil.getCity_list_code()) {
			if (cityCode.trim().equals(code)) {
				this.tempCityIndex = index;
			}
			index++;
		}
		this.cityPicker.setDefault(this.tempCityIndex);

		this.countyPicker.setData(this.citycodeUtil.getCounty(this.county_map,this.citycodeUtil.getCity_list_code().get(this.tempCityIndex)));
		this.tempCountyIndex = 0;
		index = 0;
		for (String code : this.citycodeUtil.getCounty_list_code()) {
			if (countyCode.trim().equals(code)) {
				this.tempCountyIndex = index;
			}
			index++;
		}
		this.countyPicker.setDefault(this.tempCountyIndex);

		// The first result is delivered synchronously here, not through the handler.
		if (onSelectingListener != null){
			onSelectingListener.selected(getCity());
		}
	}

	public String getCity_code_string() {
		return city_code_string;
	}

	public String getCity_string() {
		// The three selected texts are joined with no separator.
		city_string = (this.provincePicker.getSelectedText() + this.cityPicker.getSelectedText() + this.countyPicker.getSelectedText());
		return city_string;
	}

	// 得到城市的信息
	public String getCity() {
		// Each of the six parts falls back to "" when its index is not below the list size. Say
		// the province is "P" with code "1", the city is "C" with code "2", and the county list is
		// empty. The result is then "P_C_=1_2_".
		String provinceid="";
		ArrayList codesP= this.citycodeUtil.getProvince_list_code();
		if (tempProvinceIndex < codesP.size()) {
			provinceid = (String) codesP.get(tempProvinceIndex);
		}

		String province="";
		ArrayList namesP= this.citycodeUtil.getProvince_list();
		if (tempProvinceIndex < namesP.size()) {
			province = (String) namesP.get(tempProvinceIndex);
		}


		String cityid="";
		ArrayList codesC= this.citycodeUtil.getCity_list_code();
		if (tempCityIndex < codesC.size()) {
			cityid = (String) codesC.get(tempCityIndex);
		}

		String city="";
		ArrayList namesC= this.citycodeUtil.getCity_list();
		if (tempCityIndex < namesC.size()) {
			city = (String) namesC.get(tempCityIndex);
		}


		String countyid="";
		ArrayList codesCo= this.citycodeUtil.getCounty_list_code();
		if (tempCountyIndex < codesCo.size()) {
			countyid = (String) codesCo.get(tempCountyIndex);
		}

		String county="";
		ArrayList namesCo= this.citycodeUtil.getCounty_list();
		if (tempCountyIndex < namesCo.size()) {
			county = (String) namesCo.get(tempCountyIndex);
		}
				
		// The format is names=ids, each side joined with "_". It is the same string
		// CityPickerDialogFragment.parseCity splits on "=".
		return "" + province + "_" + city + "_" + county+ "=" + provinceid + "_" + cityid + "_" + countyid;
	}

  //定义城市选择的回调接口
  public interface OnSelectingListener {
  	public void selected(String cityString);
  }

	/**
	 * Turns members of the area JSON into Cityinfo lists. It is stateless; each call parses the
	 * whole text again.
	 */
	public static class JSONParser {// 解析json字符串
		/**
		 * json is the whole JSON text and member the name of a member in it. That member is an object
		 * mapping each id to its name. The list is sorted by Cityinfo's own ordering, not file
		 * order.
		 */
		public List<Cityinfo> getJSONParserResult(String json, String member) {
			List list = new ArrayList();

			JsonObject jsonobject = new JsonParser().parse(json).getAsJsonObject();
			JsonObject memberObject = jsonobject.getAsJsonObject(member);

			Iterator iterator = memberObject.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();

				Cityinfo pinfo = new Cityinfo();
				// Each value must be a JSON primitive, because getAsString fails on objects or
				// arrays.
				pinfo.setCity_name(((JsonElement) entry.getValue()).getAsString());
				pinfo.setId((String) entry.getKey());
				list.add(pinfo);
			}
			Collections.sort(list);

			LogUtil.d("" + list.size());
			return list;
		}

		@SuppressWarnings("unchecked")
		public HashMap<String, List<Cityinfo>> getJSONParserResultArray(
				String json, String member, boolean is_third) {
			HashMap map = new HashMap();

			JsonObject jsonobject = new JsonParser().parse(json)
					.getAsJsonObject();
			JsonObject memberObject = jsonobject.getAsJsonObject(member);

			Iterator iterator = memberObject.entrySet().iterator();
			while (iterator.hasNext()) {

				Map.Entry entry = (Map.Entry) iterator.next();
				// The member key is the parent's id. It becomes the map key the pickers look up.
				String key_value = (String) entry.getKey();
				List infolist = new ArrayList();

				JsonArray cityarray = ((JsonElement) entry.getValue())
						.getAsJsonArray();
				for (int j = 0; j < cityarray.size(); j++) {
					// Each array element is itself an array holding a name at index 0 and an id at
					// index 1.
					String name = cityarray.get(j).getAsJsonArray().get(0)
							.getAsString();
					String id = cityarray.get(j).getAsJsonArray().get(1)
							.getAsString();
					// For county lists only, two kinds of entry are dropped: those whose name
					// equals the literal, and those whose id equals the parent key.
					if ((is_third) && ((name.equals("市辖区")) || (id.equals(key_value))))
						continue;
					Cityinfo cinfo = new Cityinfo();
					cinfo.setCity_name(name);
					cinfo.setId(id);
					infolist.add(cinfo);
				}
				// Each child list is sorted by Cityinfo's ordering before it is stored, so the
				// wheel positions follow that order.
				Collections.sort(infolist);
				map.put(key_value, infolist);
			}
			return map;
		}

	}
  
  
}
