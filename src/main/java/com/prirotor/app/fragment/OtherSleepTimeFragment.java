/*
 * Loads the user's devices from the server and lets the user view and edit one device's sleep
 * schedule, then posts it back. getmachine sends an encrypted devices_get request, and its
 * response fills an OtherDeviceSelectAdapter for the machine spinner; picking a device in that
 * spinner copies its sleep and off periods, saving mode, end song, max wind and days into the
 * fragment's fields. Times are kept as millisecond offsets from today's midnight (mNow), and
 * mStart and mEnd hold mNow plus those offsets. The confirm button runs checkConflict and, if it
 * passes, updateSleepDevice posts the edited values.
 */
package com.prirotor.app.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

public class OtherSleepTimeFragment extends BaseFragmentForOther {

    private String TAG = OtherSleepTimeFragment.class.getSimpleName();
    Switch mSelectOnOff, mSelectSavingOnOff;
    TextView mSleepTimeStarts, mSleepTimeEnd, mWorkDay, mBundleYes, endSongText, maxWindText;
    Spinner mSelectTheMachine, endSongSpinner, maxWindSpinner;
    OtherDeviceSelectAdapter mAdapterSpinner;
    String mDeviceId;
    /**
     * mSleepTimeNY mirrors the sleep on/off switch, mSavingModeNY mirrors the saving switch, and
     * machineNY is set true only when the device list came back non-empty.
     */
    boolean mSleepTimeNY, mSavingModeNY, machineNY;

    /**
     * Whether the device's off period is enabled; checkConflict tests for overlap only when both
     * this and mSleepTimeNY are true.
     */
    private boolean limit_TimeNY;

    /**
     * Off-period start and end as millisecond offsets from midnight, parsed from the adapter row
     * of the selected device.
     */
    private long limit_Start, limit_End;
    private IRestfulServiceProvider mRestfulServiceProvider;
    /**
     * These four Calendars are replaced in onCreateView by midnight of the current day. mNow stays
     * the reference point, and the other values are compared or sent as (time - mNow) offsets.
     * mTemporary is a scratch base for adding picked hours and minutes.
     */
    Calendar mNow = Calendar.getInstance();
    Calendar mStart = Calendar.getInstance();
    Calendar mEnd = Calendar.getInstance();
    Calendar mTemporary = Calendar.getInstance();
    /**
     * The pattern starts with a space and uses a full-width colon, so the result is appended
     * straight after the label strings, e.g. 22:30 becomes " 22：30".
     */
    SimpleDateFormat mSimpleDateFormatTime = new SimpleDateFormat(" HH：mm", Locale.TAIWAN);

    /**
     * sleep_day and workDay hold comma-separated 1-based day numbers such as "1,2,5". sleep_day is
     * sent to the server, and workDay is shown after the work-day label.
     */
    String sleep_day, workDay;
    /**
     * week supplies the labels for the day multi-choice dialog, in the same order as selectDay.
     */
    String[] week, weekday;
    /**
     * Preview player for the end song; it is released before a new one is created and in
     * onDestroy.
     */
    MediaPlayer mp_pre;

    /**
     * These values choose which Calendar onSetTimeOfFragment writes: 0 writes the start and 1
     * writes the end. updateSleepDevice adds the sleep-time fields only for 1.
     */
    private final int SLEEP_TIME_SETTING_SWITCH = 0, SLEEP_TIME_SETTING_CLICK = 1;
    /**
     * Seven day flags where index i stands for day number i + 1; by default the first five are on.
     * The array backs the day dialog directly, and selecting a device replaces it with that
     * device's array.
     */
    boolean[] selectDay = new boolean[]{true, true, true, true, true, false, false};
    /**
     * Max-wind labels: setMaxWindSelect matches the device value against them as text, and
     * updateSleepDevice sends the selected label as max_dac.
     */
    private String[] wind_speed;

