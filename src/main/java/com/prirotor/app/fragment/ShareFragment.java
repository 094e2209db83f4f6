/*
 * Runs the screen for sharing one device with other phone users, switching among five panels: an
 * empty state, a country picker, an add-share form, the list of current shares, and an incoming
 * invitation. When the view is created it fetches the share list from the server, and the reply
 * decides which panel shows. A non-empty status argument switches to invitation mode. Each server
 * call builds a JSON body, encrypts it with CryptUtils into a single "data" form field, and posts
 * it. Successful inserts, re-invites and deletes fetch the list again; accepting an invitation
 * leaves the screen. The permission choice, the remaining quotas and the selected country code are
 * fields shared by the listeners and the requests.
 */
package com.prirotor.app.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.prirotor.app.AppPreference;
import com.prirotor.app.Application;
import com.prirotor.app.R;
import com.prirotor.app.adapter.ShareListAdapter;
import com.prirotor.app.api.PriroTorContentProvider;
import com.prirotor.app.datamodel.Snippet;
import com.prirotor.app.dependencies.IRestfulServiceProvider;
import com.prirotor.app.dependencies.restfulserviceprovider.FormUrlEncodedJsonObjectRequest;
import com.prirotor.app.utilities.CryptUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The loader callbacks only read local device rows; the visible panels are driven by the network
 * replies.
 */
