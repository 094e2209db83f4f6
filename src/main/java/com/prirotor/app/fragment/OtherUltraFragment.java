/*
 * Lets the user pick one of their devices, choose one of four ultra-clean modes and a two-state
 * turbo flag for it, and send the choice to the server. When the view is created, the listeners
 * are wired and then getmachine posts an encrypted devices_get request. On a success reply with
 * code "0000", the decrypted device list fills the spinner, and the stored mode and turbo of the
 * preselected device are shown. Spinner picks, touched radio buttons and turbo taps write the
 * shared fields mDeviceId, GisUltra and GisTurbo. The confirm button posts those three fields in
 * an encrypted devices_update request and plays a beep.
 */
package com.prirotor.app.fragment;

import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.facebook.FacebookSdk;
import com.prirotor.app.AppPreference;
import com.prirotor.app.Application;
import com.prirotor.app.R;
import com.prirotor.app.adapter.OtherDeviceSelectAdapter;
import com.prirotor.app.dependencies.IRestfulServiceProvider;
import com.prirotor.app.dependencies.restfulserviceprovider.FormUrlEncodedJsonObjectRequest;
import com.prirotor.app.fragment.dialog.DialogFragmentYes;
import com.prirotor.app.utilities.CryptUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherUltraFragment extends BaseFragmentForOther implements RadioButton.OnCheckedChangeListener{

    private final String TAG = "OtherUltra";
    TextView mBundleYes;
    Spinner mSelectTheMachine;
    TextView mTurbo0;
    TextView mTurbo1;

    /**
     * The theme type is read once, when the fragment is constructed. Type 1 uses the first
     * resource of each pair, and any other type uses the "_s" variant. The plain l/r drawables
     * mark an unselected turbo toggle, and the "_c" drawables mark the selected one.
     */
    final int drawable_unit_setting_l = (AppPreference.getAppThemeColorType() ==1)? R.drawable.drawable_unit_setting_l : R.drawable.drawable_unit_setting_l_s;
    final int drawable_unit_setting_r = (AppPreference.getAppThemeColorType() ==1)? R.drawable.drawable_unit_setting_r : R.drawable.drawable_unit_setting_r_s;
    final int text_choose_color = (AppPreference.getAppThemeColorType() ==1)? R.color.colorPrimary : R.color.colorPinkPrimary;
    final int drawable_unit_setting_l_c = (AppPreference.getAppThemeColorType() ==1)? R.drawable.drawable_unit_setting_l_c : R.drawable.drawable_unit_setting_l_c_s;
    final int drawable_unit_setting_r_c = (AppPreference.getAppThemeColorType() ==1)? R.drawable.drawable_unit_setting_r_c : R.drawable.drawable_unit_setting_r_c_s;
    OtherDeviceSelectAdapter mAdapterSpinner;

    private RadioButton model1Button;
    private RadioButton model2Button;
    private RadioButton model3Button;
    private RadioButton model4Button;

    final int borderColor = (AppPreference.getAppThemeColorType() ==1)? R.drawable.shape_rect_bottom_theme_bg_white_s : R.drawable.shape_rect_bottom_theme_bg_white_s;
    /**
     * Text colour of the four mode radio buttons. It follows the same theme rule as the fields
     * above.
     */
    final int radioTextColor = (AppPreference.getAppThemeColorType() ==1)? R.color.colorPrimary : R.color.colorPinkPrimary;
    private IRestfulServiceProvider mRestfulServiceProvider;
    /**
     * Id of the device chosen in the spinner. It is sent as device_id on confirm and stays null
     * until a device list has loaded.
     */
    private String mDeviceId;
    /**
     * Mode code sent as room_area: "0" to "3" for ultra_mode1 to ultra_mode4.
     */
    private String GisUltra;
    /**
     * Turbo code sent on confirm: "0" or "1", as last passed to setTurbo.
     */
    private String GisTurbo;

    @Override
    protected String onCreatePageTitle() {
        return getString(R.string.other_ultra_title);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Integer layout;
        // Display values under 560 get the compact _450 layout. Both layouts must provide every
        // view id looked up below.
        if(AppPreference.getDisplay()<560){
            layout = R.layout.fragment_ultra_450;
        }else{
            layout = R.layout.fragment_ultra;
        }
        View view = inflater.inflate(layout,
                null,false);
        mBundleYes = view.findViewById(R.id.confirm_before);
        mSelectTheMachine = view.findViewById(R.id.select_the_machine);
        mSelectTheMachine.setPopupBackgroundDrawable(getResources().getDrawable(borderColor));
        mTurbo0 = view.findViewById(R.id.turbo_0);
        mTurbo1 = view.findViewById(R.id.turbo_1);
        model1Button = view.findViewById(R.id.ultra_mode1);
        model2Button = view.findViewById(R.id.ultra_mode2);
        model3Button = view.findViewById(R.id.ultra_mode3);
        model4Button = view.findViewById(R.id.ultra_mode4);
        model1Button.setTextColor(ContextCompat.getColor(requireContext(), radioTextColor));
        model2Button.setTextColor(ContextCompat.getColor(requireContext(), radioTextColor));
        model3Button.setTextColor(ContextCompat.getColor(requireContext(), radioTextColor));
        model4Button.setTextColor(ContextCompat.getColor(requireContext(), radioTextColor));
        // This must be assigned before getmachine runs on the last lines of this method, because
        // getmachine executes its request through it.
        mRestfulServiceProvider = Application.getRestfulService();
        mSelectTheMachine.setOnItemSelectedListener(mMySelectedListener);
        // One shared instance, so its userSelect flag covers all four buttons. A touch on any
        // button sets the flag before that button's check change arrives.
        RadioClickListener radioClickListener = new RadioClickListener();

        model1Button.setOnTouchListener(radioClickListener);
        model2Button.setOnTouchListener(radioClickListener);
        model3Button.setOnTouchListener(radioClickListener);
        model4Button.setOnTouchListener(radioClickListener);
        model1Button.setOnCheckedChangeListener(radioClickListener);
        model2Button.setOnCheckedChangeListener(radioClickListener);
        model3Button.setOnCheckedChangeListener(radioClickListener);
        model4Button.setOnCheckedChangeListener(radioClickListener);
        ClickMyListener();
        // Starts loading the device list as soon as the views and listeners exist, so its reply
        // can fill the spinner and the mode and turbo controls.
        getmachine();
        return view;
    }

    void ClickMyListener(){
        mTurbo0.setOnClickListener(mMyListener);
        mTurbo1.setOnClickListener(mMyListener);
        mBundleYes.setOnClickListener(mMyListener);
    }
    /**
     * Turbo taps only change GisTurbo and the toggle visuals on the device. Nothing reaches the
     * server until confirm_before is tapped.
     */
    View.OnClickListener mMyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.turbo_0:
                    setTurbo("0");
                    break;
                case R.id.turbo_1:
                    setTurbo("1");
                    break;
                case R.id.confirm_before:
                    // Sends whatever GisUltra and GisTurbo hold at this moment. The beep does not
                    // depend on the reply, whose listeners are empty.
                    sendingUltraToServer(GisUltra, GisTurbo);
                    beepSound();
                    break;
            }
        }
    };
    /**
     * Creates a new MediaPlayer on each call and releases it from its own completion callback, so
     * repeated taps do not reuse a player. It uses the SDK's application context rather than the
     * fragment's.
     */
    private void beepSound() {
        MediaPlayer mediaPlayer = MediaPlayer.create(FacebookSdk.getApplicationContext(), R.raw.beep_06);
        mediaPlayer.setOnCompletionListener(MediaPlayer::release);
        mediaPlayer.start();
    }
    /**
     * Stores the value, resets both toggles to the unselected drawable and theme text colour, then
     * highlights only the matching one. For example, setTurbo("1") leaves mTurbo0 with the plain
     * left drawable, and mTurbo1 gets the "_c" right drawable with white text. A value other than
     * "0" or "1" is still stored, but both toggles stay unselected.
     */
    private void setTurbo(String turbo) {
        GisTurbo = turbo;
        // View.setBackground exists only from API 16 (Jelly Bean). Older devices take the
        // setBackgroundDrawable branch, and both branches must stay in step.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mTurbo0.setBackgroundDrawable(getResources().getDrawable(drawable_unit_setting_l));
            mTurbo0.setTextColor(getResources().getColor(text_choose_color));
            mTurbo1.setBackgroundDrawable(getResources().getDrawable(drawable_unit_setting_r));
            mTurbo1.setTextColor(getResources().getColor(text_choose_color));
            switch (turbo) {
                case "0":
                    mTurbo0.setBackgroundDrawable(getResources().getDrawable(drawable_unit_setting_l_c));
                    mTurbo0.setTextColor(getResources().getColor(R.color.white));

                    break;
                case "1":
                    mTurbo1.setBackgroundDrawable(getResources().getDrawable(drawable_unit_setting_r_c));
                    mTurbo1.setTextColor(getResources().getColor(R.color.white));
                    break;

            }

        } else {
            mTurbo0.setBackground(getResources().getDrawable(drawable_unit_setting_l));
            mTurbo0.setTextColor(getResources().getColor(text_choose_color));
            mTurbo1.setBackground(getResources().getDrawable(drawable_unit_setting_r));
            mTurbo1.setTextColor(getResources().getColor(text_choose_color));
            switch (turbo) {
                case "0":
                    mTurbo0.setBackground(getResources().getDrawable(drawable_unit_setting_l_c));
                    mTurbo0.setTextColor(getResources().getColor(R.color.white));

                    break;
                case "1":
                    mTurbo1.setBackground(getResources().getDrawable(drawable_unit_setting_r_c));
                    mTurbo1.setTextColor(getResources().getColor(R.color.white));
                    break;

            }
        }
    }
    /**
     * Builds the devices_update payload from the login fields in AppPreference plus the chosen
     * device, mode and turbo. The JSON is encrypted with CryptUtils and posted as the single form
     * field "data". If mDeviceId, room_area or turbo is still null, JSONObject.put with a null
     * value leaves that key out of the payload.
     */
    private void sendingUltraToServer(String room_area, String turbo) {
        Map<String, String> param = new HashMap<>();
        JSONObject mDataObject = new JSONObject();

        String lang = "en";
        // Language type 0 sends an empty string, 1 to 4 send "cn", "en", "nl" and "jp", and any
        // other value keeps the default "en". getmachine repeats this same mapping.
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
            mDataObject.put("api", "devices");
            mDataObject.put("formaction", "devices_update");
            mDataObject.put("type", AppPreference.getLoginType());
            mDataObject.put("email", AppPreference.getMail());
            mDataObject.put("phone", AppPreference.getPhone());
            mDataObject.put("country_code", AppPreference.getCountryCode());
            mDataObject.put("openid", AppPreference.getOpenId());
            mDataObject.put("device_id", mDeviceId);
            mDataObject.put("room_area", room_area);
            mDataObject.put("turbo", turbo);
            mDataObject.put("lang", lang);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        param.put("data", CryptUtils.encrypt(mDataObject.toString()));

        // The response and error listeners do nothing, so a failed update is not shown to the
        // user.
        FormUrlEncodedJsonObjectRequest postDeviceIDRequest = new FormUrlEncodedJsonObjectRequest(IRestfulServiceProvider.AbstractBaseRequest.RequestMethod.POST, "http://203.0.113.10/api/", param, new IRestfulServiceProvider.AbstractBaseRequest.RequestResponseListener<JSONObject>() {
            @Override
            public void onRequestResponse(JSONObject response) {}}, new IRestfulServiceProvider.AbstractBaseRequest.RequestErrorListener() {
            @Override
            public void onRequestError(int statusCode, byte[] response) {

            }
        });
        mRestfulServiceProvider.execute(postDeviceIDRequest, this);
    }

    /**
     * Runs when the user, or a setSelection call, picks a spinner row. It loads that device's
     * saved mode and turbo into the controls and into the fields that confirm sends.
     */
    AdapterView.OnItemSelectedListener mMySelectedListener =
            new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    // This line depends on mAdapterSpinner, which is set only once getmachine has
                    // received a non-empty list.
                    mDeviceId = mAdapterSpinner.getDeviceId(position);

                    // the mode shown is the one saved, unless the user picks another
                    switch (mAdapterSpinner.getClearMode(position)) {
                        // GisUltra is assigned directly in each case because setChecked alone
                        // changes it only after a button has been touched.
                        case "0":
                            model1Button.setChecked(true);
                            GisUltra = "0";
                            break;
                        case "2":
                            model3Button.setChecked(true);
                            GisUltra = "2";
                            break;
                        case "3":
                            model4Button.setChecked(true);
                            GisUltra = "3";
                            break;
                        // "1", and any value not listed, selects ultra_mode2 and mode "1".
                        default:
                            model2Button.setChecked(true);
                            GisUltra = "1";
                            break;
                    }
                    // Only "0" turns turbo off. Any other value, including an empty or unknown
                    // one, calls setTurbo("1").
                    switch (mAdapterSpinner.getTurbo((position))) {
                        case "0":
                            setTurbo(("0"));
                            break;
                        default:
                            setTurbo(("1"));
                            break;
                    }

                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            };

    /**
     * Shows the parent's loading indicator and posts an encrypted devices_get request for the
     * logged-in account. The reply, or an error, hides the indicator again. A non-empty device
     * list goes into the spinner, and the device whose id matches the parent activity's device id
     * is preselected.
     */
    private void getmachine() {
        mParentActivity.getLoadingShow();
        Map<String, String> param = new HashMap<>();
        JSONObject mDataObject = new JSONObject();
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
            mDataObject.put("api", "devices");
            mDataObject.put("formaction", "devices_get");
            mDataObject.put("type", AppPreference.getLoginType());
            mDataObject.put("email", AppPreference.getMail());
            mDataObject.put("phone", AppPreference.getPhone());
            mDataObject.put("country_code", AppPreference.getCountryCode());
            mDataObject.put("openid", AppPreference.getOpenId());
            mDataObject.put("lang", lang);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        param.put("data", CryptUtils.encrypt(mDataObject.toString()));

        FormUrlEncodedJsonObjectRequest postDeviceIDRequest = new FormUrlEncodedJsonObjectRequest(IRestfulServiceProvider.AbstractBaseRequest.RequestMethod.POST, "http://203.0.113.10/api/", param, new IRestfulServiceProvider.AbstractBaseRequest.RequestResponseListener<JSONObject>() {
            @Override
            public void onRequestResponse(JSONObject response) {
                // The indicator is hidden first, so it clears whichever branch follows. A null
                // response leaves the screen unchanged.
                mParentActivity.getLoadingHide();
                if (response != null) {
                    // optString returns "" for a missing key, so these equals and switch checks
                    // never see null. Code "0000" parses the list, "0001" shows the message, and
                    // any other code does nothing.
                    if (response.optString("status").equals("success")) {
                        switch (response.optString("code")) {
                            case "0000":
                                JSONArray mDataArray;
                                // The device list arrives encrypted in "data" and is decrypted
                                // before parsing.
                                String json_data = CryptUtils.decrypt(response.optString("data"));
                                try {
                                    // The parsed array goes through the parent activity's
                                    // checkDetectedJSONArray before it is used.
                                    mDataArray = mParentActivity.checkDetectedJSONArray(new JSONArray(json_data));
                                    // An empty list leaves the spinner without an adapter, so
                                    // mAdapterSpinner stays null and mDeviceId stays unset.
                                    if (mDataArray.length() > 0) {
                                        mAdapterSpinner = new OtherDeviceSelectAdapter(getActivity(), mDataArray);
                                        mSelectTheMachine.setAdapter(mAdapterSpinner);

                                        // The parent's device id is turned into a string for the
                                        // lookup, and the result becomes both the spinner
                                        // selection and mDeviceId.
                                        int position = mAdapterSpinner.getDevicePos(String.valueOf(mParentActivity.getDeviceID()));
                                        mSelectTheMachine.setSelection(position);
                                        mDeviceId = mAdapterSpinner.getDeviceId(position);

                                        // Only the radio button is checked here. GisUltra is not
                                        // written in this block, and while no button has been
                                        // touched the shared RadioClickListener ignores this
                                        // change.
                                        switch (mAdapterSpinner.getClearMode(position)) {
                                            case "0":
                                                model1Button.setChecked(true);
                                                break;
                                            case "2":
                                                model3Button.setChecked(true);
                                                break;
                                            case "3":
                                                model4Button.setChecked(true);
                                                break;
                                            default:
                                                model2Button.setChecked(true);
                                                break;
                                        }


                                        Log.d("getTurbo:>>>>>>", mAdapterSpinner.getTurbo(position) + "");

                                        // Same visual reset and highlight as setTurbo, but
                                        // GisTurbo is not stored. A turbo value other than "0" or
                                        // "1" leaves both toggles unselected here.
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                            mTurbo0.setBackgroundDrawable(getResources().getDrawable(drawable_unit_setting_l));
                                            mTurbo0.setTextColor(getResources().getColor(text_choose_color));
                                            mTurbo1.setBackgroundDrawable(getResources().getDrawable(drawable_unit_setting_r));
                                            mTurbo1.setTextColor(getResources().getColor(text_choose_color));
                                            switch (mAdapterSpinner.getTurbo(position)) {
                                                case "0":
                                                    mTurbo0.setBackgroundDrawable(getResources().getDrawable(drawable_unit_setting_l_c));
                                                    mTurbo0.setTextColor(getResources().getColor(R.color.white));

                                                    break;
                                                case "1":
                                                    mTurbo1.setBackgroundDrawable(getResources().getDrawable(drawable_unit_setting_r_c));
                                                    mTurbo1.setTextColor(getResources().getColor(R.color.white));
                                                    break;

                                            }

                                        } else {
                                            mTurbo0.setBackground(getResources().getDrawable(drawable_unit_setting_l));
                                            mTurbo0.setTextColor(getResources().getColor(text_choose_color));
                                            mTurbo1.setBackground(getResources().getDrawable(drawable_unit_setting_r));
                                            mTurbo1.setTextColor(getResources().getColor(text_choose_color));
                                            switch (mAdapterSpinner.getTurbo(position)) {
                                                case "0":
                                                    mTurbo0.setBackground(getResources().getDrawable(drawable_unit_setting_l_c));
                                                    mTurbo0.setTextColor(getResources().getColor(R.color.white));

                                                    break;
                                                case "1":
                                                    mTurbo1.setBackground(getResources().getDrawable(drawable_unit_setting_r_c));
                                                    mTurbo1.setTextColor(getResources().getColor(R.color.white));
                                                    break;

                                            }
                                        }
                                    }
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                                break;
                            case "0001":
                                // Shows the server's message, or "error" when the reply has none.
                                Toast.makeText(Application.getInstance(), response.optString("message", "error"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Any status other than "success" shows the server's message, or "error"
                        // when the reply has none.
                        Toast.makeText(Application.getInstance(), response.optString("message", "error"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new IRestfulServiceProvider.AbstractBaseRequest.RequestErrorListener() {
            // On a transport error the loading indicator is hidden, and a one-button dialog offers
            // to leave the screen.
            @Override
            public void onRequestError(int statusCode, byte[] response) {
                mParentActivity.getLoadingHide();
                DialogFragmentYes dialog = DialogFragmentYes.newInstance("伺服器連接失敗", "抱歉更改超潔淨模式需要與網路連線", "返回上一頁");
                dialog.setListener(new DialogFragmentYes.GuildListener() {
                    @Override
                    public void onYes() {
                        // Pops this fragment's back stack entry, returning to the previous screen.
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
                dialog.show(getFragmentManager(), "dialog");
            }
        });
        mRestfulServiceProvider.execute(postDeviceIDRequest, this);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case R.id.ultra_mode2:
                if (b) GisUltra = "1";
                break;
            case R.id.ultra_mode3:
                if (b) GisUltra = "2";
                break;
            case R.id.ultra_mode4:
                if (b) GisUltra = "3";
                break;
            default:
                if (b) GisUltra = "0";
                break;
        }
    }

    /**
     * Keeps touch-driven check changes apart from programmatic ones until the first touch.
     * userSelect starts false, so setChecked calls made during loading do not touch GisUltra. Once
     * any of the four buttons has been touched, the flag stays true, and every later change to
     * checked writes the code. For example, touching ultra_mode3 checks it and sets GisUltra to
     * "2". Only the button becoming checked writes a value, so the button being unchecked cannot
     * overwrite it.
     */
    public class RadioClickListener implements RadioButton.OnCheckedChangeListener, View.OnTouchListener {
        boolean userSelect = false;

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            switch (compoundButton.getId()) {
                case R.id.ultra_mode1:
                    if (userSelect) if (b) GisUltra = "0";
                    break;
                case R.id.ultra_mode2:
                    if (userSelect) if (b) GisUltra = "1";
                    break;
                case R.id.ultra_mode3:
                    if (userSelect) if (b) GisUltra = "2";
                    break;
                case R.id.ultra_mode4:
                    if (userSelect) if (b) GisUltra = "3";
                    break;
            }
        }
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            userSelect = true;
            // Returning false lets the RadioButton still handle the touch and check itself, which
            // then fires onCheckedChanged with userSelect already true.
            return false;
        }
    }
}
