/*
 * Shows a device's averaged environment readings as four line charts built from the pm2_5, temp,
 * wet and bosch680_pressavg fields, with a device spinner and day, week, month and year tabs.
 * Creating the view posts an encrypted devices_get request, and a non-empty reply fills the
 * spinner, after which selectDevice moves it to the parent activity's current device. A spinner
 * selection or a tab change calls getDeviceDetail with the shared mDeviceId and mTimerType. Its
 * decrypted reply is stored in mJsonArray and turned into chart points by refreshChart.
 * refreshChart refills the shared mLineChartRecord list and gives it to one LineChartAdapter,
 * which is created on first use and fed new data afterwards.
 */
package com.prirotor.app.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.prirotor.app.AppPreference;
import com.prirotor.app.Application;
import com.prirotor.app.R;
import com.prirotor.app.adapter.LineChartAdapter;
import com.prirotor.app.adapter.OtherDeviceSelectAdapter;
import com.prirotor.app.dependencies.IRestfulServiceProvider;
import com.prirotor.app.dependencies.restfulserviceprovider.FormUrlEncodedJsonObjectRequest;
import com.prirotor.app.model.LineChartRecord;
import com.prirotor.app.utilities.CryptUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherEnvironmentFragment extends BaseFragmentForOther {

	private String TAG = "OtherEnvironmentFragment";
	private IRestfulServiceProvider mRestfulServiceProvider;
	TextView mDay;
	TextView mWeek;
	TextView mMonth;
	TextView mYear;
	private LineChartAdapter mAdapter;
	GridView mChartGridView;
	List<LineChartRecord> mLineChartRecord = new ArrayList<LineChartRecord>();
	/**
	 * Selected period tab: 1 day, 2 week, 3 month, 4 year. It is also sent as average_type and
	 * decides how refreshChart turns timestamps into x values. It starts at 1, so the day tab
	 * counts as selected and a first click on it does nothing.
	 */
	private int mTimerType = 1;
	/**
	 * Both resources are fixed from the theme type when the fragment object is built, so a later
	 * theme change shows only in a new instance.
	 */
	private final int selectColorRes = (AppPreference.getAppThemeColorType() == 1) ? R.color.colorPrimary : R.color.colorPinkPrimary;
	private final int unSelectBorder = (AppPreference.getAppThemeColorType() == 1) ? R.drawable.shape_rect_st_theme_bg_white : R.drawable.shape_rect_st_theme_bg_white_s;
	/**
	 * Rows of the last non-empty detail reply, read by refreshChart; an empty reply leaves it
	 * unchanged.
	 */
	JSONArray mJsonArray;
	/**
	 * Declared height of the chart container, passed to the adapter with every chart build.
	 */
	private int mChartHeight = 0;
	TextView noneView;
	/**
	 * Value of AppPreference.getTemperatureType() that selects Fahrenheit; any other value keeps
	 * Celsius.
	 */
	private final static int FAH = 2 ;//華氏
	Spinner mSelectTheMachine;
	OtherDeviceSelectAdapter mAdapterSpinner;
	/**
	 * Device list from the last non-empty devices_get reply, also handed to the spinner adapter.
	 */
	JSONArray dataArraymachine;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set here, because onCreateView sends the first request through it.
		mRestfulServiceProvider = Application.getRestfulService();
	}

	@Override
	protected String onCreatePageTitle() {
		return null;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_record_environment, null, false);
		mSelectTheMachine=rootView.findViewById(R.id.select_the_machine);
		mDay = rootView.findViewById(R.id.day);
		mWeek = rootView.findViewById(R.id.week);
		// Week, month and year start with the unselected border, while day keeps its layout
		// styling, matching the start value of mTimerType.
		mWeek.setBackgroundResource(unSelectBorder);
		mMonth = rootView.findViewById(R.id.month);
		mMonth.setBackgroundResource(unSelectBorder);
		mYear = rootView.findViewById(R.id.year);
		mYear.setBackgroundResource(unSelectBorder);
		noneView = rootView.findViewById(R.id.none_detail);
		mDay.setOnClickListener(mTypeClickListener);
		mWeek.setOnClickListener(mTypeClickListener);
		mMonth.setOnClickListener(mTypeClickListener);
		mYear.setOnClickListener(mTypeClickListener);
		mChartGridView = rootView.findViewById(R.id.chart_gridview);
		RelativeLayout mChartHeightLayout = rootView.findViewById(R.id.chart_layout);
		// Read from the layout params because the view has not been measured yet, so this is the
		// height declared in the layout.
		mChartHeight = mChartHeightLayout.getLayoutParams().height;
		// The spinner listener is attached before the device list is requested, so selections made
		// after the list arrives reach getDeviceDetail.
		ClickMyListener();

		getOwnDevices();

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The parent's title is hidden while this page is in front and shown again in onPause.
		mParentActivity.titleHide();
	}

	@Override
	public void onPause() {
		super.onPause();
		mParentActivity.titleShow();
	}
	
	/**
	 * A click that changes the period restyles all four tabs and then refetches for the current
	 * device. The chosen tab gets white text on a solid theme colour, and the others get
	 * theme-coloured text on the border. A click on the tab already selected returns without a
	 * request.
	 */
	View.OnClickListener mTypeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.day:
				if (mTimerType != 1) {
					mTimerType = 1;
					mDay.setTextColor(Color.WHITE);
					mWeek.setTextColor(getResources().getColor(selectColorRes));
					mMonth.setTextColor(getResources().getColor(selectColorRes));
					mYear.setTextColor(getResources().getColor(selectColorRes));
					mDay.setBackgroundColor(getResources().getColor(selectColorRes));
					mWeek.setBackgroundResource(unSelectBorder);
					mMonth.setBackgroundResource(unSelectBorder);
					mYear.setBackgroundResource(unSelectBorder);
					getDeviceDetail(mDeviceId, mTimerType);
				}
				break;
			case R.id.week:
				if (mTimerType != 2) {
					mTimerType = 2;
					mDay.setTextColor(getResources().getColor(selectColorRes));
					mWeek.setTextColor(Color.WHITE);
					mMonth.setTextColor(getResources().getColor(selectColorRes));
					mYear.setTextColor(getResources().getColor(selectColorRes));
					mDay.setBackgroundResource(unSelectBorder);
					mWeek.setBackgroundColor(getResources().getColor(selectColorRes));
					mMonth.setBackgroundResource(unSelectBorder);
					mYear.setBackgroundResource(unSelectBorder);
					getDeviceDetail(mDeviceId, mTimerType);
				}
				break;
			case R.id.month:
				if (mTimerType != 3) {
					mTimerType = 3;
					mDay.setTextColor(getResources().getColor(selectColorRes));
					mWeek.setTextColor(getResources().getColor(selectColorRes));
					mMonth.setTextColor(Color.WHITE);
					mYear.setTextColor(getResources().getColor(selectColorRes));
					mDay.setBackgroundResource(unSelectBorder);
					mWeek.setBackgroundResource(unSelectBorder);
					mMonth.setBackgroundColor(getResources().getColor(selectColorRes));
					mYear.setBackgroundResource(unSelectBorder);
					getDeviceDetail(mDeviceId, mTimerType);
				}
				break;
			case R.id.year:
				if (mTimerType != 4) {
					mTimerType = 4;
					mDay.setTextColor(getResources().getColor(selectColorRes));
					mWeek.setTextColor(getResources().getColor(selectColorRes));
					mMonth.setTextColor(getResources().getColor(selectColorRes));
					mYear.setTextColor(Color.WHITE);
					mDay.setBackgroundResource(unSelectBorder);
					mWeek.setBackgroundResource(unSelectBorder);
					mMonth.setBackgroundResource(unSelectBorder);
					mYear.setBackgroundColor(getResources().getColor(selectColorRes));
					getDeviceDetail(mDeviceId, mTimerType);
				}
				break;
			}
		}
	};

	/**
	 * Device whose data is shown. It is set by the spinner listener and by selectDevice, and every
	 * refetch reads it.
	 */
	String mDeviceId="";
	AdapterView.OnItemSelectedListener mMySelectedListener =new AdapterView.OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
			// The adapter maps the spinner position to a device id, and the new device is fetched
			// with the period already selected.
			mDeviceId=mAdapterSpinner.getDeviceId(position);
			getDeviceDetail(mDeviceId, mTimerType);
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	/**
	 * 接收response之後更新圖形
	 */
	private void refreshChart(){
		// This same list instance goes to the adapter, so it is emptied and refilled rather than
		// replaced.
		this.mLineChartRecord.clear();
		List<Entry> entriesListPM25 = new ArrayList<Entry>();
		List<Entry> entriesListTemp = new ArrayList<Entry>();
		List<Entry> entriesListWet = new ArrayList<Entry>();
		List<Entry> entriesListPressure = new ArrayList<Entry>();
		if(mJsonArray.length() > 0){
			// Year-mode x slot. It starts at 11 and drops by one per row, so rows map to 11, 10, 9
			// and so on, and sorting later puts the last row first.
			int xCount = 11;	//x軸計數器
			long period = 0;
			long lastPeriod = -1;	// no previous value yet; -1 never equals a month index
			for (int i = 0; i < mJsonArray.length(); i++) {
				try {
					// optLong gives 0 when the field is missing. The value is treated as
					// milliseconds since the epoch.
					final long averageUnixtime = mJsonArray.getJSONObject(i).optLong("average_unixtime");
					// Temperature is parsed before the switch, so a row whose temp is not a number
					// adds no point to any of the four lists.
					final float tempC = Float.parseFloat(mJsonArray.getJSONObject(i).optString("temp"));
					switch (mTimerType) {
					case 1:  // 時
						// Hour mode adds every row, with x as whole hours since the epoch in UTC;
						// lastPeriod is recorded but never compared here. For example, 7,200,000
						// ms gives x = 2.
						lastPeriod = TimeUnit.MILLISECONDS.toHours(averageUnixtime);
						entriesListPM25.add(new Entry(TimeUnit.MILLISECONDS.toHours(averageUnixtime), Float.parseFloat(mJsonArray.getJSONObject(i).optString("pm2_5"))));
                        entriesListTemp.add(new Entry(TimeUnit.MILLISECONDS.toHours(averageUnixtime), getTemperature(tempC)));
                        entriesListWet.add(new Entry(TimeUnit.MILLISECONDS.toHours(averageUnixtime), Float.parseFloat(mJsonArray.getJSONObject(i).optString("wet"))));
						entriesListPressure.add(new Entry(TimeUnit.MILLISECONDS.toHours(averageUnixtime), Float.parseFloat(mJsonArray.getJSONObject(i).optString("bosch680_pressavg"))));
						break;
					case 2: // 天
						// This is the default zone's offset at the current moment, not at the
						// row's time, so rows on the other side of a daylight-saving change are
						// shifted by the difference.
						int offset = TimeZone.getDefault().getOffset(new Date().getTime());
						// Adding the offset makes days split at local midnight. For example,
						// 72,000,000 ms (20 h) plus a +8 h offset of 28,800,000 ms gives
						// 100,800,000 ms, which is 28 h, so x = 1, whereas UTC alone gives 0.
						period = TimeUnit.MILLISECONDS.toDays(averageUnixtime + offset);
						// Only consecutive rows are compared, so the first row of a run on the
						// same day is kept and the rest are dropped. A day that comes back after a
						// different day adds a second point.
						if (period != lastPeriod) {
							entriesListPM25.add(new Entry(TimeUnit.MILLISECONDS.toDays(averageUnixtime + offset), Float.parseFloat(mJsonArray.getJSONObject(i).optString("pm2_5"))));
                            entriesListTemp.add(new Entry(TimeUnit.MILLISECONDS.toDays(averageUnixtime + offset), getTemperature(tempC)));
                            entriesListWet.add(new Entry(TimeUnit.MILLISECONDS.toDays(averageUnixtime + offset), Float.parseFloat(mJsonArray.getJSONObject(i).optString("wet"))));
							entriesListPressure.add(new Entry(TimeUnit.MILLISECONDS.toDays(averageUnixtime + offset), Float.parseFloat(mJsonArray.getJSONObject(i).optString("bosch680_pressavg"))));
							// Set only after all four adds succeed, so a row that fails part way
							// does not block the next row of the same period.
							lastPeriod = period;
						}
						break;
					case 3: // 月
						Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(averageUnixtime);
						// Month mode uses the day of the month in the default zone, 1 to 31, as x.
						// Consecutive rows on the same day keep only the first.
						period = cal.get(Calendar.DATE);
						if(period != lastPeriod){
							entriesListPM25.add(new Entry(period, Float.parseFloat(mJsonArray.getJSONObject(i).optString("pm2_5"))));
                            entriesListTemp.add(new Entry(period, getTemperature(tempC)));
                            entriesListWet.add(new Entry(period, Float.parseFloat(mJsonArray.getJSONObject(i).optString("wet"))));
							entriesListPressure.add(new Entry(period, Float.parseFloat(mJsonArray.getJSONObject(i).optString("bosch680_pressavg"))));
							lastPeriod = period;
						}
						break;
					case 4: // 年
						Calendar cal1 = Calendar.getInstance();
						cal1.setTimeInMillis(averageUnixtime);
						// Month index 0 to 11 in the default zone. The x value comes from xCount,
						// not from this index.
						period = cal1.get(Calendar.MONTH);
						if(period != lastPeriod){
							entriesListPM25.add(new Entry(xCount, Float.parseFloat(mJsonArray.getJSONObject(i).optString("pm2_5"))));
                            entriesListTemp.add(new Entry(xCount, getTemperature(tempC)));
                            entriesListWet.add(new Entry(xCount, Float.parseFloat(mJsonArray.getJSONObject(i).optString("wet"))));
							entriesListPressure.add(new Entry(xCount, Float.parseFloat(mJsonArray.getJSONObject(i).optString("bosch680_pressavg"))));
						}
						// Decremented for every parsed row, whether or not it added points, so
						// each row keeps its own slot.
						xCount--;
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					// A row that is not a JSON object is skipped, and in year mode it does not use
					// up an xCount slot.
					e.printStackTrace();
				} catch (NumberFormatException e) {
					// a row missing a reading adds no points from that reading on; in the year
					// it still takes its month's place
					if (mTimerType == 4) {
						xCount--;
					}
				}
			}
		}
		
		//避免x軸會有亂序,這裡做排列
		Collections.sort(entriesListPM25, new Comparator<Entry>() {
			@Override
			public int compare(Entry o1, Entry o2) {
				return Integer.compare((int)o1.getX(), (int)o2.getX());
			}
		});
		Collections.sort(entriesListTemp, new Comparator<Entry>() {
			@Override
			public int compare(Entry o1, Entry o2) {
				return Integer.compare((int)o1.getX(), (int)o2.getX());
			}
		});
		Collections.sort(entriesListWet, new Comparator<Entry>() {
			@Override
			public int compare(Entry o1, Entry o2) {
				return Integer.compare((int)o1.getX(), (int)o2.getX());
			}
		});
		Collections.sort(entriesListPressure, new Comparator<Entry>() {
			@Override
			public int compare(Entry o1, Entry o2) {
				return Integer.compare((int)o1.getX(), (int)o2.getX());
			}
		});
		// Each series gets an empty label and the shared styling, and its record gets a fixed
		// index from 0 to 3 in the order added.
		LineDataSet dataSetPM25 = new LineDataSet(entriesListPM25, "");
		setDataSetType(dataSetPM25);
		mLineChartRecord.add(new LineChartRecord(getString(R.string.other_environment_pm25)+"", new LineData(dataSetPM25), entriesListPM25, 0));
		LineDataSet dataSetTemptrue = new LineDataSet(entriesListTemp, "");
		setDataSetType(dataSetTemptrue);
		// The temperature title follows the same unit setting that getTemperature applies to the
		// values.
		if (AppPreference.getTemperatureType() == FAH) {
			mLineChartRecord.add(new LineChartRecord(getString(R.string.other_environment_temp_f), new LineData(dataSetTemptrue), entriesListTemp, 1));
		} else {
			mLineChartRecord.add(new LineChartRecord(getString(R.string.other_environment_temp_c), new LineData(dataSetTemptrue), entriesListTemp, 1));
		}
		LineDataSet dataSetWet = new LineDataSet(entriesListWet, "");
		setDataSetType(dataSetWet);
		mLineChartRecord.add(new LineChartRecord(getString(R.string.other_environment_wet)+"", new LineData(dataSetWet), entriesListWet, 2));
		LineDataSet dataSetPressure = new LineDataSet(entriesListPressure, "");
		setDataSetType(dataSetPressure);
		mLineChartRecord.add(new LineChartRecord(getString(R.string.other_environment_atmo)+"", new LineData(dataSetPressure), entriesListPressure, 3));
		// The first chart build creates the adapter and attaches it to the grid. Later builds pass
		// the refilled list, the current period and the height to swapData.
		if(mAdapter == null){
			mAdapter = new LineChartAdapter(getActivity(), mLineChartRecord, mTimerType, mChartHeight);
			mChartGridView.setAdapter(mAdapter);
		}else{
			mAdapter.swapData(mLineChartRecord, mTimerType, mChartHeight);
		}
	}

    /**
     * Converts to Fahrenheit when that unit is set, using F = 9C/5 + 32, so 25 becomes 77;
     * otherwise it returns the input unchanged.
     */
    private float getTemperature(final float tempC) {
        if (AppPreference.getTemperatureType() == FAH) {
            return 9f * tempC / 5f + 32f;
        } else {
            return tempC;
        }
    }
	
	/**
	 * Gives every series one look: the same blue for line, circles and circle holes, radius-4
	 * circles, cubic intensity 1 and no value labels.
	 */
	private void setDataSetType(LineDataSet dataSet){
		dataSet.setCircleColor(Color.parseColor("#1E90FF"));
	    dataSet.setCircleColorHole(Color.parseColor("#1E90FF"));
	    dataSet.setColor(Color.parseColor("#1E90FF"));
		dataSet.setCircleRadius(4f);
	    dataSet.setCubicIntensity(1f);
	    dataSet.setDrawValues(false);
	    dataSet.setDrawCircles(true);
	}

	/**
	 * Requests the user's device list by putting the login identity fields and a language code in
	 * a JSON object, encrypting it into the form field data and posting it. On status success with
	 * code 0000, the decrypted array fills the spinner. Code 0001 or a non-success status shows
	 * the server message, and any other code or a null reply does nothing.
	 */
	private void getOwnDevices() {
		final Map<String, String> mPostParams = new HashMap<String, String>();
		final JSONObject jsonObject = new JSONObject();
		String lang="en";
		// Language types not listed here keep the en default.
		switch (AppPreference.getLanguageType()) {
			case 0:
				lang = "";
				break;
			case 1:
				lang = "cn";
				break;
			case 2:
				lang = "en";
				break;
			case 3:
				lang = "nl";
				break;
			case 4:
				lang = "jp";
				break;
		}
		try {
			jsonObject.put("api", "devices");
			jsonObject.put("formaction", "devices_get");
			jsonObject.put("type", AppPreference.getLoginType());
			jsonObject.put("email", AppPreference.getMail());
			jsonObject.put("phone", AppPreference.getPhone());
			jsonObject.put("country_code", AppPreference.getCountryCode());
			jsonObject.put("openid", AppPreference.getOpenId());
			jsonObject.put("lang", lang);

		} catch (final JSONException e) {
			e.printStackTrace();
		}
		mPostParams.put("data", CryptUtils.encrypt(jsonObject.toString()));
		
		final FormUrlEncodedJsonObjectRequest request = new FormUrlEncodedJsonObjectRequest(IRestfulServiceProvider.AbstractBaseRequest.RequestMethod.POST, "http://203.0.113.10/api/", mPostParams, new IRestfulServiceProvider.AbstractBaseRequest.RequestResponseListener<JSONObject>() {

					@Override
					public void onRequestResponse(JSONObject response) {
						if (response != null) {
							if (response.optString("status").equals("success")) {
								if (response.optString("code").equals("0000")) {
									final String data = CryptUtils.decrypt(response.optString("data"));
									JSONArray jsonArray = null;
									try {
										jsonArray = mParentActivity.checkDetectedJSONArray(new JSONArray(data));
										// An empty list leaves the spinner without an adapter, so
										// no detail request follows from here.
										if (jsonArray.length() > 0) {
											dataArraymachine = jsonArray;

											mAdapterSpinner = new OtherDeviceSelectAdapter(getActivity(), dataArraymachine);
											mSelectTheMachine.setAdapter(mAdapterSpinner);
											selectDevice();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else if (response.optString("code").equals("0001")) {
									Toast.makeText(Application.getInstance(), response.optString("message", "error"), Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(Application.getInstance(), response.optString("message", "error"), Toast.LENGTH_SHORT).show();
							}
						}
					}

				}, new IRestfulServiceProvider.AbstractBaseRequest.RequestErrorListener() {
					@Override
					public void onRequestError(int error, byte[] data) {
						// Any transport error only shows a fixed "failed to connect to server"
						// toast.
						Toast.makeText(Application.getInstance(), "連接伺服器失敗！", Toast.LENGTH_SHORT).show();
					}
				});
		mRestfulServiceProvider.execute(request, this);
	}

	/**
	 * Moves the spinner to the parent activity's current device and stores that device's id. The
	 * detail fetch is left to the spinner's selection listener.
	 */
	private void selectDevice() {
		int pos = mAdapterSpinner.getDevicePos(String.valueOf(mParentActivity.getDeviceID()));
		mSelectTheMachine.setSelection(pos);
		mDeviceId = mAdapterSpinner.getDeviceId(pos);
	}

	/**
	 * Fetches averaged rows for deviceId over period type, with the request built and encrypted
	 * the same way as the device list request.
	 */
	private void getDeviceDetail(final String deviceId, final int type) {
		mParentActivity.getLoadingShow();
		Map<String, String> mPostParams = new HashMap<>();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("api", "devices");
			jsonObject.put("formaction", "devices_detail_average_get");
			jsonObject.put("type", AppPreference.getLoginType());
			jsonObject.put("email", AppPreference.getMail());
			jsonObject.put("phone", AppPreference.getPhone());
			jsonObject.put("country_code", AppPreference.getCountryCode());
			jsonObject.put("openid", AppPreference.getOpenId());
			jsonObject.put("device_id", deviceId);
			// The period is sent as a string, using the same 1 to 4 values as mTimerType.
			jsonObject.put("average_type", String.valueOf(type));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPostParams.put("data", CryptUtils.encrypt(jsonObject.toString()));
		
		FormUrlEncodedJsonObjectRequest request = new FormUrlEncodedJsonObjectRequest(IRestfulServiceProvider.AbstractBaseRequest.RequestMethod.POST, "http://203.0.113.10/api/", mPostParams, new IRestfulServiceProvider.AbstractBaseRequest.RequestResponseListener<JSONObject>() {

			@Override
			public void onRequestResponse(JSONObject response) {
				// The indicator is hidden first, so every reply path, including a null reply,
				// clears it.
				mParentActivity.getLoadingHide();
				if (response != null) {
					if (response.optString("status").equals("success")) {
						if (response.optString("code").equals("0000")) {
							final String data = CryptUtils.decrypt(response.optString("data"));
							JSONArray jsonArray = null;
							try {
								jsonArray = mParentActivity.checkDetectedJSONArray(new JSONArray(data));

								// A non-empty result shows the grid and redraws it. An empty one
								// shows the placeholder and leaves mJsonArray and the charts as
								// they were.
								if (jsonArray.length() > 0) {
									mChartGridView.setVisibility(View.VISIBLE);
									noneView.setVisibility(View.GONE);
									mJsonArray = jsonArray;
									refreshChart();
								}else{
									mChartGridView.setVisibility(View.GONE);
									noneView.setVisibility(View.VISIBLE);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if (response.optString("code").equals("0001")) {
							Toast.makeText(Application.getInstance(), response.optString("message", "error"), Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(Application.getInstance(), response.optString("message", "error"), Toast.LENGTH_SHORT).show();
					}
				}
			}

		}, new IRestfulServiceProvider.AbstractBaseRequest.RequestErrorListener() {
			@Override
			public void onRequestError(int error, byte[] data) {
				// The loading indicator shown at the start of getDeviceDetail is also hidden on a
				// transport error.
				mParentActivity.getLoadingHide();
				Toast.makeText(Application.getInstance(), "連接伺服器失敗！", Toast.LENGTH_SHORT).show();
			}
		});
		mRestfulServiceProvider.execute(request, this);
	}

	/**
	 * Attaches the device-selection listener; onCreateView calls it before the device list is
	 * requested.
	 */
	void ClickMyListener() {
		mSelectTheMachine.setOnItemSelectedListener(mMySelectedListener);
	}

}
