/*
 * Builds a customer-service page that inflates its layout, binds three text views and sends each
 * tap to a parent-activity screen for the store, the service chat or the warranty. It also holds a
 * chat start flow. That flow posts an encrypted request with the user's login type, phone, country
 * code and language, then decrypts the reply's uid list. If the phone is in the list, it logs into
 * ChatSDK and opens the customer chat list. Otherwise it signs up, logs in, then finds or creates
 * a public thread named after the phone and opens it. The progress dialog and the last toast are
 * fields shared by these callbacks.
 */
package com.prirotor.app.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import co.chatsdk.core.dao.Thread;
import co.chatsdk.core.error.ChatSDKException;
import co.chatsdk.core.interfaces.ThreadType;
import co.chatsdk.core.session.ChatSDK;
import co.chatsdk.core.session.Configuration;
import co.chatsdk.core.session.NetworkManager;
import co.chatsdk.core.types.AccountDetails;
import co.chatsdk.firebase.FirebaseNetworkAdapter;
import co.chatsdk.firebase.file_storage.FirebaseFileStorageModule;
import co.chatsdk.ui.manager.BaseInterfaceAdapter;

import com.prirotor.app.AppPreference;
import com.prirotor.app.Application;
import com.prirotor.app.R;
import com.prirotor.app.dependencies.IRestfulServiceProvider;
import com.prirotor.app.dependencies.IRestfulServiceProvider.AbstractBaseRequest;
import com.prirotor.app.dependencies.restfulserviceprovider.FormUrlEncodedJsonObjectRequest;
import com.prirotor.app.fragment.dialog.DialogFragmentProgress;
import com.prirotor.app.utilities.CryptUtils;

