/*
 * Edits a device's off-time schedule: the screen fetches the user's device list from the server,
 * fills a spinner with it, and copies the selected row's off-time switch, start and end times,
 * place and saving modes and standby days into fields. Times are kept as Calendars anchored at
 * today's midnight in mNow, so every start, end and sleep limit is handled as a millisecond offset
 * from midnight. Listeners built in the instance initializer are attached in onCreateView before
 * the list request is sent. Picking a row rewrites the shared fields, the dialogs edit them, and
 * confirming checks them against the device's sleep window before posting an encrypted update that
 * leaves the screen on success.
 */
package com.prirotor.app.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.prirotor.app.AppPreference;
import com.prirotor.app.Application;
import com.prirotor.app.R;
import com.prirotor.app.adapter.OtherDeviceSelectAdapter;
import com.prirotor.app.dependencies.IRestfulServiceProvider;
import com.prirotor.app.dependencies.restfulserviceprovider.FormUrlEncodedJsonObjectRequest;
import com.prirotor.app.fragment.dialog.DialogFragmentTime;
import com.prirotor.app.fragment.dialog.DialogFragmentYes;
import com.prirotor.app.utilities.CryptUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseFragmentForOther, which supplies mParentActivity; it is used here for the loading
 * indicator, the current device id and the JSON array check.
 */
public class OtherOffTimeFragment extends BaseFragmentForOther{

    //用Log.d印出增加辨識
    private String TAG = "OtherOffTimeFragment";

    //準備API&解析
    private IRestfulServiceProvider mRestfulServiceProvider;

    //點選＆動作 endListener
    View.OnClickListener mMyListener;
    /**
     * These and mMyListener are created in the instance initializer and shared by several views,
     * each handler branching on the view id.
     */
    CompoundButton.OnCheckedChangeListener mMyCheckedChangeListener;
    AdapterView.OnItemSelectedListener mMySelectedListener;

    //準備頁面物件
    Switch mSelectOnOff, mSelectPlaceOnOff, mSelectSavingOnOff;
    Spinner mSelectTheMachine;
    /**
     * mBundleYes is the confirm control that triggers the conflict check and save; mWorkDay opens
     * the day selection dialog.
     */
    TextView mOffTimeStarts, mOffTimeEnd, mBundleYes, mWorkDay;

    //設定時間 一併取得現在時間
    Calendar mNow = Calendar.getInstance();
    /**
     * mStart and mEnd hold the chosen off-time start and end as today's date plus a clock time,
     * and mTemporary is a scratch Calendar kept at midnight between picks; like mNow, all three
     * are replaced with midnight instances in onCreateView.
     */
    Calendar mStart = Calendar.getInstance();
    Calendar mEnd = Calendar.getInstance();
    Calendar mTemporary = Calendar.getInstance();

    /**
     * The device's sleep window as millisecond offsets from midnight, read from the adapter row;
     * limit_End below limit_Start means the window crosses midnight.
     */
    private long limit_Start, limit_End;
    /**
     * Whether the device's sleep setting is on; when false, checkConflict never reports a
     * conflict.
     */
    private boolean limit_TimeNY;

    //轉換成所要的型式 小時：分
    SimpleDateFormat mSimpleDateFormatTime = new SimpleDateFormat(" HH：mm", Locale.TAIWAN);

    //紀錄頁面修改
    String mDeviceId;
    /**
     * Current switch states of the selected device (off-time on, place mode, saving mode), written
     * by the switch listener and sent by updateSleepDevice; machineNY records whether the fetched
     * list had any rows.
     */
    boolean mOffTimeNY, mPlaceModeNY, mSavingModeNY ,machineNY;
    /**
     * Values for updateSleepDevice's way argument: SWITCH sends only the mode and day fields,
     * CLICK also adds the hibernate flag and the start and end offsets.
     */
    private final int SLEEP_TIME_SETTING_SWITCH = 0;
    private final int SLEEP_TIME_SETTING_CLICK = 1;
    /**
     * standby_day is a comma-joined list of 1-based day values such as "1,2,5" and is sent to the
     * server as it stands; workDay is the matching list of names taken from weekday.
     */
    String standby_day, workDay;
    /**
     * One flag per day, index i standing for day value i+1; the default checks the first five. The
     * work-day dialog edits this array in place.
     */
    boolean[] selectDay = new boolean[]{true, true, true, true, true, false, false};
    OtherDeviceSelectAdapter mAdapterSpinner;
    /**
     * week supplies the dialog's labels and weekday the names joined into workDay; both are
     * indexed in step with selectDay.
     */
    String[] week, weekday;

