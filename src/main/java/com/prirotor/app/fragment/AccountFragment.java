/*
 * Shows the signed-in member's profile for editing and lets the member either log out or send the
 * edits to the server. onCreateView fills four fields from AppPreference, makes the member id
 * read-only, locks the phone or mail field depending on the login type, and wires the two buttons.
 * The fix button validates phone and mail, then calls updateAccountParam. That method builds a
 * JSON payload whose keys depend on the login type, encrypts it into one form field and posts it
 * through the provider obtained in onCreate. Only an accepted reply writes the edited values back
 * to AppPreference and pops this fragment off the back stack.
 */
package com.prirotor.app.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.prirotor.app.AppPreference;
import com.prirotor.app.Application;
import com.prirotor.app.R;
import com.prirotor.app.activities.SelectLanguageActivity;
import com.prirotor.app.dependencies.IRestfulServiceProvider;
import com.prirotor.app.dependencies.restfulserviceprovider.FormUrlEncodedJsonObjectRequest;
import com.prirotor.app.utilities.CryptUtils;
import com.prirotor.app.utilities.FormatCheckUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountFragment extends BaseFragmentForOther {

    private static final String TAG = "AccountFragment";

    /**
     * Set in onCreate; updateAccountParam relies on it, and that method can only run from a button
     * created later in onCreateView.
     */
    private IRestfulServiceProvider mRestfulServiceProvider;

    EditText edit_name;
    EditText edit_phone;
    EditText edit_id;
    EditText edit_mail;

    @Override
    protected String onCreatePageTitle() {
        return getString(R.string.other_account);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRestfulServiceProvider = Application.getRestfulService();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent; the fragment manager attaches the returned view itself.
        final View view = inflater.inflate(R.layout.fragment_account, null, false);

        edit_name = view.findViewById(R.id.edit_name);
        edit_phone = view.findViewById(R.id.edit_phone);
        edit_id = view.findViewById(R.id.edit_id);
        edit_mail = view.findViewById(R.id.edit_mail);

        View cancelButton = view.findViewById(R.id.cancel);
        View fixButton = view.findViewById(R.id.fix);

        edit_name.setText(AppPreference.getName());
        edit_phone.setText(AppPreference.getPhone());
        edit_id.setText(AppPreference.getMemberId());
        edit_mail.setText(AppPreference.getMail());

        // The member id is shown but can never be edited here.
        edit_id.setEnabled(false);

        // Login type 1 locks the phone field, so the phone is never among the values the member
        // can change for that type; the attached listener would show the binding message.
        if(Integer.parseInt(AppPreference.getLoginType()) == 1) {
            edit_phone.setEnabled(false);
            edit_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showToast(getString(R.string.other_account_isBinding));
                }
            });
        }

        // Login type 2 does the same for the mail field.
        if(Integer.parseInt(AppPreference.getLoginType()) == 2) {
            edit_mail.setEnabled(false);
            edit_mail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showToast(getString(R.string.other_account_isBinding));
                }
            });
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A confirmation dialog guards logout; the null negative listener just dismisses
                // the dialog.
                new AlertDialog.Builder(getContext())
                        .setMessage(getString(R.string.other_account_logout_check))
                        .setPositiveButton(getString(R.string.action_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // 清除登入狀態
                                AppPreference.setIsLogin(false);
                                // Login type, mail, phone and openid are cleared together with the
                                // login flag, while the name and member id stay stored.
                                AppPreference.setLoginType("");
                                AppPreference.setMail("");
                                AppPreference.setPhone("");
                                AppPreference.setOpenId("");

                                // 回到選擇語言頁面
                                getActivity().finish();
                                // CLEAR_TASK with NEW_TASK starts the language page as the root of
                                // a fresh task, so Back cannot return to any screen of the
                                // logged-in session.
                                Intent intent = new Intent(getContext(), SelectLanguageActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(getString(R.string.action_cancel), null)
                        .show();
            }
        });

        fixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each field passes when empty or well formed, and both checks run before
                // returning. Because showToast cancels the previous toast, if both are invalid
                // only the email message remains visible.
                boolean flag = true;
                if(TextUtils.isEmpty(edit_phone.getText().toString()) ||
                        FormatCheckUtils.isPhoneLegal(edit_phone.getText().toString())) {
                } else {
                    showToast(getString(R.string.authentic_phone_error_pattern));
                    flag = false;
                }

                if(TextUtils.isEmpty(edit_mail.getText().toString()) ||
                        FormatCheckUtils.isEmailVaild(edit_mail.getText().toString())) {
                } else {
                    showToast(getString(R.string.authentic_email_error_pattern));
                    flag = false;
                }

                if(!flag) {
                    return;
                }

                updateAccountParam();
            }
        });

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the soft keyboard when the page stops, since the edit fields may still hold focus.
        mParentActivity.setHideKeyboard();
    }

    private void updateAccountParam() {
        // Starts as "en" so any language type outside 0 to 4 still sends a code. Type 0 sends an
        // empty string.
        String lang_code = "en";

        switch (AppPreference.getLanguageType()) {
            case 0:
                lang_code = "";
                break;
            case 1:
                lang_code = "cn";
                break;
            case 2:
                lang_code = "en";
                break;
            case 3:
                lang_code = "nl";
                break;
            case 4:
                lang_code = "jp";
                break;
        }

        // Both the response and the error listener hide this loading indicator again.
        mParentActivity.getLoadingShow();

        Map<String, String> params = new HashMap<>();
        JSONObject param = new JSONObject();
        try {
            param.put("api", "members");
            param.put("formaction", "members_update");
            param.put("type", AppPreference.getLoginType());
            param.put("lang", lang_code);

            // Types 3 and 4 send all three edits under new_ keys. Type 2 sends its locked mail
            // under email, and type 1 sends its locked phone under phone together with
            // country_code. Any other type sends none of the edited fields.
            switch (Integer.parseInt(AppPreference.getLoginType())) {
                case 4:
                case 3:
                    param.put("new_name", edit_name.getText().toString());
                    param.put("new_phone", edit_phone.getText().toString());
                    param.put("new_email", edit_mail.getText().toString());
                    break;
                case 2:
                    param.put("new_name", edit_name.getText().toString());
                    param.put("new_phone", edit_phone.getText().toString());
                    param.put("email", edit_mail.getText().toString());
                    break;
                case 1:
                    param.put("new_name", edit_name.getText().toString());
                    param.put("phone", edit_phone.getText().toString());
                    param.put("country_code", AppPreference.getCountryCode());
                    param.put("new_email", edit_mail.getText().toString());
                    break;
            }

            param.put("openid", AppPreference.getOpenId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The whole JSON object travels encrypted inside a single form field named data.
        params.put("data", CryptUtils.encrypt(param.toString()));
        final FormUrlEncodedJsonObjectRequest requestUpdate = new FormUrlEncodedJsonObjectRequest(
                IRestfulServiceProvider.AbstractBaseRequest.RequestMethod.POST,
                "http://203.0.113.10/api/",
                params,
                new IRestfulServiceProvider.AbstractBaseRequest.RequestResponseListener<JSONObject>() {
                    @Override
                    public void onRequestResponse(JSONObject response) {
                        mParentActivity.getLoadingHide();
                        // A null response only hides the loading indicator and shows nothing.
                        if (response != null) {
                            if (response.optString("status").equals("success")) {
                                // An update counts as accepted only when status is "success" and
                                // code is "0000". The values saved are whatever the fields hold
                                // when the reply arrives.
                                if (response.optString("code").equals("0000")) {
                                    AppPreference.setName(edit_name.getText().toString());
                                    AppPreference.setMail(edit_mail.getText().toString());
                                    AppPreference.setPhone(edit_phone.getText().toString());

                                    Toast.makeText(Application.getInstance(), response.optString("message", "Success"), Toast.LENGTH_SHORT).show();
                                    // Leaves the account page once the server has accepted the
                                    // change.
                                    getActivity().getSupportFragmentManager().popBackStack();
                                } else {
                                    // The server's message is shown, or "error" when it has none.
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
                mParentActivity.getLoadingHide();
                // Any transport error shows one generic connection message; the error code and
                // body are ignored.
                Toast.makeText(Application.getInstance(), getString(R.string.other_account_connect_error), Toast.LENGTH_SHORT).show();
            }
        });

        mRestfulServiceProvider.execute(requestUpdate, this);
    }

}
