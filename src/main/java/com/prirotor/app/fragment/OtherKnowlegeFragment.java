/*
 * Lists up to seven knowledge topics as text rows and opens the matching detail page when one is
 * tapped. onCreateView binds the rows through findViews and starts getItenTitle, then attaches
 * click listeners. Each listener calls the parent activity's fragmentKnowledge method with the
 * same number. getItenTitle posts an encrypted request that carries only the config id. Its
 * listener decrypts the reply into a JSON array and assigns element i to row i+1: a non-empty
 * title becomes the row text, and an empty title hides the row. Rows with no matching element keep
 * their layout text. An error changes nothing.
 */
package com.prirotor.app.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirotor.app.AppPreference;
import com.prirotor.app.Application;
import com.prirotor.app.R;
import com.prirotor.app.dependencies.IRestfulServiceProvider;
import com.prirotor.app.dependencies.restfulserviceprovider.FormUrlEncodedJsonObjectRequest;
import com.prirotor.app.utilities.CryptUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherKnowlegeFragment extends BaseFragmentForOther {
    private static final String TAG = OtherKnowlegeFragment.class.getSimpleName();

    /**
     * A service object that allows sending a request to the Restful Server.
     */
    private IRestfulServiceProvider mRestfulServiceProvider;


    @Override
    protected String onCreatePageTitle() {
        return getString(R.string.other_knowledge);
    }

    /**
     * The seven rows, matched by position to elements 0 to 6 of the title response and to
     * fragmentKnowledge1 through fragmentKnowledge7 of the parent activity.
     */
    TextView mKnowlege1, mKnowlege2, mKnowlege3, mKnowlege4, mKnowlege5, mKnowlege6, mKnowlege7;

    /**
     * Called to create an instance of the View tied to this Fragment.
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent; the framework attaches the returned view to the container.
        View view = inflater.inflate(R.layout.fragment_other_know, null, false);
        // Must run before getItenTitle and the listener setup, because both use the row fields it
        // assigns.
        findViews(view);

        this.mRestfulServiceProvider = Application.getRestfulService();

        // The request is sent before the listeners are attached, but its callback arrives
        // asynchronously, and the rows are already bound by then.
        getItenTitle();
        // Each row only forwards the tap to the parent activity; the detail fragments load their
        // own content.
        mKnowlege1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OtherKnowlegeFragment.this.mParentActivity.fragmentKnowledge1();
            }
        });
        mKnowlege2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OtherKnowlegeFragment.this.mParentActivity.fragmentKnowledge2();

            }
        });
        mKnowlege3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OtherKnowlegeFragment.this.mParentActivity.fragmentKnowledge3();
            }
        });
        mKnowlege4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OtherKnowlegeFragment.this.mParentActivity.fragmentKnowledge4();
            }
        });
        mKnowlege5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OtherKnowlegeFragment.this.mParentActivity.fragmentKnowledge5();
            }
        });
        mKnowlege6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OtherKnowlegeFragment.this.mParentActivity.fragmentKnowledge6();
            }
        });
        mKnowlege7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OtherKnowlegeFragment.this.mParentActivity.fragmentKnowledge7();
            }
        });
        return view;

    }

    /**
     * Looks up the seven rows by id in the inflated view; each id is paired with the row field of
     * the same number.
     */
    private void findViews(View view) {
        mKnowlege1 = view.findViewById(R.id.knowledge_1);
        mKnowlege2 = view.findViewById(R.id.knowledge_2);
        mKnowlege3 = view.findViewById(R.id.knowledge_3);
        mKnowlege4 = view.findViewById(R.id.knowledge_4);
        mKnowlege5 = view.findViewById(R.id.knowledge_5);
        mKnowlege6 = view.findViewById(R.id.knowledge_6);
        mKnowlege7 = view.findViewById(R.id.knowledge_7);
    }

    /**
     * Sends the same fields as the detail pages but leaves out app_config_detail_id. The response
     * listener then reads the result as an array of entries, each holding a "title".
     */
    public void getItenTitle() {
        //Create Json object
        JSONObject itenparam = new JSONObject();
        //Create container
        Map<String, String> params = new HashMap<String, String>();
        try {
            itenparam.put("api", "others");
            itenparam.put("formaction", "others_app_config_detail_get");
            itenparam.put("type", AppPreference.getLoginType());
            itenparam.put("phone", AppPreference.getPhone());
            itenparam.put("country_code", AppPreference.getCountryCode());
            itenparam.put("app_config_id", "c0d4ae73-b37e-76db-4148-9da2e6f3d619");

        } catch (JSONException e) {
            // A failed put is only printed, and the request is still sent with the keys added so
            // far.
            e.printStackTrace();
        }
        //put params into the container
        params.put("data", CryptUtils.encrypt(itenparam.toString()));
        // A form-encoded POST whose only field, "data", holds the encrypted JSON text.
        FormUrlEncodedJsonObjectRequest mRequest = new FormUrlEncodedJsonObjectRequest(
                IRestfulServiceProvider.AbstractBaseRequest.RequestMethod.POST,
                "http://203.0.113.10/api/", params,
                new IRestfulServiceProvider.AbstractBaseRequest.RequestResponseListener<JSONObject>() {
                    @Override
                    public void onRequestResponse(JSONObject response) {
                        List<String> statusList = new ArrayList<>();

                        // Debug log of the decrypted reply; it is decrypted again for parsing.
                        Log.d(TAG, "onRequestResponse: " + CryptUtils.decrypt(response.optString("data")));

                        try {
                            // If the decrypted reply is not a JSON array, JSONException is caught
                            // below and all rows keep their layout text.
                            JSONArray jsonArray = new JSONArray(CryptUtils.decrypt(response.optString("data")));
                            // The position i alone decides which row an element updates; elements
                            // past index 6 match no case and are skipped.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = ((JSONObject) jsonArray.get(i));

                                // Example: a reply of [{"title":"Care"},{"title":""}] sets row 1
                                // to "Care" and hides row 2. Rows 3 to 7 stay unchanged and
                                // visible.
                                switch (i) {
                                    case 0:
                                        // Only a title equal to the empty string hides the row;
                                        // any other value is shown through toString.
                                        if (!jsonObject.opt("title").equals("")) {
                                            mKnowlege1.setText(jsonObject.opt("title").toString());
                                        } else {
                                            mKnowlege1.setVisibility(View.GONE);
                                        }
                                        break;
                                    case 1:
                                        if (!jsonObject.opt("title").equals("")) {
                                            mKnowlege2.setText(jsonObject.opt("title").toString());
                                        } else {
                                            mKnowlege2.setVisibility(View.GONE);
                                        }
                                        break;
                                    case 2:
                                        if (!jsonObject.opt("title").equals("")) {
                                            mKnowlege3.setText(jsonObject.opt("title").toString());
                                        } else {
                                            mKnowlege3.setVisibility(View.GONE);
                                        }
                                        break;
                                    case 3:
                                        if (!jsonObject.opt("title").equals("")) {
                                            mKnowlege4.setText(jsonObject.opt("title").toString());
                                        } else {
                                            mKnowlege4.setVisibility(View.GONE);
                                        }
                                        break;
                                    case 4:
                                        if (!jsonObject.opt("title").equals("")) {
                                            mKnowlege5.setText(jsonObject.opt("title").toString());
                                        } else {
                                            mKnowlege5.setVisibility(View.GONE);
                                        }
                                        break;
                                    case 5:
                                        if (!jsonObject.opt("title").equals("")) {
                                            mKnowlege6.setText(jsonObject.opt("title").toString());
                                        } else {
                                            mKnowlege6.setVisibility(View.GONE);
                                        }
                                        break;
                                    case 6:
                                        if (!jsonObject.opt("title").equals("")) {
                                            mKnowlege7.setText(jsonObject.opt("title").toString());
                                        } else {
                                            mKnowlege7.setVisibility(View.GONE);
                                        }
                                        break;
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new IRestfulServiceProvider.AbstractBaseRequest.RequestErrorListener() {
                    // Left empty, so on failure the rows keep their layout text and stay
                    // clickable.
                    @Override
                    public void onRequestError(int iErrorMessage, byte[] bytes) {

                    }
                }
        );
        this.mRestfulServiceProvider
                .execute(mRequest, this);

    }
}
