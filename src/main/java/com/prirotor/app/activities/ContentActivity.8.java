package com.prirotor.app.activities;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.prirotor.app.AppPreference;
import com.prirotor.app.ListReference;
import com.prirotor.app.R;
import com.prirotor.app.dependencies.IRestfulServiceProvider;
import com.prirotor.app.dependencies.restfulserviceprovider.FormUrlEncodedJsonObjectRequest;
import com.prirotor.app.utilities.CryptUtils;
import com.prirotor.app.utilities.SortJSONDataUtils;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentActivity extends AppCompatActivity
{
    private String TAG = "ContentActivity";

    private boolean noWifi;

    private int textColorDark;



    //Change meter color
    boolean isNowNasaColor;
    private ImageView m01View, m02View, m03View, m04View, m05View, m06View, m07View, m08View, m09View, m10View, m11View;

    //Meter____________________________________________
    int checkShowType;
    int mPM2dot5Int = 1;
    int mPM1Int = 0;
    int vocInt = 0;
    int co2Int = 0;
    float valueToCal;
    float atmoFloat = 0f;
    //___________________________

    //Polls the device list from the server
    final Handler getDLFromS_Handler;
    final Runnable getDLFromS_Runnable;

    //Before get device list
    final Handler setConListHandler;
    final Runnable setConListRunnable;




    private void setEnabledAndStatus(){
        //Set pic first then set status text
        if (checkShowType == 4) {
            mMonsterIcon.setVisibility(View.INVISIBLE);
            mAtomShowLayout.setVisibility(View.VISIBLE);
            mStatusView.setVisibility(View.INVISIBLE);
            degreePicLayout.setVisibility(View.INVISIBLE);
            degreeAtmoLayout.setVisibility(View.VISIBLE);
        }else{
            mMonsterIcon.setVisibility(View.VISIBLE);
            mAtomShowLayout.setVisibility(View.INVISIBLE);
            mStatusView.setVisibility(View.VISIBLE);
            degreePicLayout.setVisibility(View.VISIBLE);
            degreeAtmoLayout.setVisibility(View.INVISIBLE);
            checkScalePic();
        }

        if (ListReference.getLastSavingTime() || mContentSDAdapter.getEnable(spinner_p) == 2 || ListReference.getLastMachineTime())
        {
            noWifi = true;
            isNoConnectByVal = true;
            isNoConnectBySting = true;
            mStatusView.setTextColor(textColorDark);
            mStatusView.setText(getString(R.string.content_gui_no_connect));
            mMonsterIcon.setImageDrawable(getResources().getDrawable(R.drawable.prirotor_fox_e_nowifi));
            mDraw.setBackgroundColor(Color.parseColor("#00000000"));

            ButtonEnabled(false);
        }
        else
        {
            noWifi = false;
            if (mContentSDAdapter.getModel(spinner_p).equals("C")) {
                mStatusView.setTextColor(textColorDark);
                mStatusView.setText(getString(R.string.content_gui_machine_opened));
                mMonsterIcon.setImageDrawable(getResources().getDrawable(R.drawable.prirotor_fox_0));
                ButtonEnabled(false);
                mDraw.setBackgroundColor(Color.parseColor("#00000000"));
            }else if (mContentSDAdapter.getModel(spinner_p).equals("W")) {
                mStatusView.setTextColor(textColorDark);
                mStatusView.setText(getString(R.string.content_gui_wait));
                mMonsterIcon.setImageDrawable(getResources().getDrawable(R.drawable.prirotor_fox_0));
                ButtonEnabled(true);
                mDraw.setBackgroundColor(Color.parseColor("#00000000"));
            }else if (mContentSDAdapter.getModel(spinner_p).equals("R")) {
                mStatusView.setTextColor(textColorDark);
                mStatusView.setText(getString(R.string.content_gui_filter_detect));
                mMonsterIcon.setImageDrawable(getResources().getDrawable(R.drawable.sauber_diagnosis_light));
                ButtonEnabled(false);
                mDraw.setBackgroundColor(Color.parseColor("#00000000"));
            }else {
                checkStatusShow();
                ButtonEnabled(true);
                mDraw.setBackgroundColor(Color.WHITE);
            }
        }
    }

    //################## Equation Part ##################
    float toAngle = 0f;


    private float getDashBoardToAngleByAtmo(float value){
        Log.d(TAG, "getDashBoardToAngleByAtmo: value >> "+value);
        float f_deg;
        if (value >= 1040){
            return 43f;
        }
        else if( value >= 1030){     // 1030 ~ 1040
            f_deg = ((int)((value - 1030) / 11 * 14 + 70)) - 42;
            // the 34 mark is skipped upwards
            return f_deg == 34 ? f_deg + 1 : f_deg;
        }
        else if (value >= 1020){     // 1020 ~ 1030
            f_deg = ((int)((value - 1020) / 11 * 14 + 56)) - 42;
            if (f_deg == 26){
                f_deg += 1;
            }
            return f_deg == 34 ? f_deg - 1 : f_deg;
        }
        else if( value >= 1010){      // 1010 ~ 1020
            f_deg = (value - 1010) / 11 * 14 + 42;
        }
        else if (value > 1000){
            f_deg = (value - 1000) / 11 * 14 + 28;
        }
        else if( value >= 990){       // 990 ~ 1000
            f_deg = (value - 990) / 11 * 11.2f + 16.8f;
        }
        else if( value >= 980){       // 980 ~ 990
            f_deg = (value - 980) / 11 * 2.8f + 14;
        }
        else if (value >= 970){
            f_deg = (value - 970) / 11 * 2.8f + 11.2f;
        }
        else if( value >= 960){       // 960 ~ 970
            f_deg = (value - 960) / 11 * 2.8f + 8.4f;
        }
        else if (value >= 950){
            f_deg = (value - 950) / 11 * 2.8f + 5.6f;
        }
        else if( value >= 940){       // 940 ~ 950
            f_deg = (value - 940) / 11 * 2.8f + 2.8f;
        }
        else{                       // below 940
            f_deg = (value - 930) / 10 * 2.8f;
        }
        return ((int)f_deg) - 42;
    }
    //####################################################

    private void setImageProcess (int whichString, int whichImage){
        mStatusView.setText(getString(whichString));
        mMonsterIcon.setImageDrawable(getResources().getDrawable(whichImage));
    }

    private void calculateAngleByType(int checkShowType){
        switch (checkShowType){
            case 0:         //PM2.5
                toAngle = getDashBoardToAngle((int)(valueToCal = mPM2dot5Int));
                break;
            case 1:         //PM1::
                toAngle = getDashBoardToAngle((int)(valueToCal = mPM1Int));;

                break;
            case 2:         //VOC
                toAngle = getDashBoardToAngleByIAQ((int)(valueToCal = vocInt));
                break;
            case 3:         //CO2
                toAngle = getDashBoardToAngleByCO2((int)(valueToCal = co2Int));
                break;

            case 4: //atmo
                toAngle = getDashBoardToAngleByAtmo(valueToCal = atmoFloat);
                break;

            default:
                toAngle = getDashBoardToAngle((int)(valueToCal = mPM2dot5Int));;
        }//end switch


    }

    private void setUnitValue(int setType){
        switch (setType){
            case 0: //PM 2.5
                mIAQLAyout_R.setVisibility(View.GONE);

                mPm25LAyout_L.setVisibility(View.VISIBLE);
                mPm25text_R.setVisibility(View.VISIBLE);
                mPm25text_L.setVisibility(View.VISIBLE);
                mPm25text_L2.setVisibility(View.GONE);
                mPm25text_L.setText(getString(R.string.content_unit_pm25_left));
                mPm25text_R.setText(getString(R.string.content_unit_pm25_right));

                m01View.setVisibility(View.VISIBLE);
                break;
            case 1: //PM 1
                mIAQLAyout_R.setVisibility(View.GONE);
                mPm25text_R.setVisibility(View.VISIBLE);
                mPm25text_L.setVisibility(View.VISIBLE);
                mPm25text_L2.setVisibility(View.GONE);
                mPm25text_L.setText(getString(R.string.content_unit_pm1_left));
                mPm25text_R.setText(getString(R.string.content_unit_pm25_right));

                m01View.setVisibility(View.VISIBLE);
                return;
            case 2: //VOC
                mIAQLAyout_R.setVisibility(View.VISIBLE);

                mPm25text_R.setVisibility(View.GONE);
                mPm25text_L.setVisibility(View.VISIBLE);
                mPm25text_L2.setVisibility(View.GONE);
                mPm25text_L.setText(getString(R.string.content_unit_voc_left));

                m01View.setVisibility(View.GONE);
                return;

            case 3: //CO2
                mIAQLAyout_R.setVisibility(View.GONE);
                mPm25text_R.setVisibility(View.VISIBLE);
                mPm25text_L.setVisibility(View.VISIBLE);
                mPm25text_L.setText(Html.fromHtml(getString(R.string.content_unit_co2_left)));
                mPm25text_L2.setVisibility(View.VISIBLE);
                mPm25text_L2.setText(getString(R.string.content_unit_co2_left2));
                mPm25text_R.setText(getString(R.string.content_unit_co2_right));

                m01View.setVisibility(View.VISIBLE);
                break;

            case 4: //ATOM
                mIAQLAyout_R.setVisibility(View.GONE);
                mPm25text_R.setVisibility(View.VISIBLE);
                mPm25text_L.setVisibility(View.VISIBLE);
                mPm25text_L2.setVisibility(View.GONE);
                mPm25text_L.setText("");
                mPm25text_R.setText(getString(R.string.content_unit_atom_right));
                break;
            default:
                mPm25LAyout_L.setVisibility(View.VISIBLE);
                mIAQLAyout_R.setVisibility(View.GONE);
                mPm25text_R.setVisibility(View.VISIBLE);
                mPm25text_L.setVisibility(View.VISIBLE);
                mPm25text_L2.setVisibility(View.GONE);
                mPm25text_L.setText(getString(R.string.content_unit_pm25_left));
                mPm25text_R.setText(getString(R.string.content_unit_pm25_right));
                m01View.setVisibility(View.VISIBLE);
                break;
        }
    }

    static int test_num = 0;
    static int test_filte_num = 0;
    private int testFormula (int testMode){
        switch (testMode){
            case 0: // step by 5
                test_num += 5;
                return test_num;
            case 1: // step by 1, wraps after 6
                if(test_filte_num > 5){
                    test_filte_num = 0;
                }else{
                    test_filte_num++;
                }
                return (test_filte_num);
            case 2: // step by 50, wraps above 500
                test_filte_num += 50;
                if(test_filte_num > 500){
                    test_filte_num = 0;
                }
                return (test_filte_num);
        }
        return 0;
    }


    private void getDeviceListByButton(){


        String language = "en";
        switch (AppPreference.getLanguageType())
        {
            case 0:
                language = "";
                break;
            case 1:
                language = "cn";
                break;
            case 2:
                language = "en";
                break;
            case 3:
                language = "nl";
                break;
            case 4:
                language = "jp";
                break;
        }
        setConListHandler.removeCallbacks(setConListRunnable);
        Map<String,String> data=new HashMap<String, String>();
        JSONObject data2 = new JSONObject();
        try
        {
            data2.put("api","devices");
            data2.put("formaction","devices_get");
            data2.put("type",AppPreference.getLoginType());
            data2.put("email",AppPreference.getMail());
            data2.put("phone",AppPreference.getPhone());
            data2.put("country_code", AppPreference.getCountryCode());
            data2.put("openid",AppPreference.getOpenId());
            data2.put("lang",language);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        data.put("data", CryptUtils.encrypt(data2.toString()));
        FormUrlEncodedJsonObjectRequest request = new FormUrlEncodedJsonObjectRequest(
                IRestfulServiceProvider.AbstractBaseRequest.RequestMethod. POST,
                "http://203.0.113.51/api/" ,
                data,
                new IRestfulServiceProvider.AbstractBaseRequest.RequestResponseListener<JSONObject>()
                {
                    @Override
                    public void onRequestResponse(JSONObject response)
                    {
                        if(response!=null)
                            if(response.optString("status").equals("success"))
                            {
                                if(response.optString("code").equals("0000"))
                                {
                                    String temp = response.optString("data");
                                    String data = CryptUtils.decrypt(temp);
                                    SortJSONDataUtils.sortData(data);
                                }else if (response.optString("code").equals("0001")) {

                                }
                            }
                        setConListHandler.post(setConListRunnable);
                        getDLFromS_Handler.postDelayed(getDLFromS_Runnable,1000);
                    }
                },
                new IRestfulServiceProvider.AbstractBaseRequest.RequestErrorListener()
                {
                    @Override
                    public void onRequestError(int errorCode, byte[] errorResponse)
                    {
                        setConListHandler.post(setConListRunnable);
                        getDLFromS_Handler.postDelayed(getDLFromS_Runnable,1000);
                    }
                });
        mRestfulServiceProvider.execute(request, this);
    }

    private void checkScalePic(){
        if(AppPreference.getPM2_5ThemeColorType() == 2){
            if(checkShowType==0 || checkShowType==1){
                isNowNasaColor = true;
                m01View.setImageResource(R.drawable.prirotor_meter01_nasa);
                m02View.setImageResource(R.drawable.prirotor_meter02_nasa);
                m03View.setImageResource(R.drawable.prirotor_meter03_nasa);
                m04View.setImageResource(R.drawable.prirotor_meter04_nasa);
                m05View.setImageResource(R.drawable.prirotor_meter05_nasa);
                m06View.setImageResource(R.drawable.prirotor_meter06_nasa);
                m07View.setImageResource(R.drawable.prirotor_meter07_nasa);
                m08View.setImageResource(R.drawable.prirotor_meter08_nasa);
                m09View.setImageResource(R.drawable.prirotor_meter09_nasa);
                m10View.setImageResource(R.drawable.prirotor_meter10_nasa);
                m11View.setImageResource(R.drawable.prirotor_meter11_nasa);
            }else{
                isNowNasaColor = false;
                m01View.setImageResource(R.drawable.prirotor_meter01);
                m02View.setImageResource(R.drawable.prirotor_meter02);
                m03View.setImageResource(R.drawable.prirotor_meter03);
                m04View.setImageResource(R.drawable.prirotor_meter04);
                m05View.setImageResource(R.drawable.prirotor_meter05);
                m06View.setImageResource(R.drawable.prirotor_meter06);
                m07View.setImageResource(R.drawable.prirotor_meter07);
                m08View.setImageResource(R.drawable.prirotor_meter08);
                m09View.setImageResource(R.drawable.prirotor_meter09);
                m10View.setImageResource(R.drawable.prirotor_meter10);
                m11View.setImageResource(R.drawable.prirotor_meter11);
            }
        }else{
            isNowNasaColor = false;
            m01View.setImageResource(R.drawable.prirotor_meter01);
            m02View.setImageResource(R.drawable.prirotor_meter02);
            m03View.setImageResource(R.drawable.prirotor_meter03);
            m04View.setImageResource(R.drawable.prirotor_meter04);
            m05View.setImageResource(R.drawable.prirotor_meter05);
            m06View.setImageResource(R.drawable.prirotor_meter06);
            m07View.setImageResource(R.drawable.prirotor_meter07);
            m08View.setImageResource(R.drawable.prirotor_meter08);
            m09View.setImageResource(R.drawable.prirotor_meter09);
            m10View.setImageResource(R.drawable.prirotor_meter10);
            m11View.setImageResource(R.drawable.prirotor_meter11);
        }
    }


    private void changeButtonColor(){
        if(mContentSDAdapter.isNoReadable(spinner_p)){
            int color = getResources().getColor(R.color.black54);
            mSwitchIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            mAutoIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            mSleepIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            mRotateImageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            mSwitchImageView.setImageResource(R.drawable.shape_oval_stroke_gray);
            mAutoImageView.setImageResource(R.drawable.shape_oval_stroke_gray);
            mSleepImageView.setImageResource(R.drawable.shape_oval_stroke_gray);
            mSpeedImageView.setImageResource(R.drawable.shape_oval_stroke_gray);
        }else{
            int color = getResources().getColor(R.color.white);

            mSwitchIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            mAutoIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            mSleepIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            mRotateImageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            mSwitchImageView.setImageResource(R.drawable.shape_oval_stroke_white);
            mAutoImageView.setImageResource(R.drawable.shape_oval_stroke_white);
            mSleepImageView.setImageResource(R.drawable.shape_oval_stroke_white);
            mSpeedImageView.setImageResource(R.drawable.shape_oval_stroke_white);
        }
    }


    LinearLayout mPm25LAyout_L,mIAQLAyout_R;
    TextView mPm25text_L,mPm25text_L2,mPm25text_R;

    LinearLayout mAtomShowLayout;
    FrameLayout degreePicLayout, degreeAtmoLayout;

    View mDraw;
    ImageView mAutoImageView,mSwitchImageView,mRotateImageView,mSpeedImageView,mSleepImageView;
    ImageView mMonsterIcon,mAutoIcon,mSwitchIcon,mSleepIcon;
    TextView mStatusView;

    SelectDeviceAdapter mContentSDAdapter;
    private IRestfulServiceProvider mRestfulServiceProvider;


    int spinner_p = 0;

    boolean isNoConnectBySting, isNoConnectByVal;
}