    //設定顏色
    private final int textColor = AppPreference.getAppThemeColorType() == 1 ?
            R.color.colorPrimary : R.color.colorPinkPrimary;
    /**
     * Theme type 1 picks the primary color and the first track drawable; any other type picks the
     * pink color and the alternate track.
     */
    private final int trackColor = AppPreference.getAppThemeColorType() == 1 ?
            R.drawable.switch_track : R.drawable.switch_track_s;
    /**
     * Popup background for the machine spinner; the same drawable is chosen for either theme type.
     */
    private final int borderColor = AppPreference.getAppThemeColorType() == 1 ?
            R.drawable.shape_rect_bottom_theme_bg_white_s : R.drawable.shape_rect_bottom_theme_bg_white_s;

    @Override
    protected String onCreatePageTitle() {
        return getString(R.string.off_time_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_other_off_time, null, false);

        // Both arrays must be loaded before the day dialog runs, since it indexes them by
        // selectDay position.
        week = getResources().getStringArray(R.array.week);
        weekday = getResources().getStringArray(R.array.select_week_day);

        //搜尋該頁面的各區塊
        mSelectTheMachine = view.findViewById(R.id.select_the_machine);
        mSelectTheMachine.setPopupBackgroundDrawable(getResources().getDrawable(borderColor));
        mSelectOnOff = view.findViewById(R.id.select_on_off);
        mSelectOnOff.setTextColor(getResources().getColor(textColor));
        mSelectSavingOnOff = view.findViewById(R.id.select_saving_on_off);
        mSelectPlaceOnOff = view.findViewById(R.id.select_place_on_off);
        mSelectPlaceOnOff.setTrackDrawable(getResources().getDrawable(trackColor));
        mOffTimeStarts = view.findViewById(R.id.off_time_starts);
        mOffTimeEnd = view.findViewById(R.id.off_time_end);
        mBundleYes = view.findViewById(R.id.confirm_before);
        mWorkDay = view.findViewById(R.id.work_day);

        //初始化服務，並將各時間設為當天零點
        mRestfulServiceProvider = Application.getRestfulService();
        // setTimeToBegin returns a new Calendar at today's midnight instead of changing its
        // argument, so each result must be assigned back; mNow becomes the base every offset is
        // measured from.
        mNow = setTimeToBegin(mNow);
        mStart = setTimeToBegin(mStart);
        mEnd = setTimeToBegin(mEnd);
        mTemporary = setTimeToBegin(mTemporary);

        //等待使用者動作
        ClickMyListener();

        //向server取得機台列表
        getmachine();

        return view;
    }

    //等待使用者動作
    void ClickMyListener() {
        //選取機台
        mSelectTheMachine.setOnItemSelectedListener(mMySelectedListener);

        //點選ｏｎ／ｏｆｆ
        mSelectOnOff.setOnCheckedChangeListener(mMyCheckedChangeListener);

        //點選離家模式
        mSelectPlaceOnOff.setOnCheckedChangeListener(mMyCheckedChangeListener);

        //點選節能模式
        mSelectSavingOnOff.setOnCheckedChangeListener(mMyCheckedChangeListener);

        //點選開始時間
        mOffTimeStarts.setOnClickListener(mMyListener);

        //點選結束時間
        mOffTimeEnd.setOnClickListener(mMyListener);

        //點選確認修改
        mBundleYes.setOnClickListener(mMyListener);

        //點選確認工作日
        mWorkDay.setOnClickListener(mMyListener);
    }

