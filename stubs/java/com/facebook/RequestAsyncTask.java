/*
 * Stand-in for the Facebook Android SDK 3.x class com.facebook.RequestAsyncTask, written for this
 * project: runs stand-in Requests in the background and calls each one's Callback with its Response
 * on the UI thread.
 */
package com.facebook;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RequestAsyncTask extends AsyncTask<Void, Void, List<Response>> {

    private final List<Request> requests;

    public RequestAsyncTask(Request... requests) {
        this.requests = new ArrayList<Request>(Arrays.asList(requests));
    }

    @Override
    protected List<Response> doInBackground(Void... params) {
        List<Response> responses = new ArrayList<Response>();
        // Each request runs on its own, one after another, not as the single batched HTTP call the
        // real RequestAsyncTask makes.
        for (Request request : requests) {
            responses.add(request.execute());
        }
        return responses;
    }

    @Override
    protected void onPostExecute(List<Response> responses) {
        for (int i = 0; i < requests.size(); i++) {
            Request.Callback callback = requests.get(i).getCallback();
            if (callback != null) {
                callback.onCompleted(responses.get(i));
            }
        }
    }
}