import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerServiceFragment extends BaseFragmentForOther
{
	private final String TAG = "CustomService";

	/**
	 * Taken from Application in onCreateView; the chat start request is executed through it with
	 * this fragment passed along.
	 */
	IRestfulServiceProvider mRestfulServiceProvider;
	/**
	 * Holds the last toast shown so showToast can cancel it first, making rapid messages replace
	 * each other instead of queueing.
	 */
	Toast mToast;
	private TextView mStore, mCustomerService, mWarranty;
	/**
	 * Created in onCreateView and dismissed on every completion and error path of the chat
	 * callbacks below.
	 */
	private DialogFragmentProgress progress;
	/**
	 * Overwritten with the public threads each time joinChat's login completes.
	 */
	private List<Thread> threads;
	@Override
	protected String onCreatePageTitle()
	{
		return getString(R.string.other_service);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The null check keeps this from throwing if the store view was never bound.
		if (mStore != null)
		{
			mStore.setClickable(true);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// With a null parent and attachToRoot false, the root's layout params are not resolved
		// against container; the view is attached once it is returned.
		View view = inflater.inflate(R.layout.fragment_customer_service, null, false);
		mRestfulServiceProvider = Application.getRestfulService();
		progress=new DialogFragmentProgress();
		// Has to run before the listeners below, because it assigns the fields they dereference.
		findviews(view);

		mStore.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// Only language type 0 opens the store; any other value shows the maintenance
				// toast, built with the application context rather than the activity.
				if (AppPreference.getLanguageType() == 0)
				{
					mParentActivity.fragmentStore();
				}
				else
				{
					Toast.makeText(Application.getInstance(), getString(R.string.maintain), Toast.LENGTH_SHORT).show();
				}
			}
		});

        mCustomerService.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				mParentActivity.fragmentServiceChat();
			}
		});

		mWarranty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				mParentActivity.fragmentWarranty();
			}
		});


		return view;
	}

	private void startCustomerServiceOldVer()
    {
        // The two buttons call chatOldVer with the same two ids in opposite order: the negative
        // button passes the helpdesk id as account, and the positive button passes it as name.
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.service_title))
                .setMessage(R.string.service_content)
                .setNegativeButton(R.string.service_service, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        chatOldVer("Helpdesk_Service", "123123");
                    }
                })
                .setPositiveButton(R.string.service_user, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        chatOldVer("123123", "Helpdesk_Service");
                    }
                })
                .show();
    }


	/**
	 * Looks up each view by id in the inflated layout; it has to run before any of these fields is
	 * used.
	 */
	private void findviews(View view)
	{
		mStore 				= view.findViewById(R.id.store);
		mCustomerService 	= view.findViewById(R.id.other_connect);
		mWarranty			= view.findViewById(R.id.warranty);
	}

    private void startCustomerServiceChat()
    {
		// Builds the request JSON, encrypts it into a single form field, posts it, and branches on
		// whether the phone appears in the reply's uid list.
		JSONObject jsonRootObject = new JSONObject();
		Map<String, String> jsonpara = new HashMap<>();

		// The default "en" stays for any language type not listed, such as 2. Case 4 needs no
		// break because it is the last case.
		String lang = "en";
		int type = AppPreference.getLanguageType();
		switch(type)
		{
			case 0:
				lang = "";
				break;
			case 1:
				lang = "cn";
				break;
			case 3:
				lang = "nl";
				break;
			case 4:
				lang = "jp";
		}
		// On a JSONException the stack trace is printed and the request is still sent with
		// whatever fields were put before the failure.
		try
		{
			jsonRootObject.put("api",				"others");
			jsonRootObject.put("formaction",		"others_service_get");
			jsonRootObject.put("type",		     	AppPreference.getLoginType());
			jsonRootObject.put("phone",				AppPreference.getPhone());
			jsonRootObject.put("country_code",		AppPreference.getCountryCode());
			jsonRootObject.put("lang",		        lang);

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// The whole JSON string is encrypted and sent as the one form field "data"; the reply
		// carries its payload encrypted in a "data" field too.
		jsonpara.put("data",						CryptUtils.encrypt(jsonRootObject.toString()));





		// Post the encrypted payload and read the list of service account ids.
		FormUrlEncodedJsonObjectRequest request = new FormUrlEncodedJsonObjectRequest(
		AbstractBaseRequest.RequestMethod.POST,
		"http://203.0.113.10/api/", jsonpara, new AbstractBaseRequest.RequestResponseListener<JSONObject>() {
			@Override
			public void onRequestResponse(JSONObject response) {
				Log.d(TAG, "onRequestResponse: data >> "
						+ CryptUtils.decrypt(response.opt("data").toString()));
				try {
					// The reply's data is decrypted a second time here after being decrypted for
					// the log line; its "uid" value is a string that is itself parsed as a JSON
					// array.
					JSONObject responstJSONobject = new JSONObject(CryptUtils.decrypt(response.opt("data").toString()));
					JSONArray serviceIds = new JSONArray(responstJSONobject.getString("uid"));
					boolean isServiceAccount = false;

					// Linear search that stops at the first match. equals compares each element
					// object with the phone string, so only string elements can match; an id
					// stored as a JSON number such as 912345 never equals "912345".
					for (int i = 0; i < serviceIds.length(); i++) {
						if (serviceIds.get(i).equals(AppPreference.getPhone())) {
							isServiceAccount = true;
							break;
						}
					}

					// Service accounts log in and open the chat list; other users sign up first.
					if (isServiceAccount) {
						// The login name is the phone with a fixed mail domain appended, and the
						// password is the phone itself.
						AccountDetails details = AccountDetails.username(AppPreference.getPhone() + "@chat-users.example", AppPreference.getPhone());
						ChatSDK.auth().authenticate(details)
								.subscribe(new CompletableObserver() {
									@Override
									public void onSubscribe(Disposable d) {

									}

									@Override
									public void onComplete() {
										// The dialog is dismissed before navigating away so it
										// does not outlive this page.
										progress.dismiss();
										mParentActivity.fragmentCustomerChatList();
									}

									@Override
									public void onError(Throwable e) {
										progress.dismiss();
										showToast(getString(R.string.other_customer_start_error));
									}
								});
					} else {
						// Sign-up uses the same credentials that joinChat logs in with. Both the
						// success and error callbacks continue to joinChat.
						AccountDetails details = AccountDetails.signUp(AppPreference.getPhone() + "@chat-users.example", AppPreference.getPhone());
						ChatSDK.auth().authenticate(details)
								.subscribe(new CompletableObserver() {
									@Override
									public void onSubscribe(Disposable d) {

									}

									@Override
									public void onComplete() {
										Log.d(TAG, "onComplete: 註冊成功");
										joinChat();
									}

									@Override
									public void onError(Throwable e) {
										Log.d(TAG, "onError: 註冊失敗");
										joinChat();
									}
								});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new AbstractBaseRequest.RequestErrorListener() {
			// Request failures are only logged with their status code.
			@Override
			public void onRequestError(int errorCode, byte[] body) {
				Log.d(TAG, "onRequestError: " + errorCode);
			}
		});

		mRestfulServiceProvider.execute(request, this);
	}

	private boolean isConnect()
	{
		// Returns true only when an active network exists and reports connected;
		// getActiveNetworkInfo returns null when there is no network.
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return (info != null && info.isConnected());
	}


	private void joinChat()
	{
		// Logs in with the phone-based credentials, then opens the user's own public thread,
		// creating it first if none is found.
		AccountDetails details = AccountDetails.username(AppPreference.getPhone()+"@chat-users.example", AppPreference.getPhone());
		ChatSDK.auth().authenticate(details)
				.subscribe(new CompletableObserver()
				{
					@Override
					public void onSubscribe(Disposable d)
					{

					}

					@Override
					public void onComplete()
					{
						Log.d(TAG, "onComplete: 登入成功 ");
						threads=ChatSDK.thread().getThreads(ThreadType.Public);
						Thread  userThread=null;
						// Takes the first public thread whose name equals the phone and stops
						// there.
						for(int i=0;i<threads.size();i++)
						{
							if(threads.get(i).getName().equals(AppPreference.getPhone()))
							{
								userThread= threads.get(i);
								if(userThread.getName().equals(AppPreference.getPhone()))
								{
									break;
								}
							}

						}
						// null here means no thread matched, which includes an empty thread list.
						if (userThread==null)
						{
							// No public thread for this user yet, so create one.
							NetworkManager.shared().a.publicThread.createPublicThreadWithName(AppPreference.getPhone())
									.observeOn(AndroidSchedulers.mainThread())
									.subscribe(new BiConsumer<Thread, Throwable>()
									{
										@Override
										public void accept(Thread thread, Throwable throwable) throws Exception
										{
											if(throwable== null)
											{
												Log.d(TAG, "accept: 聊天室建立成功");
												ChatSDK.ui().startChatActivityForID(getContext(), thread.getEntityID());
												progress.dismiss();
											}
											else
											{
												Log.d(TAG, "accept: 聊天室建立失敗");
												progress.dismiss();
												throwable.printStackTrace();
											}
										}
									});
						}
						else
						{
							ChatSDK.ui().startChatActivityForID(getContext(), userThread.getEntityID());
						}
						progress.dismiss();



					}

					@Override
					public void onError(Throwable e)
					{
						// A failed login dismisses the dialog and shows the start-error toast.
						Log.d(TAG, "onError: 登入失敗");
						progress.dismiss();
						e.printStackTrace();
						showToast(getString(R.string.other_customer_start_error));
					}
				});
	}
    private void chatOldVer(String userAccount, String userName)
    {
    }

	/**
	 * Sets the Firebase root path, turns off location messages, and initializes ChatSDK with the
	 * Firebase network adapter and the base UI adapter. A ChatSDKException is ignored, and file
	 * storage is activated either way.
	 */
	private void initChatSDK() {
		Configuration.Builder builder = new Configuration.Builder(getContext());
		builder.firebaseRootPath("sauber_service_chat");
		builder.locationMessagesEnabled(false);
		try {
			ChatSDK.initialize(builder.build(), new FirebaseNetworkAdapter(), new BaseInterfaceAdapter(getContext()));
		} catch (ChatSDKException e) {

		}

		FirebaseFileStorageModule.activate();
	}

	@Override
	public void showToast(String message) {
		// The previous toast is cancelled so only one is visible at a time.
		if (mToast != null) {
			mToast.cancel();
		}

		mToast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
		mToast.show();
	}

}