    /**
     * Returns true when the off-time may be saved and false when it overlaps the sleep window. The
     * start and end offsets from mNow are compared with limit_Start and limit_End, with separate
     * cases for whether either window crosses midnight. Every comparison is strict, so touching
     * boundaries count as overlap.
     */
    private boolean checkConflict() {

        if (!mOffTimeNY || !limit_TimeNY) {
            //睡眠時間或離線時間沒開啟 所以永遠不會衝突
            return true;
        }

        //取得相對於當天零點的時間
        long slectStart = mStart.getTimeInMillis() - mNow.getTimeInMillis();
        long slectEnd = mEnd.getTimeInMillis() - mNow.getTimeInMillis();
        // Here the sleep window stays within one day, e.g. 02:00–04:00 is 7,200,000 to 14,400,000.
        if (limit_End >= limit_Start) {
            //如果開始時間大於結束時間
            if (slectEnd < slectStart) {
                // A selection that crosses midnight covers late evening and early morning, so it
                // is clear only if it ends before sleep starts and starts after sleep ends;
                // 22:00–01:00 gives start 79,200,000 > 14,400,000 and end 3,600,000 < 7,200,000,
                // so the result is true.
                return slectEnd < limit_Start && slectStart > limit_End;
            } else {
                // A same-day selection is clear when it lies wholly after the sleep window.
                if (slectEnd > limit_End && slectStart > limit_End) {
                    return true;
                } else {
                    // Otherwise it is clear only when it lies wholly before the sleep window.
                    return slectEnd < limit_Start && slectStart < limit_Start;
                }

            }
        }else {
            // The sleep window crosses midnight, so only a same-day selection strictly between
            // limit_End and limit_Start is clear; with sleep 23:00–06:00, off-time 08:00–18:00
            // gives 28,800,000 > 21,600,000 and 64,800,000 < 82,800,000, so the result is true.
            return slectEnd >= slectStart && (slectEnd < limit_Start && slectStart > limit_End);
        }
    }

    //更新時間顯示
    public void UpUI() {
        // setChecked fires the checked-change listener when the state changes, which updates
        // mOffTimeNY and the enabled state of the dependent controls.
        mSelectOnOff.setChecked(mOffTimeNY);
        mOffTimeStarts.setText(getString(R.string.other_offtime_offstime) + mSimpleDateFormatTime.format(mStart.getTime()));
        mOffTimeEnd.setText(getString(R.string.other_offtime_offetime) + mSimpleDateFormatTime.format(mEnd.getTime()));
    }

