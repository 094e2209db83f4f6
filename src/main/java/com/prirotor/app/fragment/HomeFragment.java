/*
 * Shows the signed-in user's devices and keeps that list current. onResume calls getDeviceList,
 * which POSTs an encrypted request and passes the decrypted answer to SortJSONDataUtils.sortData.
 * Both request callbacks restart setUpdateListRunnable, which re-reads ListReference.getListData()
 * every 3000 ms and swaps it into the adapter. DeviceShow2Adapter wires each row's tap, long-press
 * menu and swipe buttons (pin, default device, share, rename, delete, firmware, timer). Each of
 * these changes stored preferences or sends a request, then usually calls getDeviceList again. The
 * fields isSwipeOpen, clickIsLock and pos_now are shared between the refresh loop, the lifecycle
 * methods and the row listeners.
 */
package com.prirotor.app.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daimajia.swipe.SwipeLayout;
import com.prirotor.app.AppPreference;
import com.prirotor.app.Application;
import com.prirotor.app.ListReference;
import com.prirotor.app.R;
import com.prirotor.app.activities.ContentActivity;
import com.prirotor.app.adapter.On_DeviceListAdapter;
import com.prirotor.app.api.PriroTorContentProvider;
import com.prirotor.app.datamodel.Snippet;
import com.prirotor.app.dependencies.IRestfulServiceProvider;
import com.prirotor.app.dependencies.restfulserviceprovider.FormUrlEncodedJsonObjectRequest;
import com.prirotor.app.fragment.dialog.DialogFragmentDeviceName;
import com.prirotor.app.fragment.dialog.DialogFragmentDeviceTime;
import com.prirotor.app.fragment.dialog.DialogFragmentLongClick;
import com.prirotor.app.fragment.dialog.DialogFragmentProgress;
import com.prirotor.app.fragment.dialog.DialogFragmentUpdateFirmware;
import com.prirotor.app.utilities.CryptUtils;
import com.prirotor.app.utilities.SortJSONDataUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HomeFragment is a fragment which shows device list on the main page.
 */