public class ShareFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Argument bundle keys written by the newInstance factories and read back in onCreate.
     */
    private static String DEVICE_ID = "device_id";
    private static String DEVICE_NAME = "device_name";

    private static String SHARED_NAME = "shared_name";
    private static String SHARED_PHONE = "shared_phone";

    /**
     * The value stored under this key decides the mode: any non-empty status makes the list reply
     * fill the invitation panel instead of the share list.
     */
    private static String DEVICE_STATUS = "status";
    private static String SHARED_PERMISSION = "shared_permission";

    private String TAG = "ShareFra";
    /**
     * Loader ids checked in onCreateLoader and onLoadFinished; onCreateLoader builds a loader only
     * for the first id.
     */
    final int LOAD_DEVICE_VALUE = 1;
    final int LOAD_DEVICE_VALUE_2 = 2;
    private IRestfulServiceProvider mRestfulServiceProvider;
    /**
     * Stays -1 when no device id argument is given, and is then sent to the server as the string
     * "-1".
     */
    private int mDevice = -1;
    private String mDeviceName = "";

    /**
     * Remaining share quotas. Each successful list reply resets them to 8 controllers and 30
     * viewers, then subtracts the shares already counted by the adapter; the confirm button checks
     * them before inserting.
     */
    private int mControlNumbers = 8;
    private int mReadablenumbers = 30;

    private Spinner mCountry;
    /**
     * Read when the fragment is constructed, through the application's resources. The spinner
     * position indexes this array, so its entries must line up one for one with R.array.country.
     */
    private String[] mCountryCode = Application.getInstance().getResources().getStringArray(R.array.country_code);
    /**
     * Stays null until the spinner reports its first selection; the access button and the insert
     * request both read it.
     */
    private String countryCode;
    private RelativeLayout mCountryLayout;

    /*------------Add--------------*/
    LinearLayout mAddLayout;
    TextView mDeviceTitleTextView;
    EditText mPhoneInputView;
    TextView mControlShowView;
    TextView mReadableShowView;
    TextView mClickControlView;
    TextView mClickReadableView;
    TextView mClickConfirmView;
    private TextView mAccessTextView;
    TextView mAddShareTextView;
    /*------------Add--------------*/

    /*------------List--------------*/
    RelativeLayout mListLayout;
    ListView mListView;
    ImageView mAddImageView;
    TextView mListControllShowView;
    TextView mListReadShowView;
    /**
     * Unselected background for the two permission buttons, picked by theme type: type 1 uses the
     * plain shape and any other type uses the "_s" variant. The selected button gets black54
     * instead.
     */
    private final int backGroundRes = AppPreference.getAppThemeColorType() == 1 ? R.drawable.shape_rect_st_theme_bg_white : R.drawable.shape_rect_st_theme_bg_white_s;
    /*------------List--------------*/

    /*------------Invite--------------*/
    RelativeLayout mInviteLayout;
    TextView mInviteContentView;
    TextView mAgree;
    TextView mRefuse;
    /*------------Invite--------------*/

    /*----------Control--------------*/
    private int mPermission = 0;

    /**
     * Selects which field updateShareDeviceFromSender writes: UPDATE sends "status" and DELETE
     * sends "trash".
     */
    private final int SHARE_TYPE_UPDATE = 0;
    private final int SHARE_TYPE_DELETE = 1;
    /*----------Control--------------*/

    FrameLayout mEmptyLayout;

    LoaderManager mLoader;

    /**
     * Invitation details taken from the arguments. mSharePermission defaults to "0" and is sent
     * unchanged when the invitation is accepted.
     */
    private String mShareName = "";
    private String mSharePhone = "";
    private String mSharePermission = "";

    private String mStatus = "";

    private ShareListAdapter mAdapter;

    Toast mToast;


    /**
     * Builds a fragment without a status argument, so the list reply shows the sender's share
     * list.
     */
    public static ShareFragment newInstance(int deviceId, String deviceName) {

        ShareFragment newFragment = new ShareFragment();
        Bundle args = new Bundle();
        args.putInt(DEVICE_ID, deviceId);
        args.putString(DEVICE_NAME, deviceName);
        newFragment.setArguments(args);
        return newFragment;
    }

    /**
     * Builds a fragment that also carries the sharer's details and a status, which sends the list
     * reply down the invitation branch.
     */
    public static ShareFragment newInstance(int deviceId, String deviceName, String sharedName,
                                            String sharedPhone, String status, String permission) {

        ShareFragment newFragment = new ShareFragment();
        Bundle args = new Bundle();
        args.putInt(DEVICE_ID, deviceId);
        args.putString(DEVICE_NAME, deviceName);

        args.putString(SHARED_NAME, sharedName);
        args.putString(SHARED_PHONE, sharedPhone);
        args.putString(DEVICE_STATUS, status);
        args.putString(SHARED_PERMISSION, permission);
        newFragment.setArguments(args);
        return newFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Taken from the host activity's support loader manager, so any loaders belong to the
        // activity and not to this fragment.
        mLoader = getActivity().getSupportLoaderManager();

        // Any missing key falls back to a default: id -1, device name "default", phone "default",
        // an empty status and permission "0".
        if (getArguments() != null) {
            mDevice = getArguments().getInt(DEVICE_ID, -1);
            mDeviceName = getArguments().getString(DEVICE_NAME, "default");

            mShareName = getArguments().getString(SHARED_NAME, "");
            mSharePhone = getArguments().getString(SHARED_PHONE, "default");

            mStatus = getArguments().getString(DEVICE_STATUS, "");
            mSharePermission = getArguments().getString(SHARED_PERMISSION, "0");
        }


        mRestfulServiceProvider = Application.getRestfulService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built and wired first, because getShareList at once calls refreshLayout,
        // which changes the visibility of the panels found here.
        View rootView = inflater.inflate(R.layout.fragment_share, null, false);
        findView(rootView);
        setListener();

        // The fetch runs every time the view is created, so returning to this fragment from the
        // back stack loads the list again.
        getShareList();
        return rootView;
    }

    @Override
    protected String onCreatePageTitle() {
        return getString(R.string.share_title);
    }


    /**
     * Adds the swipe-menu actions to each row of the base share list adapter. Each action turns
     * the row's item id into a server update.
     */
    private class ShareListClickAdapter extends ShareListAdapter {

        public ShareListClickAdapter(Activity activity, JSONArray result) {
            super(activity, result);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows may be recycled views, so the listeners are set again on every call; each one
            // captures this call's final position.
            View view = super.getView(position, convertView, parent);

            View bottomView = view.findViewById(R.id.bottom_wrapper);
            // Returning false leaves the long press unconsumed, so it reaches any other handler.
            bottomView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return false;
                }
            });

            view.findViewById(R.id.swipe_share_reinvite).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Re-invites the person on this row by sending status 0 for the share id
                    // returned by getItemId.
                    updateShareDeviceFromSender(getItemId(position), 0, SHARE_TYPE_UPDATE);
                }
            });

            view.findViewById(R.id.swipe_share_change_power).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            view.findViewById(R.id.swipe_share_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletes the share on this row by sending trash 1; a success reply fetches
                    // the list again.
                    updateShareDeviceFromSender(getItemId(position), 1, SHARE_TYPE_DELETE);
                }
            });

            return view;
        }
    }


    private void findView(View mRootView) {

        mDeviceTitleTextView = mRootView.findViewById(R.id.device_title);

        int master_icon = AppPreference.getAppThemeColorType() == 1 ? R.drawable.master_icon : R.drawable.master_icon_s;
        // Theme type 1 uses the plain icon; any other type uses the "_s" variant.
        Drawable DrawableLeft = ContextCompat.getDrawable(requireContext(), master_icon);
        if (DrawableLeft != null) {
            // setCompoundDrawables draws a drawable with its own bounds, so a 60×60 box is set
            // first; without bounds the icon would have no size.
            DrawableLeft.setBounds(0, 0, 60, 60);
            mDeviceTitleTextView.setCompoundDrawables(null, null, DrawableLeft, null);
        }
        mEmptyLayout = mRootView.findViewById(R.id.empty_layout);
        mAddShareTextView = mRootView.findViewById(R.id.add_share);

        int add_share = R.drawable.prirotor_add;
        if (AppPreference.getAppThemeColorType() != 1) {
            add_share = R.drawable.prirotor_add_s;
        }
        DrawableLeft = ContextCompat.getDrawable(requireContext(), add_share);
        if (DrawableLeft != null) {
            DrawableLeft.setBounds(0, 0, 60, 60);
            mAddShareTextView.setCompoundDrawables(DrawableLeft, null, null, null);
        }

        mCountryLayout = mRootView.findViewById(R.id.country_layout);

        mCountry = mRootView.findViewById(R.id.country);
        // Fills the spinner from R.array.country; the matching codes come from mCountryCode at the
        // same index.
        ArrayAdapter<CharSequence> countryList = ArrayAdapter.createFromResource(requireContext(),
                R.array.country, R.layout.spinner_device_item_2);

        mCountry.setAdapter(countryList);
        mCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemSelected: aaa3 >> " + mCountryCode[position]);
                // Stores the code for the selected row, which the access check and the insert
                // request use. An empty code shows a toast, and the access button will then refuse
                // to move on.
                countryCode = mCountryCode[position];
                if (countryCode.equals("")) {

                    // The earlier toast is cancelled first, so repeated picks replace the message
                    // instead of queueing new ones.
                    if (mToast != null) {
                        mToast.cancel();
                    }
                    mToast = Toast.makeText(getActivity().getBaseContext(), getString(R.string.login_type_already_have_account), Toast.LENGTH_SHORT);
                    mToast.show();

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mAccessTextView = mRootView.findViewById(R.id.access);
        mAccessTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a non-empty country code opens the add form (state 1); an empty one repeats
                // the toast and the picker stays on screen.
                if (countryCode.equals("")) {
                    if (mToast != null) {
                        mToast.cancel();
                    }
                    mToast = Toast.makeText(getActivity().getBaseContext(), getString(R.string.login_type_already_have_account), Toast.LENGTH_SHORT);
                    mToast.show();
                } else {
                    refreshLayout(1);
                }
            }
        });

        /*------------Add--------------*/
        mAddLayout = mRootView.findViewById(R.id.add_layout);
        mClickConfirmView = mRootView.findViewById(R.id.confirm_view);
        mControlShowView = mRootView.findViewById(R.id.controlable_view);
        mReadableShowView = mRootView.findViewById(R.id.readable_view);

        mPhoneInputView = mRootView.findViewById(R.id.enter_phone_edit);

        mClickControlView = mRootView.findViewById(R.id.click_controlable);

        int user_icon = AppPreference.getAppThemeColorType() == 1 ? R.drawable.user_icon : R.drawable.user_icon_s;
        DrawableLeft = ContextCompat.getDrawable(requireContext(), user_icon);
        if (DrawableLeft != null) {
            // These buttons use larger 80×80 bounds than the 60×60 title and add icons.
            DrawableLeft.setBounds(0, 0, 80, 80);
            mClickControlView.setCompoundDrawables(DrawableLeft, null, null, null);
        }

        mClickReadableView = mRootView.findViewById(R.id.click_readable);

        int viewers_icon = AppPreference.getAppThemeColorType() == 1 ? R.drawable.viewers_icon : R.drawable.viewers_icon_s;
        DrawableLeft = ContextCompat.getDrawable(requireContext(), viewers_icon);
        if (DrawableLeft != null) {
            DrawableLeft.setBounds(0, 0, 80, 80);
            mClickReadableView.setCompoundDrawables(DrawableLeft, null, null, null);
        }


        /*------------Add--------------*/

        /*------------List--------------*/
        mListLayout = mRootView.findViewById(R.id.share_layout);
        mListView = mRootView.findViewById(R.id.share_list);
        mAddImageView = mRootView.findViewById(R.id.add_share_user);
        // Same theme rule as the other icons, written the other way round: any type other than 1
        // gets the "_s" image.
        mAddImageView.setImageResource(AppPreference.getAppThemeColorType() != 1 ? R.drawable.prirotor_add_s : R.drawable.prirotor_add);
        mListControllShowView = mRootView.findViewById(R.id.share_controllable);
        mListReadShowView = mRootView.findViewById(R.id.share_readable);

        /*------------List--------------*/

        /*------------Invite--------------*/
        mInviteLayout = mRootView.findViewById(R.id.invite_layout);
        mInviteContentView = mRootView.findViewById(R.id.invited_content);
        mAgree = mRootView.findViewById(R.id.agree);
        mRefuse = mRootView.findViewById(R.id.back);
        /*------------Invite--------------*/
        mDeviceTitleTextView.setText(getString(R.string.share_title_device, mDeviceName));
    }

    private void setListener() {

        // Opens the country picker (state 4). From there the access button leads to the add form.
        mAddShareTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshLayout(4);
            }
        });

        /*---------Add----------*/
        mClickConfirmView.setOnClickListener(v -> {

            // Only the length is checked: more than 15 characters shows the pattern error, while
            // an empty field has length 0 and passes.
            if (mPhoneInputView.getText().toString().length() <= 15) {

                if (mPermission == 0) {
                    showToast(getString(R.string.share_permission_not_choice));
                } else {
                    // A permission is blocked only when its own quota is used up. For example,
                    // with 8 controllable slots and 8 controllable shares listed, mControlNumbers
                    // is 0, so picking 1 shows the not-enough toast, while picking 2 still works
                    // if viewer slots remain.
                    if ((mControlNumbers < 1 && mPermission == 1) || (mReadablenumbers < 1 && mPermission == 2)) {
                        showToast(getString(R.string.share_not_enough_number));
                    } else {
                        sendShareInsert();
                    }
                }
            } else {
                showToast(getString(R.string.authentic_phone_error_pattern));
            }

        });

        mClickControlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks controllable as chosen and gives the other button its unselected
                // background, so only one choice ever looks selected.
                mPermission = 1;
                mClickReadableView.setBackgroundResource(backGroundRes);
                mClickControlView.setBackgroundResource(R.color.black54);
            }
        });

        mClickReadableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPermission = 2;
                mClickReadableView.setBackgroundResource(R.color.black54);
                mClickControlView.setBackgroundResource(backGroundRes);
            }
        });

        /*---------Add----------*/

        /*---------List----------*/
        mAddImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the phone, the permission and both highlights before showing the country
                // picker, so a new share starts with an empty form.
                mPhoneInputView.setText("");
                mPermission = 0;
                mClickReadableView.setBackgroundResource(backGroundRes);
                mClickControlView.setBackgroundResource(backGroundRes);
                refreshLayout(4);
            }
        });
        /*---------List----------*/

        /*---------Invite----------*/
        mAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accepts the invitation by sending status 1 together with the permission from the
                // arguments.
                updateShareDeviceFromShared(1);
            }
        });

        mRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refusing sends nothing to the server; it only pops this fragment off the back
                // stack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        /*---------Invite----------*/


    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOAD_DEVICE_VALUE:
                // Queries the local device table for the row whose _id equals the "device_id" int
                // in the loader arguments. Any other id gets no loader.
                return new CursorLoader(getActivity(), PriroTorContentProvider.CONTENT_URI_PRIROTOR_DEVICE, Snippet.prirotor_device.PROJECTION_ALL, "_id=?", new String[]{String.valueOf(args.getInt("device_id"))}, null);
            default:
                // An invalid id was passed in
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        switch (loader.getId()) {
            case LOAD_DEVICE_VALUE:
                // Resets the viewer quota and shows a fixed title only when the device row exists
                // and no device id argument was given.
                if (cursor.getCount() > 0 && mDevice == -1) {
                    mReadablenumbers = 30;
                    mDeviceTitleTextView.setText("default - 分享設定");
                }
                break;
            case LOAD_DEVICE_VALUE_2:
                // Shows the empty panel when the cursor has no rows and hides it when it has at
                // least one.
                if (cursor.getCount() > 0) {
                    mEmptyLayout.setVisibility(View.GONE);
                } else {
                    mEmptyLayout.setVisibility(View.VISIBLE);
                }

                break;
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private void getShareList() {

        // The empty panel shows while the request is running; the reply then replaces it with the
        // list or the invitation panel.
        refreshLayout(0);
        mParentActivity.getLoadingShow();

        String url = "http://203.0.113.10/api/";
        Map<String, String> params = new HashMap<>();
        String data = "";

        JSONObject json = new JSONObject();

        String lang = "en";

        // Maps the language preference to the code the server expects. A type outside 0 to 4 keeps
        // the default "en".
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
            json.put("api", "devices");
            json.put("formaction", "devices_share_get");
            json.put("type", AppPreference.getLoginType());
            json.put("email", AppPreference.getMail());
            json.put("phone", AppPreference.getPhone());
            json.put("country_code", AppPreference.getCountryCode());
            json.put("openid", AppPreference.getOpenId());
            // The device id is sent as a string, including -1 when no argument was given.
            json.put("device_id", String.valueOf(mDevice));
            json.put("lang", lang);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole JSON body travels encrypted in the one "data" form field; the reply's "data"
        // field is decrypted with the matching CryptUtils call.
        data = CryptUtils.encrypt(json.toString());

        params.put("data", data);
        FormUrlEncodedJsonObjectRequest jsObjRequest = new FormUrlEncodedJsonObjectRequest(
                IRestfulServiceProvider.AbstractBaseRequest.RequestMethod.POST, url, params, new IRestfulServiceProvider.AbstractBaseRequest.RequestResponseListener<JSONObject>() {
            @Override
            public void onRequestResponse(JSONObject response) {

                mParentActivity.getLoadingHide();
                if (null != response) {
                    // Only status "success" with code "0000" updates the panels. Code "0001" and
                    // any non-success status show the server's message; any other code under
                    // success does nothing after the loading indicator is hidden.
                    if (response.optString("status").equals("success")) {
                        if (response.optString("code").equals("0000")) {

                            String decry_Data = CryptUtils.decrypt(response.optString("data"));
                            Log.d(TAG, "onRequestResponse: decry_Data >> " + decry_Data);

                            try {
                                JSONArray arr = new JSONArray(decry_Data);
                                // Quotas are reset before subtracting, so fetching the list again
                                // never counts the same shares twice.
                                mControlNumbers = 8;
                                mReadablenumbers = 30;
                                if (arr.length() > 0) {


                                    // An empty status means sender mode: the array becomes the
                                    // share list. Otherwise only the first element is read, as the
                                    // invitation.
                                    if (TextUtils.isEmpty(mStatus)) {

                                        refreshLayout(2);
                                        mAdapter = new ShareListClickAdapter(getActivity(), arr);
                                        // For example, a list holding 3 controllable and 5
                                        // readable shares leaves 8 − 3 = 5 controllers and 30 − 5
                                        // = 25 viewers.
                                        mControlNumbers = mControlNumbers - mAdapter.getControllableNum();
                                        mReadablenumbers = mReadablenumbers - mAdapter.getReadableNum();
                                        mListView.setAdapter(mAdapter);


                                    } else {
                                        // arr has at least one element here, because of the length
                                        // check above.
                                        JSONObject item = arr.getJSONObject(0);

                                        refreshLayout(3);
                                        String memberName = item.optString("member_name", "");
                                        String memberPhone = item.optString("member_phone", "default");

                                        // Pads a non-empty name with spaces so it fits the
                                        // sentence template; an empty name adds nothing to the
                                        // text.
                                        memberName = TextUtils.isEmpty(memberName)?"":" "+memberName+" ";

                                        mInviteContentView.setText(getString(R.string.share_new_user_invite, memberName, memberPhone, mDeviceName));
                                    }


                                } else {
                                    // An empty array brings back the empty panel and leaves the
                                    // quotas at their full values.
                                    refreshLayout(0);
                                }

                                // The same counts go to the list labels and the add-form labels.
                                // They are written after any success reply, even an empty array,
                                // so both always show the latest quotas.
                                mListControllShowView.setText(getString(R.string.share_controlable_view_text, mControlNumbers));
                                mListReadShowView.setText(getString(R.string.share_readable_view_text, mReadablenumbers));

                                mControlShowView.setText(getString(R.string.share_controlable_view_text, mControlNumbers));
                                mReadableShowView.setText(getString(R.string.share_readable_view_text, mReadablenumbers));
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
            public void onRequestError(int status, byte[] bytes) {
                mParentActivity.getLoadingHide();
                // A network failure hides the loading indicator and shows a general connection
                // error; the panels stay as they were.
                Toast.makeText(Application.getInstance(), getString(R.string.share_connect_error), Toast.LENGTH_SHORT).show();
            }
        });
        mRestfulServiceProvider.execute(jsObjRequest, this);
    }

    /**
     * Sends a new share for the phone in the input field, using the selected area code and
     * permission. On code "0000" it fetches the list again, so the new row appears and the quotas
     * are recounted.
     */
    private void sendShareInsert() {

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

        mParentActivity.getLoadingShow();

        String url = "http://203.0.113.10/api/";
        Map<String, String> params = new HashMap<>();
        String data = "";

        JSONObject json = new JSONObject();

        try {
            json.put("api", "devices");
            json.put("formaction", "devices_share_insert");
            json.put("type", AppPreference.getLoginType());
            json.put("email", AppPreference.getMail());
            // The area code picked in the spinner goes in its own field, apart from the signed-in
            // user's phone and country code.
            json.put("share_phone_area_code", countryCode);
            json.put("phone", AppPreference.getPhone());
            json.put("country_code", AppPreference.getCountryCode());
            json.put("openid", AppPreference.getOpenId());
            json.put("device_id", String.valueOf(mDevice));

            json.put("share_member_phone", mPhoneInputView.getText().toString());

            // Sent as "1" or "2"; the confirm listener already rules out 0.
            json.put("permission", String.valueOf(mPermission));
            json.put("lang", lang);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        data = CryptUtils.encrypt(json.toString());

        params.put("data", data);
        FormUrlEncodedJsonObjectRequest jsObjRequest = new FormUrlEncodedJsonObjectRequest(
                IRestfulServiceProvider.AbstractBaseRequest.RequestMethod.POST, url, params, new IRestfulServiceProvider.AbstractBaseRequest.RequestResponseListener<JSONObject>() {
            @Override
            public void onRequestResponse(JSONObject response) {

                mParentActivity.getLoadingHide();
                if (null != response) {
                    if (response.optString("status").equals("success")) {
                        if (response.optString("code").equals("0000")) {

                            getShareList();

                        } else if (response.optString("code").equals("0001")) {
                            Toast.makeText(Application.getInstance(), response.optString("message", "error"), Toast.LENGTH_SHORT).show();
                        } else if (response.optString("code").equals("0003")) {
                            Toast.makeText(Application.getInstance(), response.optString("message", "error"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(Application.getInstance(), response.optString("message", "error"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new IRestfulServiceProvider.AbstractBaseRequest.RequestErrorListener() {
            @Override
            public void onRequestError(int status, byte[] bytes) {
                mParentActivity.getLoadingHide();
                Toast.makeText(Application.getInstance(), getString(R.string.share_connect_error), Toast.LENGTH_SHORT).show();
            }
        });
        mRestfulServiceProvider.execute(jsObjRequest, this);
    }

    /**
     * Shows exactly one panel: 0 empty, 1 add form, 2 share list, 3 invitation, 4 country picker.
     * Any other value hides all five.
     */
    private void refreshLayout(int state) {
        switch (state) {
            case 0:
                mInviteLayout.setVisibility(View.GONE);
                mListLayout.setVisibility(View.GONE);
                mCountryLayout.setVisibility(View.GONE);
                mAddLayout.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                mInviteLayout.setVisibility(View.GONE);
                mListLayout.setVisibility(View.GONE);
                mCountryLayout.setVisibility(View.GONE);
                mAddLayout.setVisibility(View.VISIBLE);
                mEmptyLayout.setVisibility(View.GONE);
                break;
            case 2:
                mInviteLayout.setVisibility(View.GONE);
                mListLayout.setVisibility(View.VISIBLE);
                mCountryLayout.setVisibility(View.GONE);
                mAddLayout.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.GONE);
                break;
            case 3:
                mInviteLayout.setVisibility(View.VISIBLE);
                mListLayout.setVisibility(View.GONE);
                mCountryLayout.setVisibility(View.GONE);
                mAddLayout.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.GONE);
                break;
            case 4:
                mInviteLayout.setVisibility(View.GONE);
                mListLayout.setVisibility(View.GONE);
                mCountryLayout.setVisibility(View.VISIBLE);
                mAddLayout.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.GONE);
                break;
            default:
                mInviteLayout.setVisibility(View.GONE);
                mListLayout.setVisibility(View.GONE);
                mCountryLayout.setVisibility(View.GONE);
                mAddLayout.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Answers an invitation as the person invited: the signed-in user's own phone is sent as the
     * share member, together with the device id and permission from the arguments. A success
     * closes the screen.
     */
    private void updateShareDeviceFromShared(int status) {

        mParentActivity.getLoadingShow();

        String url = "http://203.0.113.10/api/";
        Map<String, String> params = new HashMap<>();
        String data = "";

        JSONObject json = new JSONObject();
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
        String share_phone = AppPreference.getPhone();
        try {
            json.put("api", "devices");
            json.put("formaction", "devices_share_update");
            json.put("type", AppPreference.getLoginType());
            json.put("email", AppPreference.getMail());
            json.put("phone", AppPreference.getPhone());
            json.put("country_code", AppPreference.getCountryCode());
            json.put("openid", AppPreference.getOpenId());

            json.put("device_id", String.valueOf(mDevice));
            json.put("share_member_phone", share_phone);
            // Sent as the string from the arguments, "0" when none was given, not the mPermission
            // chosen in the add form.
            json.put("permission", mSharePermission);
            json.put("status", String.valueOf(status));
            json.put("lang", lang);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        data = CryptUtils.encrypt(json.toString());

        params.put("data", data);
        FormUrlEncodedJsonObjectRequest jsObjRequest = new FormUrlEncodedJsonObjectRequest(
                IRestfulServiceProvider.AbstractBaseRequest.RequestMethod.POST, url, params, new IRestfulServiceProvider.AbstractBaseRequest.RequestResponseListener<JSONObject>() {
            @Override
            public void onRequestResponse(JSONObject response) {

                mParentActivity.getLoadingHide();
                if (null != response) {
                    if (response.optString("status").equals("success")) {
                        if (response.optString("code").equals("0000")) {
                            // A successful answer pops this fragment, which leaves the invitation
                            // screen.
                            getActivity().getSupportFragmentManager().popBackStack();
                        } else if (response.optString("code").equals("0001")) {
                            Toast.makeText(Application.getInstance(), response.optString("message", "error"), Toast.LENGTH_SHORT).show();
                        } else if (response.optString("code").equals("0003")) {
                            Toast.makeText(Application.getInstance(), response.optString("message", "error"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(Application.getInstance(), response.optString("message", "error"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new IRestfulServiceProvider.AbstractBaseRequest.RequestErrorListener() {
            @Override
            public void onRequestError(int status, byte[] bytes) {
                mParentActivity.getLoadingHide();
                Toast.makeText(Application.getInstance(), getString(R.string.share_connect_error), Toast.LENGTH_SHORT).show();
            }
        });
        mRestfulServiceProvider.execute(jsObjRequest, this);
    }

    /**
     * Changes one share from the sender's list, found by its share id instead of by device and
     * phone. On code "0000" it fetches the list again, so the list and quotas show the change.
     */
    private void updateShareDeviceFromSender(long shareId, int statusOrTrash, int type) {

        mParentActivity.getLoadingShow();

        String url = "http://203.0.113.10/api/";
        Map<String, String> params = new HashMap<>();
        String data = "";

        JSONObject json = new JSONObject();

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
            json.put("api", "devices");
            json.put("formaction", "devices_share_update");
            json.put("type", AppPreference.getLoginType());
            json.put("email", AppPreference.getMail());
            json.put("phone", AppPreference.getPhone());
            json.put("country_code", AppPreference.getCountryCode());
            json.put("openid", AppPreference.getOpenId());

            json.put("device_share_id", String.valueOf(shareId));
            json.put("lang", lang);
            // Only one of "trash" or "status" is written; a type that matches neither constant
            // sends the request with neither field.
            switch (type) {
                case SHARE_TYPE_DELETE:
                    json.put("trash", String.valueOf(statusOrTrash));
                    break;
                case SHARE_TYPE_UPDATE:
                    json.put("status", String.valueOf(statusOrTrash));
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        data = CryptUtils.encrypt(json.toString());

        params.put("data", data);
        FormUrlEncodedJsonObjectRequest jsObjRequest = new FormUrlEncodedJsonObjectRequest(
                IRestfulServiceProvider.AbstractBaseRequest.RequestMethod.POST, url, params, new IRestfulServiceProvider.AbstractBaseRequest.RequestResponseListener<JSONObject>() {
            @Override
            public void onRequestResponse(JSONObject response) {

                mParentActivity.getLoadingHide();
                if (null != response) {
                    if (response.optString("status").equals("success")) {
                        if (response.optString("code").equals("0000")) {

                            getShareList();

                        } else if (response.optString("code").equals("0001")) {
                            Toast.makeText(Application.getInstance(), response.optString("message", "error"), Toast.LENGTH_SHORT).show();
                        } else if (response.optString("code").equals("0003")) {

                            Toast.makeText(Application.getInstance(), response.optString("message", "error"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(Application.getInstance(), response.optString("message", "error"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new IRestfulServiceProvider.AbstractBaseRequest.RequestErrorListener() {
            @Override
            public void onRequestError(int status, byte[] bytes) {
                mParentActivity.getLoadingHide();
                Toast.makeText(Application.getInstance(), getString(R.string.share_connect_error), Toast.LENGTH_SHORT).show();
            }
        });
        mRestfulServiceProvider.execute(jsObjRequest, this);
    }

}
