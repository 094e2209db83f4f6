package com.prirotor.app.asynctask;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class GetStoreVersion extends AsyncTask<Void, String, String> {

    @Override
    protected String doInBackground(Void... voids) {

        // Stays null when the page cannot be fetched, so callers must handle a null version.
        String newVersion = null;
        try {
            Document document = Jsoup.connect("https://play.google.com/store/apps/details?id=com.prirotor.prirotorApp")
                    .get();
            // Takes the seventh element with class "htlgb". A page with fewer leaves the version
            // null, as a failed fetch does.
            Element element = document.getElementsByClass("htlgb").get(6);
            newVersion = element.text();
        }
        catch (IOException | IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return newVersion;
    }
}
