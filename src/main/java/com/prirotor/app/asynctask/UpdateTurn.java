/*
 * Shows a non-cancelable spinner dialog, counts from 0 to 99 in the background with a sleep
 * between steps, and then tells the listener the count has finished. onPreExecute builds and shows
 * the dialog on the UI thread before doInBackground starts. onProgressUpdate passes each step to
 * the dialog, and onPostExecute calls the listener first and then dismisses the dialog.
 */
package com.prirotor.app.asynctask;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.prirotor.app.dependencies.IRestfulServiceProvider;

import java.util.ArrayList;
import java.util.List;

public class UpdateTurn extends AsyncTask<Integer, Integer, String> {

    private OnTaskCompleted listener;

    private IRestfulServiceProvider mRestfulServiceProvider;

    List<ContentValues> mUpdateGeneral_list = new ArrayList<>();
    List<ContentValues> mTicketAccountDetailList = new ArrayList<>();
    List<ContentValues> mBudget_list = new ArrayList<>();

    private Context mContext;

    private ProgressDialog progressBar;

    private String mStringTime;
    private String mStringovre;

    private static final String TAG = "UpdateTurn";

    /**
     * The listener is called unconditionally in onPostExecute, so it must not be null.
     */
    public UpdateTurn(OnTaskCompleted listener, Context context) {
        this.listener = listener;
        this.mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressBar = new ProgressDialog(mContext);
        progressBar.setMessage("資料同步中...");
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();
    }

    @Override
    protected String doInBackground(Integer... integers) {

        // The sleep per step in milliseconds is the first argument times 30; an argument of 2
        // gives 60 ms a step, about 6 seconds over 100 steps. Running with no argument throws
        // here.
        int cutDown = integers[0] * 3 * 10;
        progressBar.setMax(100);
        for (int i = 0; i < 100; i++) {
            try {
                Thread.sleep(cutDown);

            } catch (InterruptedException e) {
                // An interrupt only cuts that one sleep short, and the loop keeps going.
                e.printStackTrace();
            }

            // Each index from 0 to 99 reaches onProgressUpdate on the UI thread.
            publishProgress(i);
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        progressBar.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        listener.onTaskCompleted();
        progressBar.dismiss();
    }

    public interface OnTaskCompleted {
        void onTaskCompleted();
    }
}