public class HomeFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Tag passed to every Log.d call in this fragment, including the per-row touch log.
     */
    private static String TAG = "HomeFragment";

    /**
     * Passed as updateType to updateShareDevice; this value makes it send a "status" field and no
     * name fields.
     */
    private final int SHARE_TYPE_DELETE_SHARE = 0;
    /**
     * Passed as updateType to updateShareDevice; this value makes it send "device_share_id" and
     * "share_device_name" instead of "status".
     */
    private final int SHARE_TYPE_UPDATE_SHARE_NAME = 1;

    /**
     * onCreateLoader builds a cursor loader only for this id, and onLoadFinished toggles the empty
     * hint only when the finished loader has this id.
     */
    private static final int LOADER_ID = 0x65;
    /**
     * Filled from the default display in onCreateView before any size is derived from it; the add
     * button and refresh area heights are fractions of heightPixels.
     */
    private DisplayMetrics mMetrics = new DisplayMetrics();
    private IRestfulServiceProvider mRestfulServiceProvider;
    /**
     * A single progress dialog instance, shown by deleteDevice and dismissed in both of that
     * request's callbacks.
     */
    private DialogFragment mDialogFragmentProgress;

    TextView mAddDeviceTextView;
    TextView mAddDeviceTextView_Test;
    ListView mDeviceListView;
    TextView mNoneTextView;
    /**
     * Created in onCreate with no data and attached to mDeviceListView in onCreateView; the
     * refresh runnable replaces its contents through swapJsonArray.
     */
    On_DeviceListAdapter mDeviceLiastAdapter;

    /**
     * Taken from the hosting activity's support loader manager in onCreateView.
     */
    LoaderManager mLoaderManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Delay in milliseconds between two runs of setUpdateListRunnable.
     */
    private final int UPDATE_LIST_TIME=3000;
    /**
     * Set true in onPause and false in onResume; a row tap opens ContentActivity only while it is
     * false, so taps handled after the pause has begun start nothing.
     */
    boolean clickIsLock=false;

    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment; the refresh runnable touches views and must run there.
     */
    final Handler setUpdateListHandler = new Handler();
    /**
     * Refresh loop: each run shows the cached list, then re-posts itself, so it keeps going until
     * onPause or getDeviceList removes it. getDeviceList's callbacks post it again when the
     * fragment is resumed.
     */
    final Runnable setUpdateListRunnable = new Runnable() {
        public void run() {
            // An empty string or the exact text "[]" goes to the else branch, which clears the
            // adapter and shows the "none" hint.
            if ((!TextUtils.isEmpty(ListReference.getListData())) && (!ListReference.getListData().equals("[]"))) {
                try {
                    // While a row is swiped open the adapter is left untouched for this tick, so
                    // the open row is not rebound; the reschedule at the end still happens.
                    if (!isSwipeOpen) {
                        JSONArray dataArray = new JSONArray(ListReference.getListData());

                        // A non-"[]" text can still parse to an empty array: "[ ]" with a space
                        // passes the check above but has length 0, and lands in the else branch
                        // below.
                        if (dataArray.length() > 0) {
                            Log.d(TAG, "dataArray >> " + dataArray);
                            mDeviceLiastAdapter.swapJsonArray(dataArray);
                            mDeviceListView.setVisibility(View.VISIBLE);
                            mNoneTextView.setVisibility(View.GONE);
                        } else {
                            mDeviceLiastAdapter.swapJsonArray(dataArray);
                            mDeviceListView.setVisibility(View.GONE);
                            mNoneTextView.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    // On a parse failure the adapter keeps its previous data, and the loop is
                    // still rescheduled below.
                    e.printStackTrace();
                }
            }else{
                try {
                    // An explicit empty array is swapped in so that rows from an earlier run do
                    // not stay on screen.
                    JSONArray dataArray = new JSONArray("[]");
                    mDeviceLiastAdapter.swapJsonArray(dataArray);
                    mDeviceListView.setVisibility(View.GONE);
                    mNoneTextView.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Runs on every path, including after a JSONException, which keeps the loop alive
            // until its callbacks are removed.
            setUpdateListHandler.postDelayed(setUpdateListRunnable, UPDATE_LIST_TIME);
        }
    };

    // While a list row is swiped open, the periodic list refresh is skipped
    private boolean isSwipeOpen = false;

    /**
     * The method is override method for onCreate()
     *
     * @param savedInstanceState the previously saved state, or null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared REST client used by getDeviceList, deleteDevice and updateShareDevice.
        mRestfulServiceProvider = Application.getRestfulService();
        mDialogFragmentProgress = new DialogFragmentProgress();
        // Starts with no data; rows appear only once the refresh loop swaps in an array.
        mDeviceLiastAdapter = new DeviceShow2Adapter(getActivity(),null);
        // A non-zero stored id is the device chosen with the row's "enter" swipe button; it is
        // opened directly when the fragment is created. Zero, as stored by the cancel button,
        // means no such device.
        if(AppPreference.getDeviceEnter()!=0) {
            startContentActivityWithId(AppPreference.getDeviceEnter())    ;
        }
    }

    /**
     * The method is override method for onCreateView()
     *
     * @param inflater the LayoutInflater object that can be used to inflate any views in the fragment
     * @param container if non-null, this is the parent view that the fragment's UI should be attached to.
     *                         The fragment should not add the view itself, but this can be used to generate the
     *                         LayoutParams of the view.
     * @param savedInstanceState  if non-null, this fragment is being re-constructed from a previous saved state
     *  as given here.
     * @return View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, null, false);
        // Must run before the two height calculations below, which read mMetrics.heightPixels.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        //Add Add-device button and add to it a onclick listener
        mAddDeviceTextView = rootView.findViewById(R.id.add_device);
        ViewGroup.LayoutParams  layoutParams = mAddDeviceTextView.getLayoutParams();
        // One eighth of the screen height, using integer division; for a 2400 px screen the button
        // is 300 px tall.
        layoutParams.height=mMetrics.heightPixels/8;
        mAddDeviceTextView.setLayoutParams(layoutParams);
        // Theme type 1 selects the first icon; any other theme value selects the second.
        int resId =  (AppPreference.getAppThemeColorType() == 1?R.drawable.prirotor_add:R.drawable.prirotor_add_s);
        Drawable leftDrawable = ContextCompat.getDrawable(requireContext(), resId);
        if (leftDrawable != null) {
            // setCompoundDrawables draws the drawable with its own bounds, so without setBounds
            // the icon would not get a size; these 60 are pixels, not dp.
            leftDrawable.setBounds(0, 0, 60, 60); // 设置图标的大小
            mAddDeviceTextView.setCompoundDrawables(leftDrawable, null, null, null);
        }

        mAddDeviceTextView_Test = rootView.findViewById(R.id.add_device_demo);
        mAddDeviceTextView_Test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        //When we click on the add device button, the add-device page opens once location permissions are granted

        mAddDeviceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fine and coarse location must already be granted; if either is missing, the
                // explanation dialog is shown instead of the add-device page.
                if ((ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED)&& (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED)){
                    mParentActivity.fragmentAddDevice();
                }else{
                    new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.permission_wifi_check_message))
                    .setPositiveButton(getString(R.string.action_open),new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                            // Requested through the activity, so the result with request code 3
                            // goes to the activity's callback. Nothing here navigates after the
                            // grant; the user taps the button again.
                            ActivityCompat.requestPermissions(getActivity(), new String[]{
                                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                    android.Manifest.permission.ACCESS_FINE_LOCATION}, 3);

                        }
                    })
                    .setNegativeButton(getString(R.string.action_cancel), null).show();
                }
            }
        });
        mDeviceListView = rootView.findViewById(R.id.devicelist);
        // Kept from the activity rather than the fragment.
        mLoaderManager = getActivity().getSupportLoaderManager();

        mNoneTextView= rootView.findViewById(R.id.search_none);

        mSwipeRefreshLayout = rootView.findViewById(R.id.refresh_layout);
        ViewGroup.LayoutParams  layoutParamsSwipe = mSwipeRefreshLayout.getLayoutParams();
        // Five eighths of the screen height; the division happens first, so 2405 px gives 2405/8 =
        // 300, and 300*5 = 1500 px.
        layoutParamsSwipe.height=(mMetrics.heightPixels/8)*5;
        mSwipeRefreshLayout.setLayoutParams(layoutParamsSwipe);
        mSwipeRefreshLayout.setDrawingCacheBackgroundColor(0xffff0000);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull spinner is stopped at once; getDeviceList shows the parent activity's
                // loading indicator instead.
                mSwipeRefreshLayout.setRefreshing(false);
                getDeviceList();

            }
        });

        // Screen density and height are stored in preferences, where they can be read outside this
        // fragment.
        AppPreference.setDisplay(mMetrics.densityDpi);
        AppPreference.setDisplayHeight(mMetrics.heightPixels);
        // Attached after the list view is found; the adapter was built in onCreate.
        mDeviceListView.setAdapter(mDeviceLiastAdapter);
        return rootView;
    }

    /**
     * Fetches the device list from the server. The loading indicator is shown here and hidden in
     * both callbacks. The loop is restarted only if the fragment is still resumed when the answer
     * arrives.
     */
    private  void getDeviceList(){
        mParentActivity.getLoadingShow();
        // Cleared so that the next refresh tick updates the list, even if no close event was seen
        // for a row that was open.
        isSwipeOpen=false;
        Map<String, String> params = new HashMap<String, String>();
        JSONObject jsonObject = new JSONObject();
        // Language code sent as "lang": 0 gives an empty string, 1 to 4 map to the codes below,
        // and any other value keeps "en" (type 7 sends "en").
        String LANGUAGETYPE="en";

        switch (AppPreference.getLanguageType()){
            case 0:
                LANGUAGETYPE="";
                break;
            case 1:
                LANGUAGETYPE="cn";
                break;
            case 2:
                LANGUAGETYPE="en";
                break;
            case 3:
                LANGUAGETYPE="nl";
                break;
            case 4:
                LANGUAGETYPE="jp";
                break;
        }




        // Android's JSONObject.put with a null value removes the key, so a preference getter that
        // returns null leaves that field out of the request.
        try {
            jsonObject.put("api", "devices");
            jsonObject.put("formaction","devices_get");
            jsonObject.put("type", AppPreference.getLoginType());
            jsonObject.put("email", AppPreference.getMail());
            jsonObject.put("phone", AppPreference.getPhone());
            jsonObject.put("country_code", AppPreference.getCountryCode());
            jsonObject.put("openid", AppPreference.getOpenId());
            jsonObject.put("lang", LANGUAGETYPE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole JSON text is encrypted and sent as the single form field "data".
        params.put("data", CryptUtils.encrypt(jsonObject.toString()));

        final FormUrlEncodedJsonObjectRequest jsonObjectRequest = new FormUrlEncodedJsonObjectRequest(IRestfulServiceProvider.AbstractBaseRequest.RequestMethod.POST,
                "http://203.0.113.10/api/", params,
                new IRestfulServiceProvider.AbstractBaseRequest.RequestResponseListener<JSONObject>() {
                    @Override
                    public void onRequestResponse(JSONObject result) {
                        Log.d(TAG, "getDeviceData,response >> " +result);
                        if (result != null) {
                            // Only status "success" with code "0000" updates the data. Code "0001"
                            // shows the server message. Other codes under "success" are silent.
                            // Any other status shows the message, or "error" if there is none.
                            if (result.optString("status").equals("success")) {
                                if (result.optString("code").equals("0000")){
                                    // The "data" field of the answer is decrypted before it is
                                    // handed to the sorter.
                                    SortJSONDataUtils.sortData(CryptUtils.decrypt(result.optString("data")));
                                }else if(result.optString("code").equals("0001")){
                                    Toast.makeText( Application.getInstance(), result.optString("message", "error"),Toast.LENGTH_SHORT).show();
                                }
                            }
                            else {
                                Toast.makeText( Application.getInstance(), result.optString("message", "error"),Toast.LENGTH_SHORT).show();
                            }
                        }
                        // one refresh loop however many answers come, and none while paused: onResume asks again
                        setUpdateListHandler.removeCallbacks(setUpdateListRunnable);
                        if (isResumed()) {
                            setUpdateListHandler.post(setUpdateListRunnable);
                        }
                        // Hidden in this callback whatever the answer, including a null result.
                        mParentActivity.getLoadingHide();
                    }
                },
                new IRestfulServiceProvider.AbstractBaseRequest.RequestErrorListener() {

                    @Override
                    public void onRequestError(int errorCode, byte[] body) {
                        // A connection error shows a fixed message; the refresh loop is restarted
                        // the same way as in the response callback.
                        Toast.makeText(Application.getInstance(),getString(R.string.home_connect_error),Toast.LENGTH_SHORT).show();
                        setUpdateListHandler.removeCallbacks(setUpdateListRunnable);
                        if (isResumed()) {
                            setUpdateListHandler.post(setUpdateListRunnable);
                        }
                        mParentActivity.getLoadingHide();
                    }
                });
        mRestfulServiceProvider.execute(jsonObjectRequest, this);
        // Stops any running loop while the request is outstanding; one of the two callbacks starts
        // it again.
        setUpdateListHandler.removeCallbacks(setUpdateListRunnable);

    }
    /**
     * When create an loader we need to create an object type of LoaderManager.LoaderCallbacks<Cursor> to implement
     * 3 override methods which are onCreateLoader, onLoadFinished and onLoaderReset.
     * @return Loader type
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Builds a cursor over the device content URI with all projected columns and no selection
        // or sort; any other id gets null.
        switch (id) {
            case LOADER_ID:
                return new CursorLoader(getActivity(),
                        PriroTorContentProvider.CONTENT_URI_PRIROTOR_DEVICE, Snippet.prirotor_device.PROJECTION_ALL, null,
                        null, null);
            default:
                return null;
        }

    }

    /**
     * After a short delay, shows or hides the empty-list hint and hides the loading indicator
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
        // The check runs 2000 ms later on a new handler; it hides the "none" hint when the cursor
        // has rows and shows it when it is empty.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loader.getId() == LOADER_ID) {
                    if (data.getCount() > 0) {
                        mNoneTextView.setVisibility(View.GONE);
                    } else {
                        mNoneTextView.setVisibility(View.VISIBLE);
                    }
                }
                // The loading indicator is hidden for any loader id, not only LOADER_ID.
                mParentActivity.getLoadingHide();
            }
        }, 2000);

    }

    /**
     * Function to start new content activity by selected id from the list view.
     */
    public void startContentActivityWithId(long deviceId){
        Bundle bundle_device = new Bundle();
        // The id is passed as a long extra under the key "device_id".
        bundle_device.putLong("device_id",deviceId)         ;
        Intent intent_sendData = new Intent(getActivity(), ContentActivity.class);
        intent_sendData.putExtras(bundle_device);
        startActivity(intent_sendData);
    }
    /**
     * The method is override method for onCreatePageTitle() providing page title
     * @return string - the title of the page
     */
    @Override
    protected String onCreatePageTitle() {
        return getString(R.string.main_title);
    }


    /**
     * Deletes a device the user owns. The progress dialog is shown first, and both callbacks
     * dismiss it before doing anything else.
     */
    private void deleteDevice(final long deviceId){
        mDialogFragmentProgress.show(getChildFragmentManager(), "progress");
        Map<String, String> params = new HashMap<String, String>();
        JSONObject jsonObject = new JSONObject();
        String LANGUAGETYPE="en";
        switch (AppPreference.getLanguageType()){
            case 0:
                LANGUAGETYPE="";
                break;
            case 1:
                LANGUAGETYPE="cn";
                break;
            case 2:
                LANGUAGETYPE="en";
                break;
            case 3:
                LANGUAGETYPE="nl";
                break;
            case 4:
                LANGUAGETYPE="jp";
                break;
        }
        try {
            jsonObject.put("api", "devices");
            jsonObject.put("formaction","devices_delete");
            jsonObject.put("type", AppPreference.getLoginType());
            jsonObject.put("email", AppPreference.getMail());
            jsonObject.put("phone", AppPreference.getPhone());
            jsonObject.put("country_code", AppPreference.getCountryCode());
            jsonObject.put("openid", AppPreference.getOpenId());
            // Sent as a decimal string: device 42 becomes "42".
            jsonObject.put("device_id", String.valueOf(deviceId));
            jsonObject.put("permission", "0");

            final JSONObject dataItem = new JSONObject();
            dataItem.put("trash", "1");
            // The nested object is stored as a string, so the payload carries
            // "data":"{\"trash\":\"1\"}" and not a nested object.
            jsonObject.put("data",dataItem.toString());
            jsonObject.put("lang", LANGUAGETYPE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.put("data",CryptUtils.encrypt(jsonObject.toString()));

        final FormUrlEncodedJsonObjectRequest jsonObjectRequest = new FormUrlEncodedJsonObjectRequest(IRestfulServiceProvider.AbstractBaseRequest.RequestMethod.POST,
                "http://203.0.113.10/api/", params,
                new IRestfulServiceProvider.AbstractBaseRequest.RequestResponseListener<JSONObject>() {
                    @Override
                    public void onRequestResponse(JSONObject result) {
                        mDialogFragmentProgress.dismiss();

                        if (result != null) {
                            if (result.optString("status").equals("success")) {
                                if (result.optString("code").equals("0000")){
                                    // On code "0000" the server's message is shown, or "success"
                                    // if there is none.
                                    Toast.makeText(Application.getInstance(),result.optString("message", "success"),Toast.LENGTH_SHORT).show();
                                }else if(result.optString("code").equals("0001")){
                                    Toast.makeText( Application.getInstance(), result.optString("message", "error"),Toast.LENGTH_SHORT).show();
                                }
                            }
                            else {
                                Toast.makeText( Application.getInstance(), result.optString("message", "error"),Toast.LENGTH_SHORT).show();
                            }
                        }
                        // The list is reloaded after any answer, including a failure status or a
                        // null result.
                        getDeviceList();
                    }
                },
                new IRestfulServiceProvider.AbstractBaseRequest.RequestErrorListener() {

                    @Override
                    public void onRequestError(int errorCode, byte[] body) {
                        // On a connection error only the dialog is closed and a message shown; no
                        // reload is started.
                        mDialogFragmentProgress.dismiss();

                            Toast.makeText(Application.getInstance(),getString(R.string.home_connect_error),Toast.LENGTH_SHORT).show();

                    }
                });
        mRestfulServiceProvider.execute(jsonObjectRequest,this);
    }


    /**
     * Sends a "devices_share_update" request for a shared device. Delete calls pass status 2 with
     * SHARE_TYPE_DELETE_SHARE; rename calls pass status 1 with SHARE_TYPE_UPDATE_SHARE_NAME. For
     * any other updateType only the common fields are sent.
     */
    private void updateShareDevice (int status,String permission,long deviceId,int updateType,String shareDeviceName,long shareDeviceId){


            Map<String, String> params = new HashMap<String, String>();
            JSONObject jsonObject = new JSONObject();


            String LANGUAGETYPE="en";
            switch (AppPreference.getLanguageType()){
                case 0:
                    LANGUAGETYPE="";
                    break;
                case 1:
                    LANGUAGETYPE="cn";
                    break;
                case 2:
                    LANGUAGETYPE="en";
                    break;
                case 3:
                    LANGUAGETYPE="nl";
                    break;
                case 4:
                    LANGUAGETYPE="jp";
                    break;
            }


        try {
                jsonObject.put("api", "devices");
                jsonObject.put("formaction","devices_share_update");
                jsonObject.put("type", AppPreference.getLoginType());
                jsonObject.put("email", AppPreference.getMail());
                jsonObject.put("phone", AppPreference.getPhone());
                jsonObject.put("country_code", AppPreference.getCountryCode());
                jsonObject.put("openid", AppPreference.getOpenId());
                jsonObject.put("device_id", String.valueOf(deviceId));
                // The member phone sent is the signed-in user's own phone from preferences.
                jsonObject.put("share_member_phone", AppPreference.getPhone());
                jsonObject.put("permission",permission);
                jsonObject.put("lang", LANGUAGETYPE);
                // Deleting sends "status" ("2") and no share ids. Renaming sends "device_share_id"
                // and the new name but no "status", so the 1 passed for renames is never sent.
                if (updateType ==SHARE_TYPE_DELETE_SHARE) {
                    jsonObject.put("status",String.valueOf(status));
                }else if(updateType ==SHARE_TYPE_UPDATE_SHARE_NAME){
                    jsonObject.put("device_share_id",String.valueOf(shareDeviceId));
                    jsonObject.put("share_device_name",shareDeviceName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            params.put("data", CryptUtils.encrypt(jsonObject.toString()));

            final FormUrlEncodedJsonObjectRequest jsonObjectRequest = new FormUrlEncodedJsonObjectRequest(IRestfulServiceProvider.AbstractBaseRequest.RequestMethod.POST,
                    "http://203.0.113.10/api/", params,
                    new IRestfulServiceProvider.AbstractBaseRequest.RequestResponseListener<JSONObject>() {
                        @Override
                        public void onRequestResponse(JSONObject result) {
                            if (result != null) {
                                if (result.optString("status").equals("success")) {
                                    if (result.optString("code").equals("0000")){
                                        // On code "0000" the top entry of the activity's fragment
                                        // back stack is popped before the reload below.
                                        getActivity().getSupportFragmentManager().popBackStack();
                                    }else if(result.optString("code").equals("0001")){
                                        Toast.makeText( Application.getInstance(), result.optString("message", "error"),Toast.LENGTH_SHORT).show();
                                    }else if(result.optString("code").equals("0003")){
                                        Toast.makeText( Application.getInstance(), result.optString("message", "error"),Toast.LENGTH_SHORT).show();
                                    }
                                }
                                else {
                                    Toast.makeText( Application.getInstance(), result.optString("message", "error"),Toast.LENGTH_SHORT).show();
                                }
                            }
                            // Reloads after every answer, successful or not.
                            getDeviceList();
                        }
                    },
                    new IRestfulServiceProvider.AbstractBaseRequest.RequestErrorListener() {

                        @Override
                        public void onRequestError(int errorCode, byte[] body) {
                            // A connection error only shows a message; no reload follows and no
                            // progress dialog is involved.
                            Toast.makeText(Application.getInstance(),getString(R.string.home_connect_error),Toast.LENGTH_SHORT).show();

                        }
                    });
            mRestfulServiceProvider.execute(jsonObjectRequest,this);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Row taps are unlocked again, and the fetch below restarts the refresh loop through its
        // callbacks.
        clickIsLock = false;
        getDeviceList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the refresh loop. A request still in flight does not restart it, because its
        // callbacks check isResumed().
        setUpdateListHandler.removeCallbacks(setUpdateListRunnable);
        clickIsLock = true;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Adds all row interactions to the base device adapter. Listeners are set again on every
     * getView call, so each one captures the row's current position. pos_now is for the swipe
     * listener, which is added only once per row view.
     */
    private class DeviceShow2Adapter extends  On_DeviceListAdapter {
        /**
         * Position of the last row that received ACTION_DOWN on its bottom wrapper; the swipe
         * panel updates read it instead of a captured position.
         */
        private int pos_now;
        public DeviceShow2Adapter(Activity activity, JSONArray jsonArray) {
            super(activity, jsonArray);
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The base adapter creates or rebinds the row view; this method only attaches
            // listeners to it.
            View view = super.getView(position,convertView,parent);
            SwipeLayout swipeLayout;
            view.findViewById(R.id.bottom_wrapper).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A shared device (permission not "0") whose share status is "0" cannot be
                    // opened. With permission "1" and status "0" the toast is shown; with
                    // permission "0" the device opens whatever the status.
                    if ((!getSharePermission(position).equals("0")) && (getShareStatus(position).equals("0"))){
                        Toast.makeText(Application.getInstance(),getString(R.string.home_can_not_look),Toast.LENGTH_SHORT).show();
                    }else {
                        if (!clickIsLock) {
                            startContentActivityWithId(getDeviceId(position));
                        }
                    }

                }
            });

            view.findViewById(R.id.dl_swipe_pin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // The pin list is stored in ListReference as JSON array text of device
                        // ids. An empty string starts a new array holding only this id.
                        if (!ListReference.getPin().equals("")) {
                            JSONArray jsonArray = new JSONArray(ListReference.getPin());
                            boolean pinIsYet=false;
                            // Each entry is compared as a long, so entries stored as numbers or as
                            // numeric strings both match.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                if (mDeviceLiastAdapter.getDeviceId(position) == Long.parseLong(jsonArray.get(i).toString())) {
                                    pinIsYet = true;
                                    break;
                                }
                            }

                            // The id is added and saved only if it is not already there, so
                            // pinning twice keeps a single entry.
                            if (!pinIsYet) {
                                jsonArray.put(mDeviceLiastAdapter.getDeviceId(position));
                                ListReference.setPin(jsonArray.toString());
                                jsonArray.put(mDeviceLiastAdapter.getDeviceId(position));
                            }
                            getDeviceList();
                        }else{
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(mDeviceLiastAdapter.getDeviceId(position));
                            ListReference.setPin(jsonArray.toString());
                            getDeviceList();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            });

            view.findViewById(R.id.dl_swipe_pin_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // An empty pin string fails to parse and lands in the catch block, so
                        // nothing is saved or reloaded.
                        JSONArray jsonArray = new JSONArray(ListReference.getPin());


                            // Entries equal to this row's id are removed; the result is written
                            // back and the list reloaded.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                if (mDeviceLiastAdapter.getDeviceId(position) == Long.parseLong(jsonArray.get(i).toString())) {
                                    jsonArray.remove(i);
                                }
                            }

                        ListReference.setPin(jsonArray.toString());
                        getDeviceList();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

            view.findViewById(R.id.dl_swipe_enter).setOnClickListener(v -> {
                // This row's id becomes the device that onCreate opens automatically next time.
                AppPreference.setDeviceEnter(mDeviceLiastAdapter.getDeviceId(position));
                getDeviceList();
            });
            view.findViewById(R.id.dl_swipe_enter_cancel).setOnClickListener(v -> {
                // Storing 0 turns off the automatic opening in onCreate.
                AppPreference.setDeviceEnter(0);
                getDeviceList();
            });
            swipeLayout = view.findViewById(R.id.dl_swipe_lay);
            // These views are captured by the swipe listener below, which switches between the two
            // panels and between each button and its cancel counterpart.
            LinearLayout dl_functions = view.findViewById(R.id.dl_functions);
            LinearLayout dl_pin_functions = view.findViewById(R.id.dl_pin_functions);
            final View dl_swipe_pin_cancel =  view.findViewById(R.id.dl_swipe_pin_cancel);
            final View dl_swipe_pin =  view.findViewById(R.id.dl_swipe_pin);
            final View dl_swipe_enter_cancel =  view.findViewById(R.id.dl_swipe_enter_cancel);
            final View dl_swipe_enter =  view.findViewById(R.id.dl_swipe_enter);
            // a reused row keeps the listener it got when it was made: it reads only that row's views
            if (convertView == null) swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                @Override
                public void onStartOpen(SwipeLayout layout) { isSwipeOpen=true;    }
                @Override
                public void onOpen(SwipeLayout layout) {  isSwipeOpen=true;   }

                @Override
                public void onStartClose(SwipeLayout layout) {

                }
                @Override
                public void onClose(SwipeLayout layout) {
                    isSwipeOpen=false;
                }
                @Override
                public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

                    // A positive leftOffset shows the pin/enter panel; zero or a negative offset
                    // shows the function panel.
                    if (leftOffset > 0) {

                        // An empty pin value for the row means it is not pinned, so "pin" is
                        // offered; otherwise only "cancel pin" is shown.
                        if (mDeviceLiastAdapter.getPin(pos_now).equals("")){
                            dl_swipe_pin.setVisibility(View.VISIBLE);
                            dl_swipe_pin_cancel.setVisibility(View.GONE);
                        }else{
                            dl_swipe_pin.setVisibility(View.GONE);
                            dl_swipe_pin_cancel.setVisibility(View.VISIBLE);
                        }

                        // Only the row whose id equals the stored non-zero enter id shows "cancel
                        // enter"; every other row shows "enter".
                        if (AppPreference.getDeviceEnter()!=0&&(AppPreference.getDeviceEnter() ==mDeviceLiastAdapter.getDeviceId(pos_now))){
                            dl_swipe_enter.setVisibility(View.GONE);
                            dl_swipe_enter_cancel.setVisibility(View.VISIBLE);
                        }else{
                            dl_swipe_enter.setVisibility(View.VISIBLE);
                            dl_swipe_enter_cancel.setVisibility(View.GONE);
                        }

                        dl_pin_functions.setVisibility(View.VISIBLE);
                        dl_functions.setVisibility(View.GONE);
                    }else{
                        dl_pin_functions.setVisibility(View.GONE);
                        dl_functions.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

                }
            });

              view.findViewById(R.id.bottom_wrapper).setOnTouchListener(new View.OnTouchListener() {
                  @Override
                  public boolean onTouch(View v, MotionEvent event) {
                      // Only ACTION_DOWN records the position. Returning false leaves the event
                      // unconsumed, so the click and long-click listeners still get it.
                      if (event.getAction() == MotionEvent.ACTION_DOWN) {
                          Log.d(TAG, "onTouch: pos " + position);
                          pos_now = position;
                      }
                      return false;
                  }
              });


            view.findViewById(R.id.bottom_wrapper).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Permission and status are parsed as numbers here, so both must be numeric
                    // strings for this row.
                    DialogFragmentLongClick dialogModeChange =
                            DialogFragmentLongClick.newInstance(Long.parseLong(getSharePermission(position)),Integer.parseInt(getShareStatus(position)));
                    dialogModeChange.setListener(new DialogFragmentLongClick.DeviceLongClickListener() {
                        @Override
                        public void onClicked(int cl) {
                            // Menu indices 0 to 4 each run one action; any other index does
                            // nothing.
                            switch (cl) {
                                case 0: // fragmentShare
                                    // Sharing needs a phone number; with none stored, a dialog is
                                    // shown whose button only closes it.
                                    if (TextUtils.isEmpty(AppPreference.getPhone())) {
                                        new android.app.AlertDialog.Builder(getActivity())
                                                .setTitle(getString(R.string.share_device_title))
                                                .setMessage(R.string.share_device_not_key_phone)
                                                .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                })
                                                .show();
                                    } else {
                                        mParentActivity.fragmentShare((int) getDeviceId(position), getName(position));
                                    }
                                    break;
                                case 1: // Change name
                                    // Same rule as the row tap: a shared device with share status
                                    // "0" cannot be renamed.
                                    if ((!getSharePermission(position).equals("0"))&&(getShareStatus(position).equals("0"))) {
                                        Toast.makeText(Application.getInstance(), getString(R.string.home_can_not_change_name), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Mode 1 is used for the user's own devices (permission
                                        // "0") and mode 2 for shared ones. A shared rename is sent
                                        // through updateShareDevice, and the reload follows its
                                        // answer.
                                        DialogFragmentDeviceName dialogName =
                                                DialogFragmentDeviceName.newInstance((getSharePermission(position).equals("0"))?1:2,
                                                        mDeviceLiastAdapter.getDeviceId(position), mDeviceLiastAdapter.getName(position));
                                        dialogName.setListener(new DialogFragmentDeviceName.DeviceNameListener() {
                                            @Override
                                            public void onSuccessd(String name) {
                                                getDeviceList();
                                            }

                                            @Override
                                            public void onSucceedForShare(String name) {
                                                updateShareDevice(1,getSharePermission(position),getDeviceId(position),SHARE_TYPE_UPDATE_SHARE_NAME,name,getShareDeviceId(position));
                                            }

                                        });
                                        dialogName.show(getChildFragmentManager(), "dialogFragmentDeviceName");
                                    }
                                    break;
                                case 2: // share setting
                                    // Opens share settings with the row's share name, phone,
                                    // status and permission.
                                    mParentActivity.fragmentShare((int) getDeviceId(position), getName(position), getShareName(position), getSharePhone(position),getShareStatus(position),getSharePermission(position));
                                    break;
                                case 3: // timer
                                    DialogFragmentDeviceTime dialogFragmentDeviceTime = DialogFragmentDeviceTime.newInstance(position,getDeviceId(position));
                                    dialogFragmentDeviceTime.show(getChildFragmentManager(), "dialogFragmentDeviceTime");
                                    break;
                                case 4: // Delete
                                    new android.app.AlertDialog.Builder(getActivity())
                                            .setTitle(getString(R.string.delete_device_title))
                                            .setMessage(getString(R.string.delete_device_content, mDeviceLiastAdapter.getName(position)))
                                            .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            })
                                            .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Permission above 0 leaves the share through
                                                    // updateShareDevice with status 2 ("2" takes this
                                                    // path). "0" or a negative value calls deleteDevice.
                                                    if (Integer.parseInt(getSharePermission(position)) > 0) { // shareDevice delete
                                                        updateShareDevice(2,getSharePermission(position),getDeviceId(position),SHARE_TYPE_DELETE_SHARE,"",0);
                                                    } else {
                                                        deleteDevice(mDeviceLiastAdapter.getDeviceId(position));
                                                    }
                                                }
                                            }).show();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    dialogModeChange.show(getChildFragmentManager(), "dialogFragmentLongClick");
                    return true;
                }
            });


            // Same phone check and share call as long-press menu item 0.
            view.findViewById(R.id.dl_swipe_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (TextUtils.isEmpty(AppPreference.getPhone())) {
                        new android.app.AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.share_device_title))
                                .setMessage(R.string.share_device_not_key_phone)
                                .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show();
                    } else {
                        mParentActivity.fragmentShare((int) getDeviceId(position), getName(position));
                    }

                }
            });


            // Same check and rename dialog as long-press menu item 1.
            view.findViewById(R.id.dl_swipe_rename).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((!getSharePermission(position).equals("0"))&&(getShareStatus(position).equals("0"))){
                        Toast.makeText(Application.getInstance(),getString(R.string.home_can_not_change_name),Toast.LENGTH_SHORT).show();
                    }else {
                        DialogFragmentDeviceName dialogName =
                                DialogFragmentDeviceName.newInstance((getSharePermission(position).equals("0"))?1:2, mDeviceLiastAdapter.getDeviceId(position), mDeviceLiastAdapter.getName(position));
                        dialogName.setListener(new DialogFragmentDeviceName.DeviceNameListener() {
                            @Override
                            public void onSuccessd(String name) {
                                getDeviceList();
                            }

                            @Override
                            public void onSucceedForShare(String name) {
                                updateShareDevice(1,getSharePermission(position),getDeviceId(position),SHARE_TYPE_UPDATE_SHARE_NAME,name,getShareDeviceId(position));
                            }

                        });
                        dialogName.show(getChildFragmentManager(), "dialogFragmentDeviceName");
                    }

                }
            });


            // Same confirmation and share-or-owner delete split as long-press menu item 4.
            view.findViewById(R.id.swipe_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new android.app.AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.delete_device_title))
                            .setMessage(getString(R.string.delete_device_content, mDeviceLiastAdapter.getName(position)))
                            .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (Integer.parseInt(getSharePermission(position)) > 0) { // shareDevice delete
                                        updateShareDevice(2,getSharePermission(position),getDeviceId(position),SHARE_TYPE_DELETE_SHARE,"",0);
                                    } else {
                                        deleteDevice(mDeviceLiastAdapter.getDeviceId(position));
                                    }
                                }
                            }).show();
                }
            });


            // Opens the same share settings screen as menu item 2.
            view.findViewById(R.id.dl_need_approve_frame).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mParentActivity.fragmentShare((int) getDeviceId(position), getName(position), getShareName(position), getSharePhone(position), getShareStatus(position),getSharePermission(position));
                }
            });


            view.findViewById(R.id.dl_need_update_frame).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The dialog gets the device id, its current firmware version and the server's
                    // latest version; a successful update reloads the list.
                    DialogFragmentUpdateFirmware dialogUpdateFirmware =
                            DialogFragmentUpdateFirmware.newInstance(getDeviceId(position),getDeviceNowVer(position),getServerLastVer(position));
                    dialogUpdateFirmware.setListener(new DialogFragmentUpdateFirmware.DeviceUpdatingListener() {
                        @Override
                        public void onSuccessd() {
                            getDeviceList();
                        }
                    });
                    dialogUpdateFirmware.show(getChildFragmentManager(), "dialogFragmentUpdateFirmware");

                }
            });



            view.findViewById(R.id.dl_swipe_timeshow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the timer dialog with the row position and device id, the same as menu
                    // item 3.
                    DialogFragmentDeviceTime dialogFragmentDeviceTime = DialogFragmentDeviceTime.newInstance(position,getDeviceId(position));
                    dialogFragmentDeviceTime.show(getChildFragmentManager(), "dialogFragmentDeviceTime");

                }
            });

            return view;
        }

        /**
         * Sets isSwipeOpen on onStartOpen and onOpen and clears it on onClose; its onUpdate does
         * nothing, so it never switches the swipe panels.
         */
        SwipeLayout.SwipeListener swipeListener =
                new SwipeLayout.SwipeListener() {
                    @Override public void onStartOpen(SwipeLayout layout) { isSwipeOpen=true; }
                    @Override public void onOpen(SwipeLayout layout) {isSwipeOpen=true;}
                    @Override public void onStartClose(SwipeLayout layout) {
                    }
                    @Override public void onClose(SwipeLayout layout) {
                        isSwipeOpen=false;
                    }
                    @Override public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) { }
                    @Override public void onHandRelease(SwipeLayout layout, float xvel, float yvel) { }
                };
    }
}