    //AppTheme
    private final int textColor = (AppPreference.getAppThemeColorType() == 1)? R.color.colorPrimary
            : R.color.colorPinkPrimary;
    /**
     * Popup background drawable for the machine spinner.
     */
    private final int borderColor = (AppPreference.getAppThemeColorType() == 1)?
            R.drawable.shape_rect_bottom_theme_bg_white_s
            : R.drawable.shape_rect_bottom_theme_bg_white_s;

    @Override
    protected String onCreatePageTitle() {
        return getString(R.string.sleep_time);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView;
        // A display value above 300 uses the regular layout, e.g. 320, while 300 or less, e.g.
        // 240, uses the _240 layout. Both layouts must provide every view id looked up below.
        if (AppPreference.getDisplay() > 300) {
            mView = inflater.inflate(R.layout.fragment_other_sleep_time, null, false);
        } else {
            mView = inflater.inflate(R.layout.fragment_other_sleep_time_240, null, false);
        }

        // The string arrays are loaded before any listener or server response can index into them.
        week = getResources().getStringArray(R.array.week);
        weekday = getResources().getStringArray(R.array.select_week_day);
        wind_speed = getResources().getStringArray(R.array.wind_speed);
        mSelectTheMachine = mView.findViewById(R.id.select_the_machine);
        mSelectTheMachine.setPopupBackgroundDrawable(getResources().getDrawable(borderColor));
        mSelectOnOff = mView.findViewById(R.id.select_on_off);
        mSelectOnOff.setTextColor(getResources().getColor(textColor));
        mSelectSavingOnOff = mView.findViewById(R.id.select_saving_on_off);
        mSleepTimeStarts = mView.findViewById(R.id.sleep_time_starts);
        mSleepTimeEnd = mView.findViewById(R.id.sleep_time_end);
        mWorkDay = mView.findViewById(R.id.work_day);
        mBundleYes = mView.findViewById(R.id.confirm_before);
        endSongSpinner = mView.findViewById(R.id.end_song_spinner);
        maxWindSpinner = mView.findViewById(R.id.max_wind_speed);
        endSongText = mView.findViewById(R.id.end_song_text);
        maxWindText = mView.findViewById(R.id.max_wind_speed_text);

        // The Calendars are reset to today's midnight before getmachine runs, because its response
        // adds stored offsets to mNow.
        mRestfulServiceProvider = Application.getRestfulService();
        mNow = setTimeToBegin(mNow);
        mStart = setTimeToBegin(mStart);
        mEnd = setTimeToBegin(mEnd);
        mTemporary = setTimeToBegin(mTemporary);
        // Listeners are attached before the request so that the selection made when the response
        // arrives goes through mMySelectedListener.
        ClickMyListener();

        getmachine();
        // Only play the song preview when the user picks one, not on programmatic selection
        SpinnerInteractionListener listener = new SpinnerInteractionListener();
        endSongSpinner.setOnTouchListener(listener);
        endSongSpinner.setOnItemSelectedListener(listener);

        return mView;
    }

    /**
     * Both switches share one change listener, and the four text views share one click listener;
     * each listener dispatches on the view id.
     */
    void ClickMyListener() {
        mSelectTheMachine.setOnItemSelectedListener(mMySelectedListener);
        mSelectOnOff.setOnCheckedChangeListener(mMyCheckedChangeListener);
        mSelectSavingOnOff.setOnCheckedChangeListener(mMyCheckedChangeListener);
        mSleepTimeStarts.setOnClickListener(mMyListener);
        mSleepTimeEnd.setOnClickListener(mMyListener);
        mWorkDay.setOnClickListener(mMyListener);
        mBundleYes.setOnClickListener(mMyListener);
    }