    /**
     * Builds the devices_update payload from the current fields, encrypts it with CryptUtils and
     * posts it through the shared REST provider; the outcome is handled in the listeners below.
     */
    private void updateSleepDevice(final int way) {
        Map<String, String> header = new HashMap<>();
        JSONObject data = new JSONObject();

        // Maps the language type to the server's lang code; type 0 sends an empty string and any
        // type outside 0 to 4 keeps the "en" default.
        String lang = "en";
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
        // A JSONException while filling data is only printed, so the request is still sent with
        // whatever keys were put before it.
        try {
            data.put("api", "devices");
            data.put("formaction", "devices_update");
            data.put("type", AppPreference.getLoginType());
            data.put("email", AppPreference.getMail());
            data.put("phone", AppPreference.getPhone());
            data.put("country_code", AppPreference.getCountryCode());
            data.put("openid", AppPreference.getOpenId());
            data.put("device_id", mDeviceId);
            // Switch states are sent as "1" or "0" strings, and permission is always "0".
            data.put("sun", mSavingModeNY ? "1" : "0");
            data.put("permission", "0");
            data.put("standby_day", standby_day);
            data.put("standby_place", mPlaceModeNY ? "1" : "0");
            data.put("lang", lang);
            switch (way) {
                case SLEEP_TIME_SETTING_SWITCH:
                    break;
                case SLEEP_TIME_SETTING_CLICK:
                    data.put("hibernate", String.valueOf(mOffTimeNY ?  1 : 0)); //是否啟用睡眠模式
                    // Start and end go as millisecond offsets from today's midnight, e.g. 22:30
                    // becomes 81,000,000; getmachine and onItemSelected read them back the same
                    // way.
                    data.put("hibernate_stime", String.valueOf(mStart.getTimeInMillis() - mNow.getTimeInMillis())); //睡眠模式開始時間
                    data.put("hibernate_etime", String.valueOf(mEnd.getTimeInMillis() - mNow.getTimeInMillis())); //睡眠模式結束時間
                    break;
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // The whole JSON is encrypted and sent as the single "data" entry of the map handed to the
        // request.
        header.put("data", CryptUtils.encrypt(data.toString()));

        FormUrlEncodedJsonObjectRequest request = new FormUrlEncodedJsonObjectRequest(IRestfulServiceProvider.AbstractBaseRequest.RequestMethod.POST, "http://203.0.113.10/api/", header, new IRestfulServiceProvider.AbstractBaseRequest.RequestResponseListener<JSONObject>() {

            @Override
            public void onRequestResponse(JSONObject response) {
                // standbyPlace is only written to the debug log.
                String standbyPlace = mPlaceModeNY ? "1" : "0";
                Log.d(TAG, "updateDevice,response >> " + standbyPlace + String.valueOf(response));
                if (response != null) {
                    String status = response.optString("status");
                    if (status.equals("success")) {
                        String code = response.optString("code");
                        // Code "0000" confirms the update: the server's message, or "success", is
                        // shown and the fragment is popped off the back stack; "0001" only shows
                        // the message, and any other code with status success does nothing.
                        if (code.equals("0000")) {
                            Toast.makeText(Application.getInstance(), response.optString("message", "success"), Toast.LENGTH_SHORT).show();
                            getFragmentManager().popBackStack();
                        } else if (code.equals("0001")) {
                            Toast.makeText(Application.getInstance(), response.optString("message", "error"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(Application.getInstance(), response.optString("message", "error"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new IRestfulServiceProvider.AbstractBaseRequest.RequestErrorListener() {
            // Request failures get no handling here: no message appears and the screen stays open.
            @Override
            public void onRequestError(int responseCode, byte[] data) {
            }
        });

        mRestfulServiceProvider.execute(request, this);
    }

    /**
     * Enables or greys out the controls that depend on the off-time switch. Turning off also
     * unchecks the place and saving switches, whose listener then clears mPlaceModeNY and
     * mSavingModeNY; turning on makes them clickable again but leaves them unchecked.
     */
    private void settingButtonOn(boolean isChecked) {
        if (isChecked) {
            mSelectSavingOnOff.setClickable(true);
            mSelectSavingOnOff.setTextColor(getResources().getColor(textColor));
            mSelectPlaceOnOff.setClickable(true);
            mSelectPlaceOnOff.setTextColor(getResources().getColor(textColor));
            mOffTimeEnd.setClickable(true);
            mOffTimeEnd.setTextColor(getResources().getColor(textColor));
            mWorkDay.setClickable(true);
            mWorkDay.setTextColor(getResources().getColor(textColor));
            mOffTimeStarts.setClickable(true);
            mOffTimeStarts.setTextColor(getResources().getColor(textColor));
        } else {
            mSelectPlaceOnOff.setTextColor(getResources().getColor(R.color.gray_light));
            mSelectSavingOnOff.setClickable(false);
            mSelectSavingOnOff.setChecked(false);
            mSelectSavingOnOff.setTextColor(getResources().getColor(R.color.gray_light));
            mSelectPlaceOnOff.setClickable(false);
            mSelectPlaceOnOff.setChecked(false);
            mSelectPlaceOnOff.setTextColor(getResources().getColor(R.color.gray_light));
            mOffTimeEnd.setClickable(false);
            mOffTimeEnd.setTextColor(getResources().getColor(R.color.gray_light));
            mWorkDay.setClickable(false);
            mWorkDay.setTextColor(getResources().getColor(R.color.gray_light));
            mOffTimeStarts.setClickable(false);
            mOffTimeStarts.setTextColor(getResources().getColor(R.color.gray_light));
        }
    }

    /**
     * Requests the user's device list (devices_get) with the loading indicator shown, then fills
     * the spinner and the page from the row matching the parent activity's device id; a network
     * error shows a dialog whose button leaves the screen.
     */
    private void getmachine() {

        mParentActivity.getLoadingShow();
        Map<String, String> header = new HashMap<>();
        JSONObject data = new JSONObject();

        // Same language mapping as in updateSleepDevice.
        String lang = "en";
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
            data.put("api", "devices");
            data.put("formaction", "devices_get");
            data.put("type", AppPreference.getLoginType());
            data.put("email", AppPreference.getMail());
            data.put("phone", AppPreference.getPhone());
            data.put("country_code", AppPreference.getCountryCode());
            data.put("openid", AppPreference.getOpenId());
            data.put("lang", lang);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        header.put("data", CryptUtils.encrypt(data.toString()));
        FormUrlEncodedJsonObjectRequest request = new FormUrlEncodedJsonObjectRequest(IRestfulServiceProvider.AbstractBaseRequest.RequestMethod.POST, "http://203.0.113.10/api/", header, new IRestfulServiceProvider.AbstractBaseRequest.RequestResponseListener<JSONObject>() {

            @Override
            public void onRequestResponse(JSONObject response) {
                // The loading indicator is hidden first, so it goes away on every response,
                // including a null one.
                mParentActivity.getLoadingHide();
                if (response != null) {
                    String status = response.optString("status");
                    if (status.equals("success")) {
                        String code = response.optString("code");
                        if (code.equals("0000")) {
                            // The response's data field is itself encrypted and decrypts to a JSON
                            // array string of devices.
                            final String data = CryptUtils.decrypt(response.optString("data"));

                            try {
                                // The array passes through the parent activity's
                                // checkDetectedJSONArray before use; an empty result sets
                                // machineNY false and leaves the spinner without an adapter.
                                JSONArray jsonArray = mParentActivity.checkDetectedJSONArray(new JSONArray(data));
                                if (jsonArray.length() > 0) {
                                    machineNY = true ;
                                    mAdapterSpinner = new OtherDeviceSelectAdapter(getActivity(), jsonArray);
                                    //建立兩個物件的聯繫
                                    mSelectTheMachine.setAdapter(mAdapterSpinner);
                                    //對應使用者目前所選型號 選取的型號
                                    int posId = mAdapterSpinner.getDevicePos(String.valueOf(mParentActivity.getDeviceID()));
                                    // mDeviceId is assigned only by mMySelectedListener, not here;
                                    // the lines below fill the page from the same row directly.
                                    mSelectTheMachine.setSelection(posId);

                                    mSelectSavingOnOff.setChecked(mAdapterSpinner.getSavingMode(posId));
                                    mSelectPlaceOnOff.setChecked(mAdapterSpinner.getPlaceMode(posId));

                                    mSelectOnOff.setChecked(mAdapterSpinner.getOffTime(posId));
                                    // settingButtonOn is called directly because setChecked fires
                                    // the listener only when the state actually changes.
                                    settingButtonOn(mAdapterSpinner.getOffTime(posId));

                                    // Stored times are decimal strings of milliseconds since
                                    // midnight, parsed with Long.parseLong.
                                    long sstime = Long.parseLong((mAdapterSpinner.getOffStime(posId)));
                                    long setime = Long.parseLong((mAdapterSpinner.getOffEtime(posId)));
                                    limit_Start = Long.parseLong((mAdapterSpinner.getSleepStime(posId)));
                                    limit_End = Long.parseLong((mAdapterSpinner.getSleepEtime(posId)));
                                    limit_TimeNY = (mAdapterSpinner.getSleepTime(posId));

                                    // Adding the offsets to mNow turns them back into today's
                                    // clock times for display and for re-sending.
                                    mStart.setTimeInMillis(mNow.getTimeInMillis() + sstime);
                                    mEnd.setTimeInMillis(mNow.getTimeInMillis() + setime);

                                    mOffTimeStarts.setText(getString(R.string.other_offtime_offstime) + mSimpleDateFormatTime.format(mStart.getTime()));
                                    mOffTimeEnd.setText(getString(R.string.other_offtime_offetime) + mSimpleDateFormatTime.format(mEnd.getTime()));
                                    mWorkDay.setText(getString(R.string.work_day) + mAdapterSpinner.getOffTimeWorkDayText(posId));
                                    selectDay = mAdapterSpinner.getStandbyDaySelect(posId);
                                    // standby_day is copied from the adapter's work-day text, so a
                                    // save without opening the day dialog re-sends it unchanged.
                                    standby_day = mAdapterSpinner.getOffTimeWorkDayText(posId);

                                } else {
                                    machineNY = false;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else if (code.equals("0001")) {
                            Toast.makeText(Application.getInstance(), response.optString("message", "error"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(Application.getInstance(), response.optString("message", "error"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new IRestfulServiceProvider.AbstractBaseRequest.RequestErrorListener() {
            @Override
            public void onRequestError(int responseCode, byte[] data) {
                // On a network error the indicator is hidden and a one-button dialog explains that
                // the list could not be loaded.
                mParentActivity.getLoadingHide();
                DialogFragmentYes dialogFragmentYes = DialogFragmentYes.newInstance(getString(R.string.other_offtime_get_list_error_title),
                        getString(R.string.other_offtime_get_list_error_message),
                        getString(R.string.other_offtime_get_list_error_button)
                );
                dialogFragmentYes.setListener(new DialogFragmentYes.GuildListener() {
                    @Override
                    public void onYes() {
                        // Confirming the error dialog leaves this screen through the activity's
                        // fragment manager.
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
                dialogFragmentYes.show(getFragmentManager(), "dialog");
            }
        });

        mRestfulServiceProvider.execute(request, this);
    }

    /**
     * Ignores the passed Calendar: it creates a fresh one at the current time, zeroes hour,
     * minute, second and millisecond, and sets AM so the result is 00:00 today. Callers must store
     * the returned instance.
     */
    private Calendar setTimeToBegin(Calendar calendar) {
        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.AM_PM, Calendar.AM);
        return calendar;
    }

    /**
     * Applies a picked time: type 0 sets the start, 1 the end, and any other value only shows an
     * error toast. mTemporary, sitting at midnight, gets the hour and minute added, is copied into
     * the target, and is reset so the next pick again starts from midnight; e.g. 7 and 15 give
     * 07:15, an offset of 26,100,000.
     */
    public void onSetTimeOfFragment(int hourOfDay, int minute, int type) {
        if (type == 0) {
            mTemporary.add(Calendar.HOUR_OF_DAY, (hourOfDay));
            mTemporary.add(Calendar.MINUTE, (minute));
            mStart.setTimeInMillis(mTemporary.getTimeInMillis());
            mTemporary = setTimeToBegin(mTemporary);
            mOffTimeStarts.setText(getString(R.string.other_offtime_offstime) + mSimpleDateFormatTime.format(mStart.getTime()));
        } else if (type == 1) {
            mTemporary.add(Calendar.HOUR_OF_DAY, (hourOfDay));
            mTemporary.add(Calendar.MINUTE, (minute));
            mEnd.setTimeInMillis(mTemporary.getTimeInMillis());
            mTemporary = setTimeToBegin(mTemporary);
            mOffTimeEnd.setText(getString(R.string.other_offtime_offetime) + mSimpleDateFormatTime.format(mEnd.getTime()));
        } else {
            Toast.makeText(Application.getInstance(), "發生未知錯誤 請重試\n若多次出現此提示 請洽開發人員", Toast.LENGTH_SHORT).show();
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void beepSound() {
        // The player is built from the application context obtained through FacebookSdk and
        // releases itself once playback completes.
        MediaPlayer mediaPlayer = MediaPlayer.create(FacebookSdk.getApplicationContext(), R.raw.beep_06);
        mediaPlayer.setOnCompletionListener(MediaPlayer::release);
        mediaPlayer.start(); // no need to call prepare(); create() does that for you
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    {
        // Instance initializer: the listeners are built while the fragment is constructed, so they
        // exist before ClickMyListener attaches them in onCreateView.
        mMyListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.confirm_before:
                        // The update is sent only when checkConflict allows it; otherwise a dialog
                        // shows the device's sleep window, rebuilt as clock times by adding
                        // limit_Start and limit_End to mNow, and nothing is sent.
                        if (checkConflict()) {
                            updateSleepDevice(SLEEP_TIME_SETTING_CLICK);
                        } else {
                            Calendar sleepStart = Calendar.getInstance();
                            Calendar sleepEnd = Calendar.getInstance();
                            sleepStart.setTimeInMillis(limit_Start + mNow.getTimeInMillis());
                            sleepEnd.setTimeInMillis(limit_End + mNow.getTimeInMillis());
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.time_conflict_title))
                                    .setMessage(String.format(getString(R.string.time_conflict_show_sleep_time),
                                            mSimpleDateFormatTime.format(sleepStart.getTime()),
                                            mSimpleDateFormatTime.format(sleepEnd.getTime())))
                                    .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    }).show();
                        }

                        // The beep plays after either branch, whether or not the update was sent.
                        beepSound();
                        break;

                    case R.id.off_time_starts:
                        // The picker opens at the current start time, and its result goes through
                        // onSetTimeOfFragment with type 0; the end picker below does the same with
                        // type 1.
                        DialogFragmentTime dialogStart = DialogFragmentTime.newInstance(mStart.getTimeInMillis());
                        dialogStart.setListener(new DialogFragmentTime.GuildListener() {
                            @Override
                            public void onSetTime(int hourOfDay, int minute) {
                                onSetTimeOfFragment(hourOfDay, minute, 0);
                            }
                        });

                        dialogStart.show(getChildFragmentManager(), "DialogYesNoFragment");
                        break;

                    case R.id.off_time_end:
                        DialogFragmentTime dialogEnd = DialogFragmentTime.newInstance(mEnd.getTimeInMillis());
                        dialogEnd.setListener(new DialogFragmentTime.GuildListener() {
                            @Override
                            public void onSetTime(int hourOfDay, int minute) {
                                onSetTimeOfFragment(hourOfDay, minute, 1);
                            }
                        });

                        dialogEnd.show(getChildFragmentManager(), "DialogYesNoFragment");
                        break;

                    case R.id.work_day:
                        // The multi-choice dialog works on selectDay, and each toggle writes into
                        // it at once, so toggles persist even if the dialog is dismissed without
                        // confirming; standby_day and workDay are rebuilt only on confirm.
                        new AlertDialog.Builder(getContext())
                                .setTitle(getString(R.string.other_offtime_select_day))
                                .setMultiChoiceItems(week, selectDay, new DialogInterface.OnMultiChoiceClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                        selectDay[which] = isChecked;
                                    }
                                })
                                .setPositiveButton(getString(R.string.action_confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Each checked index appends a comma and its value, and
                                        // the leading comma is cut afterwards; checking indices 0,
                                        // 1 and 4 yields standby_day "1,2,5". With nothing
                                        // checked, both strings stay empty.
                                        workDay = "";
                                        standby_day = "";
                                        for (int i = 0; i < selectDay.length; i++) {
                                            if(selectDay[i]){
                                                workDay = workDay + ","+weekday[i];
                                                standby_day = standby_day + "," + (i+1);
                                            }
                                        }
                                        if(!workDay.equals("")){
                                            workDay = workDay.substring(1);
                                        }
                                        if(!standby_day.equals("")){
                                            standby_day = standby_day.substring(1);
                                        }
                                        // The label shows the numeric standby_day list.
                                        mWorkDay.setText(getString(R.string.work_day)+standby_day);
                                    }
                                })
                                .show();
                        break;
                }
            }
        };

        // Routes switch changes into the mode flags; only the off-time switch also enables or
        // disables the dependent controls.
        mMyCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean itemHasBeenChecked) {
                switch (view.getId()) {

                    case R.id.select_on_off:
                        mOffTimeNY = itemHasBeenChecked;
                        settingButtonOn(itemHasBeenChecked);
                        break;

                    case R.id.select_place_on_off:
                        mPlaceModeNY = itemHasBeenChecked;
                        break;

                    case R.id.select_saving_on_off:
                        mSavingModeNY = itemHasBeenChecked;
                        break;

                }
            }
        };

        // Loads the chosen row into all page fields; this is the only place mDeviceId is set.
        mMySelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int posId, long id) {
                // mOffTimeNY is set first so that UpUI's setChecked and the later settingButtonOn
                // use the row's value.
                mOffTimeNY = mAdapterSpinner.getOffTime(posId);

                long sstime = Long.parseLong((mAdapterSpinner.getOffStime(posId)));
                long setime = Long.parseLong((mAdapterSpinner.getOffEtime(posId)));
                mStart.setTimeInMillis(mNow.getTimeInMillis() + sstime);
                mEnd.setTimeInMillis(mNow.getTimeInMillis() + setime);

                limit_Start = Long.parseLong((mAdapterSpinner.getSleepStime(posId)));
                limit_End = Long.parseLong((mAdapterSpinner.getSleepEtime(posId)));
                limit_TimeNY = (mAdapterSpinner.getSleepTime(posId));

                mSelectSavingOnOff.setChecked(mAdapterSpinner.getSavingMode(posId));
                mSelectPlaceOnOff.setChecked(mAdapterSpinner.getPlaceMode(posId));
                // UpUI runs after mStart and mEnd are set so the labels show the new row's times.
                UpUI();
                settingButtonOn(mOffTimeNY);
                mDeviceId = mAdapterSpinner.getDeviceId(posId);
                mWorkDay.setText(getString(R.string.work_day) + mAdapterSpinner.getOffTimeWorkDayText(posId));
                // selectDay is replaced by the adapter's array, so the next day dialog opens with
                // this row's days.
                selectDay = mAdapterSpinner.getStandbyDaySelect(posId);
                standby_day = mAdapterSpinner.getOffTimeWorkDayText(posId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
    }
}