    View.OnClickListener mMyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sleep_time_starts:
                    // The picker opens at the current start time. Its result is passed to
                    // onSetTimeOfFragment with type 0, which writes mStart.
                    DialogFragmentTime timeStart = DialogFragmentTime.newInstance(mStart.getTimeInMillis());
                    timeStart.setListener(new DialogFragmentTime.GuildListener() {
                        @Override
                        public void onSetTime(int hour, int minutes) {
                            onSetTimeOfFragment(hour, minutes, SLEEP_TIME_SETTING_SWITCH);
                        }
                    });
                    timeStart.show(getChildFragmentManager(), "DialogYesNoFragment");
                    break;
                case R.id.sleep_time_end:
                    // Same as the start picker, but type 1 makes onSetTimeOfFragment write mEnd.
                    DialogFragmentTime timeEnd = DialogFragmentTime.newInstance(mEnd.getTimeInMillis());
                    timeEnd.setListener(new DialogFragmentTime.GuildListener() {
                        @Override
                        public void onSetTime(int hour, int minutes) {
                            onSetTimeOfFragment(hour, minutes, SLEEP_TIME_SETTING_CLICK);
                        }
                    });
                    timeEnd.show(getChildFragmentManager(), "DialogYesNoFragment");
                    break;
                // Saving happens only when checkConflict passes. Otherwise the off period is shown
                // as clock times by adding its offsets to midnight, e.g. a limit_Start of
                // 79,200,000 ms shows as " 22：00".
                case R.id.confirm_before:
                    if (checkConflict())
                        updateSleepDevice(SLEEP_TIME_SETTING_CLICK);
                    else {
                        Calendar CSStart = Calendar.getInstance(), CEStart = Calendar.getInstance();
                        CSStart.setTimeInMillis(limit_Start + mNow.getTimeInMillis());
                        CEStart.setTimeInMillis(limit_End + mNow.getTimeInMillis());
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.time_conflict_title))
                                .setMessage(String.format(getString(R.string.time_conflict_show_off_time),
                                        mSimpleDateFormatTime.format(CSStart.getTime()), mSimpleDateFormatTime.format(CEStart.getTime())))
                                .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                    }
                    // The beep plays whether the save went ahead or the conflict dialog was shown.
                    beepSound();
                    break;
                // Each tick or untick writes into selectDay at once through the dialog's backing
                // array. Only the confirm button rebuilds the day strings and the label.
                case R.id.work_day:
                    new AlertDialog.Builder(getContext()).setTitle(getString(R.string.other_sleep_time_select_day))
                            .setMultiChoiceItems(week, selectDay, new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                    selectDay[which] = isChecked;
                                }
                            })
                            .setPositiveButton(getString(R.string.action_confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Days are joined with a leading comma, which is then cut off.
                                    // For example, flags {T,T,F,F,T,F,F} give ",1,2,5" and then
                                    // "1,2,5". If no day is ticked, both strings stay empty and
                                    // substring is skipped.
                                    workDay = "";
                                    sleep_day = "";
                                    for (int i = 0; i < selectDay.length; i++) {
                                        if (selectDay[i]) {
                                            workDay = workDay + "," + (i + 1);
                                            sleep_day = sleep_day + "," + (i + 1);
                                        }
                                    }
                                    if (!workDay.equals("")) {
                                        workDay = workDay.substring(1);
                                    }
                                    if (!sleep_day.equals("")) {
                                        sleep_day = sleep_day.substring(1);
                                    }
                                    mWorkDay.setText(getString(R.string.work_day) + workDay);
                                }
                            }).show();
                    break;
            }
        }
    };

    /**
     * The on/off switch records the sleep state and enables or greys the dependent controls. The
     * saving switch only records its state. Turning sleep off unchecks the saving switch, which
     * calls this listener again and clears mSavingModeNY.
     */
    CompoundButton.OnCheckedChangeListener mMyCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.select_on_off:
                    mSleepTimeNY = isChecked;
                    settingButtonOn(isChecked);
                    break;
                case R.id.select_saving_on_off:
                    mSavingModeNY = isChecked;
                    break;
            }
        }
    };

    /**
     * Copies the chosen device row into the fragment state. The time fields are parsed with
     * Long.parseLong, so a non-numeric value throws NumberFormatException.
     */
    AdapterView.OnItemSelectedListener mMySelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            mSleepTimeNY = mAdapterSpinner.getSleepTime(position);
            long mStartL = Long.parseLong(mAdapterSpinner.getSleepStime(position));
            long mEndL = Long.parseLong(mAdapterSpinner.getSleepEtime(position));
            limit_Start = Long.parseLong(mAdapterSpinner.getOffStime(position));
            limit_End = Long.parseLong(mAdapterSpinner.getOffEtime(position));
            limit_TimeNY = mAdapterSpinner.getOffTime(position);
            mStart.setTimeInMillis(mNow.getTimeInMillis() + mStartL);
            mEnd.setTimeInMillis(mNow.getTimeInMillis() + mEndL);
            // The saving switch is set before settingButtonOn, so that when sleep is off,
            // settingButtonOn then unchecks it.
            mSelectSavingOnOff.setChecked(mAdapterSpinner.getSavingMode(position));
            // UpUI sets the on/off switch, and that fires mMyCheckedChangeListener if the checked
            // state changes.
            UpUI();
            settingButtonOn(mSleepTimeNY);
            setMaxWindSelect(position);
            // mDeviceId is the id updateSleepDevice sends, so it follows the spinner selection.
            mDeviceId = mAdapterSpinner.getDeviceId(position);
            endSongSpinner.setSelection(mAdapterSpinner.getSleepTimeEndSong(position));
            mWorkDay.setText(getString(R.string.work_day) + mAdapterSpinner.getSleepWorkDayText(position));
            // The adapter's array becomes the new backing array for the day dialog.
            selectDay = mAdapterSpinner.getSleepDaySelect(position);
            sleep_day = mAdapterSpinner.getSleepWorkDayText(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    // Returns false when the sleep period overlaps the device's off period
    private boolean checkConflict() {
        // When either the sleep period or the off period is disabled, nothing can overlap, so the
        // check passes.
        if (!mSleepTimeNY || !limit_TimeNY)
            return true;
        else{
            // The sleep times are turned back into offsets from midnight so they can be compared
            // with limit_Start and limit_End.
            long mStartL = mStart.getTimeInMillis() - mNow.getTimeInMillis(), mEndL = mEnd.getTimeInMillis() - mNow.getTimeInMillis();
            // The off period does not cross midnight. Example with off 1:00–6:00
            // (3,600,000–21,600,000): sleep 22:00–23:00 lies wholly after the off end and passes.
            if (limit_End >= limit_Start) {
                if (mEndL >= mStartL) {
                    if (mEndL > limit_End && mStartL > limit_End)
                        return true;
                    else if (mEndL < limit_Start && mStartL < limit_Start)
                        return true;
                    else
                        return false;
                } else {
                    // The sleep period wraps past midnight, so it passes only if it ends before
                    // the off start and begins after the off end. Example with off 1:00–6:00:
                    // sleep 22:00–02:00 has mEndL 7,200,000, which is not below 3,600,000, so it
                    // fails.
                    if (mEndL < limit_Start && mStartL > limit_End)
                        return true;
                    else
                        return false;
                }
            } else {
                // The off period wraps midnight. Only a non-wrapping sleep period lying between
                // the off end and the off start passes; a wrapping sleep period falls through to
                // false.
                if (mEndL >= mStartL && mEndL < limit_Start && mStartL > limit_End) {
                    return true;
                }
            }
        }
        // Every case that is not returned as true above counts as a conflict.
        return false;
    }

    /**
     * When on, the sleep-dependent controls become clickable or enabled and take the theme color.
     * When off, they are greyed and locked, and the saving switch is also unchecked.
     */
    private void settingButtonOn(boolean isChecked) {
        if (isChecked) {
            mSelectSavingOnOff.setClickable(true);
            mSelectSavingOnOff.setTextColor(getResources().getColor(textColor));
            mSleepTimeEnd.setClickable(true);
            mSleepTimeEnd.setTextColor(getResources().getColor(textColor));
            mSleepTimeStarts.setClickable(true);
            mSleepTimeStarts.setTextColor(getResources().getColor(textColor));
            mWorkDay.setClickable(true);
            mWorkDay.setTextColor(getResources().getColor(textColor));
            endSongSpinner.setEnabled(true);
            endSongText.setTextColor(getResources().getColor(textColor));
            maxWindSpinner.setEnabled(true);
            maxWindText.setTextColor(getResources().getColor(textColor));
        } else {
            mSelectSavingOnOff.setClickable(false);
            mSelectSavingOnOff.setChecked(false);
            mSelectSavingOnOff.setTextColor(getResources().getColor(R.color.gray_light));
            mSleepTimeEnd.setClickable(false);
            mSleepTimeEnd.setTextColor(getResources().getColor(R.color.gray_light));
            mSleepTimeStarts.setClickable(false);
            mSleepTimeStarts.setTextColor(getResources().getColor(R.color.gray_light));
            mWorkDay.setClickable(false);
            mWorkDay.setTextColor(getResources().getColor(R.color.gray_light));
            endSongSpinner.setEnabled(false);
            endSongText.setTextColor(getResources().getColor(R.color.gray_light));
            maxWindSpinner.setEnabled(false);
            maxWindText.setTextColor(getResources().getColor(R.color.gray_light));
        }
    }

    /**
     * Shows the loading indicator, sends an encrypted devices_get request, and fills the device
     * spinner and every sleep control from the response.
     */
    private void getmachine() {
        mParentActivity.getLoadingShow();
        Map<String, String> queryParams = new HashMap<>();
        final String Api_URL = "http://203.0.113.10/api/";
        JSONObject args = new JSONObject();
        String lang;
        // Maps the language setting to the request code: 0 gives an empty string, 1 cn, 3 nl, 4
        // jp, and 2 or any other value gives en, because default falls into case 2.
        switch (AppPreference.getLanguageType()){
            case 0:
                lang = "";
                break;
            case 1:
                lang = "cn";
                break;
            default:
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
            args.put("api", "devices");
            args.put("formaction", "devices_get");
            args.put("type", AppPreference.getLoginType());
            args.put("email", AppPreference.getMail());
            args.put("phone", AppPreference.getPhone());
            args.put("country_code", AppPreference.getCountryCode());
            args.put("openid", AppPreference.getOpenId());
            args.put("lang", lang);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole JSON is encrypted and sent as the single form field data. A JSONException from
        // put is only printed, so the request is still sent.
        final String data = CryptUtils.encrypt(args.toString());
        queryParams.put("data", data);
        FormUrlEncodedJsonObjectRequest request = new FormUrlEncodedJsonObjectRequest(IRestfulServiceProvider.AbstractBaseRequest.RequestMethod.POST,
                Api_URL,
                queryParams,
                new IRestfulServiceProvider.AbstractBaseRequest.RequestResponseListener<JSONObject>() {
                    @Override
                    public void onRequestResponse(JSONObject responseJson) {
                        // The loading indicator is hidden first, on every response.
                        mParentActivity.getLoadingHide();
                        Log.d(TAG, "getDeviceData,response >> " + responseJson);
                        if (responseJson != null) {
                            String status = responseJson.optString("status");
                            if (status.equals("success")) {
                                String code = responseJson.optString("code");
                                if (code.equals("0000")) {
                                    // The data field is decrypted into a JSON array of device
                                    // rows, which mParentActivity then filters before use.
                                    String decrypt = CryptUtils.decrypt(responseJson.optString("data"));
                                    try {
                                        JSONArray dataArray = new JSONArray(decrypt);
                                        dataArray = mParentActivity.checkDetectedJSONArray(dataArray);
                                        if (dataArray.length() > 0) {
                                            Log.d(TAG, "dataArray >> " + dataArray);
                                            machineNY = true;
                                            mAdapterSpinner = new OtherDeviceSelectAdapter(getActivity(), dataArray);
                                            mSelectTheMachine.setAdapter(mAdapterSpinner);
                                            // Selects the row whose id matches the parent
                                            // activity's current device. The lines below fill the
                                            // same fields that mMySelectedListener fills for that
                                            // row.
                                            int pos = mAdapterSpinner.getDevicePos(String.valueOf(mParentActivity.getDeviceID()));
                                            mSelectTheMachine.setSelection(pos);
                                            mSelectSavingOnOff.setChecked(mAdapterSpinner.getSavingMode(pos));
                                            mSelectOnOff.setChecked(mAdapterSpinner.getSleepTime(pos));
                                            settingButtonOn(mAdapterSpinner.getSleepTime(pos));
                                            long mStartL = Long.parseLong(mAdapterSpinner.getSleepStime(pos));
                                            long mEndL = Long.parseLong(mAdapterSpinner.getSleepEtime(pos));
                                            limit_Start = Long.parseLong(mAdapterSpinner.getOffStime(pos));
                                            limit_End = Long.parseLong(mAdapterSpinner.getOffEtime(pos));
                                            limit_TimeNY = mAdapterSpinner.getOffTime(pos);
                                            mStart.setTimeInMillis(mNow.getTimeInMillis() + mStartL);
                                            mEnd.setTimeInMillis(mNow.getTimeInMillis() + mEndL);
                                            mSleepTimeStarts.setText(getString(R.string.other_sleep_sleepstime)
                                                    + mSimpleDateFormatTime.format(mStart.getTime()));
                                            mSleepTimeEnd.setText(getString(R.string.other_sleep_sleepetime)
                                                    + mSimpleDateFormatTime.format(mEnd.getTime()));
                                            endSongSpinner.setSelection(mAdapterSpinner.getSleepTimeEndSong(pos));
                                            setMaxWindSelect(pos);
                                            mWorkDay.setText(getString(R.string.work_day)
                                                    + mAdapterSpinner.getSleepWorkDayText(pos));
                                            selectDay = mAdapterSpinner.getSleepDaySelect(pos);
                                            sleep_day = mAdapterSpinner.getSleepWorkDayText(pos);
                                        } else {
                                            // With an empty list no adapter is created and the
                                            // controls keep their defaults.
                                            machineNY = false;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else if (code.equals("0001")) {
                                    Toast.makeText(Application.getInstance(), responseJson.optString("message", "error"), Toast.LENGTH_SHORT).show();
                                }
                            } else
                                Toast.makeText(Application.getInstance(), responseJson.optString("message", "error"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new IRestfulServiceProvider.AbstractBaseRequest.RequestErrorListener() {
            // When the request fails, a dialog is shown whose button pops this fragment off the
            // back stack.
            @Override
            public void onRequestError(int errorCode, byte[] errorBody) {
                mParentActivity.getLoadingHide();
                DialogFragmentYes df = DialogFragmentYes.newInstance("伺服器連接失敗",
                        "抱歉更改睡眠時間需要與網路連線", "返回上一頁");
                df.setListener(new DialogFragmentYes.GuildListener() {
                    @Override
                    public void onYes() {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
                df.show(getFragmentManager(), "dialog");
            }
        });
        mRestfulServiceProvider.execute(request, this);
    }

    /**
     * Turns the device's max wind value into text and selects the label equal to it, e.g. a value
     * of 3 selects the label "3" if one exists. If no label matches, the selection stays as it
     * was.
     */
    private void setMaxWindSelect(int pos) {
        String maxWindText = mAdapterSpinner.getMaxWind(pos) + "";
        wind_speed = getResources().getStringArray(R.array.wind_speed);
        for (int i = 0; i < wind_speed.length; i++) {
            if (maxWindText.equals(wind_speed[i])) {
                maxWindSpinner.setSelection(i);
            }
        }
    }

    /**
     * Returns a new Calendar at 00:00:00.000 of the current day, since HOUR 0 with AM_PM set to AM
     * is midnight. Callers must use the returned Calendar.
     */
    private Calendar setTimeToBegin(Calendar calendar) {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.HOUR, 0);
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);
        mCalendar.set(Calendar.AM_PM, Calendar.AM);

        return mCalendar;
    }

    /**
     * Adds the picked hour and minutes to mTemporary, which is at midnight, then copies the result
     * into mStart for type 0 or into mEnd for type 1. mTemporary is then reset to midnight for the
     * next pick. For example, 22 and 30 give midnight + 81,000,000 ms. Any other type shows a
     * toast.
     */
    public void onSetTimeOfFragment(int hour, int minutes, int Type) {
        if (Type == SLEEP_TIME_SETTING_SWITCH) {
            mTemporary.add(Calendar.HOUR_OF_DAY, hour);
            mTemporary.add(Calendar.MINUTE, minutes);
            mStart.setTimeInMillis(mTemporary.getTimeInMillis());
            mTemporary = setTimeToBegin(mTemporary);
            mSleepTimeStarts.setText(getString(R.string.other_sleep_sleepstime) + mSimpleDateFormatTime.format(mStart.getTime()));
        } else if (Type == SLEEP_TIME_SETTING_CLICK) {
            mTemporary.add(Calendar.HOUR_OF_DAY, hour);
            mTemporary.add(Calendar.MINUTE, minutes);
            mEnd.setTimeInMillis(mTemporary.getTimeInMillis());
            mTemporary = setTimeToBegin(mTemporary);
            mSleepTimeEnd.setText(getString(R.string.other_sleep_sleepetime) + mSimpleDateFormatTime.format(mEnd.getTime()));
        } else {
            Toast.makeText(Application.getInstance(), "發生未知錯誤 請重試\n若多次出現此提示 請洽開發人員", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Refreshes the on/off switch and both time labels from mSleepTimeNY, mStart and mEnd.
     */
    public void UpUI() {
        mSelectOnOff.setChecked(mSleepTimeNY);
        mSleepTimeStarts.setText(getString(R.string.other_sleep_sleepstime)
                + mSimpleDateFormatTime.format(mStart.getTime()));
        mSleepTimeEnd.setText(getString(R.string.other_sleep_sleepetime)
                + mSimpleDateFormatTime.format(mEnd.getTime()));
    }

    /**
     * Sends a devices_update request built from the current state: sun is the saving mode, p is
     * the end-song position, max_dac is the selected wind label and sleep_day is the day list. The
     * confirm path passes type 1, so the sleep flag and the start and end offsets are also sent,
     * e.g. 22:00 is sent as "79200000".
     */
    private void updateSleepDevice(int FROMFLAG) {
        Log.d(TAG, "updateDevice in");
        Map<String, String> queryParams = new HashMap<>();
        final String Api_URL = "http://203.0.113.10/api/";
        JSONObject args = new JSONObject();

        String lang;
        switch (AppPreference.getLanguageType()){
            case 0:
                lang = "";
                break;
            case 1:
                lang = "cn";
                break;
            default:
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
            args.put("api", "devices");
            args.put("formaction", "devices_update");
            args.put("type", AppPreference.getLoginType());
            args.put("email", AppPreference.getMail());
            args.put("phone", AppPreference.getPhone());
            args.put("country_code", AppPreference.getCountryCode());
            args.put("openid", AppPreference.getOpenId());
            args.put("device_id", mDeviceId);
            args.put("sun", (mSavingModeNY) ? "1" : "0");
            args.put("permission", "0");
            args.put("p", String.valueOf(endSongSpinner.getSelectedItemPosition()));
            // The max-wind spinner position indexes wind_speed, so both must come from the same
            // string array.
            args.put("max_dac", wind_speed[maxWindSpinner.getSelectedItemPosition()]);
            args.put("sleep_day", sleep_day);
            args.put("lang", lang);

            if (FROMFLAG != SLEEP_TIME_SETTING_SWITCH) {
                if (FROMFLAG == SLEEP_TIME_SETTING_CLICK) {
                    args.put("sleep_time", String.valueOf((mSleepTimeNY) ? 1 : 0));
                    args.put("sleep_stime", String.valueOf((mStart.getTimeInMillis() - mNow.getTimeInMillis())));
                    args.put("sleep_etime", String.valueOf((mEnd.getTimeInMillis() - mNow.getTimeInMillis())));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String data = CryptUtils.encrypt(args.toString());
        queryParams.put("data", data);

        FormUrlEncodedJsonObjectRequest request = new FormUrlEncodedJsonObjectRequest(IRestfulServiceProvider.AbstractBaseRequest.RequestMethod.POST,
                Api_URL,
                queryParams,
                new IRestfulServiceProvider.AbstractBaseRequest.RequestResponseListener<JSONObject>() {
                    @Override
                    public void onRequestResponse(JSONObject responseJson) {
                        // Code 0000 shows the server message and leaves the screen by popping the
                        // back stack; code 0001 or a non-success status shows the message and
                        // stays.
                        if (responseJson != null) {
                            String status = responseJson.optString("status");
                            if (status.equals("success")) {
                                String code = responseJson.optString("code");
                                if (code.equals("0000")) {
                                    //0000 success
                                    Toast.makeText(Application.getInstance(), responseJson.optString("message", "success"), Toast.LENGTH_SHORT).show();
                                    getFragmentManager().popBackStack();
                                } else if (code.equals("0001")) {
                                    //0001 failure
                                    Toast.makeText(Application.getInstance(), responseJson.optString("message", "error"), Toast.LENGTH_SHORT).show();
                                }
                            } else
                                Toast.makeText(Application.getInstance(), responseJson.optString("message", "error"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new IRestfulServiceProvider.AbstractBaseRequest.RequestErrorListener() {
            @Override
            public void onRequestError(int errorCode, byte[] errorBody) {
            }
        });
        mRestfulServiceProvider.execute(request, this);
    }


    /**
     * A touch sets userSelect, and the next item selection consumes the flag and plays a preview.
     * A setSelection made in code without a touch plays nothing. onTouch returns false so the
     * spinner still handles the touch itself.
     */
    public class SpinnerInteractionListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {
        boolean userSelect = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            userSelect = true;
            return false;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            if (userSelect) {
                playMusic();
                userSelect = false;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Stops and releases any earlier preview, then creates and starts a player for end-song
     * positions 1 to 8. For position 0 or any other value, nothing plays.
     */
    private void playMusic() {
        if (mp_pre != null) {
            if (mp_pre.isPlaying()) {
                mp_pre.pause();
                mp_pre.seekTo(0);
            }
            mp_pre.release();
            mp_pre = null;
        }

        switch (endSongSpinner.getSelectedItemPosition()) {
            case 1:
                mp_pre = MediaPlayer.create(getActivity(), R.raw.chopin_funeral_march);
                mp_pre.start();
                break;
            case 2:
                mp_pre = MediaPlayer.create(getActivity(), R.raw.dancing_naked);
                mp_pre.start();
                break;
            case 3:
                mp_pre = MediaPlayer.create(getActivity(), R.raw.every_eye_will_see_him);
                mp_pre.start();
                break;
            case 4:
                mp_pre = MediaPlayer.create(getActivity(), R.raw.jay_jay);
                mp_pre.start();
                break;
            case 5:
                mp_pre = MediaPlayer.create(getActivity(), R.raw.la_fedele_creatura_di_orione);
                mp_pre.start();
                break;
            case 6:
                mp_pre = MediaPlayer.create(getActivity(), R.raw.life);
                mp_pre.start();
                break;
            case 7:
                mp_pre = MediaPlayer.create(getActivity(), R.raw.mozart_k_448);
                mp_pre.start();
                break;
            case 8:
                mp_pre = MediaPlayer.create(getActivity(), R.raw.sleeping_sheep);
                mp_pre.start();
                break;
        }
    }

    /**
     * Releases the preview player so it does not outlive the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mp_pre != null) {
            if (mp_pre.isPlaying()) {
                mp_pre.pause();
                mp_pre.seekTo(0);
            }
            mp_pre.release();
            mp_pre = null;
        }
    }

    /**
     * A new player on the application context is created for each beep and releases itself on
     * completion, so no field keeps it.
     */
    private void beepSound(){
        MediaPlayer beep = MediaPlayer.create(FacebookSdk.getApplicationContext(), R.raw.beep_06);
        beep.setOnCompletionListener(MediaPlayer::release);
        beep.start();
    }
}
