/*
 * Posts one feedback entry to a web form as a URL-encoded body on a background thread and reports
 * the outcome to its listener. The UI thread calls execute with choice, description and email in
 * that order. onPreExecute signals the start, and doInBackground builds and sends the request.
 * onPostExecute delivers true or false unless the activity has been destroyed.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings.feedback;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

public class FeedbackSendTask extends AsyncTask<String, Void, Boolean> {

    public static final MediaType FORM_MEDIA_TYPE
            = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    /** The form's address; tests point it at a local stand-in server. */
    public static String formUrl = "https://docs.google.com/forms/d/YOUR_FORM_ID/formResponse";
    /**
     * Used only to check, after the request, whether the activity was destroyed.
     */
    private WeakReference<Context> contextRef;

    FeedbackAsyncTaskListener listener;

    /**
     * Callbacks; implementers must provide onSendStarted and onSendFinished.
     */
    public interface FeedbackAsyncTaskListener {
        void onSendStarted();
        void onSendFinished(boolean result);
    }

    /**
     * Constructor, execute on UI Thread.
     * @param context activity context
     */
    public FeedbackSendTask(Context context) {
        // The context must implement FeedbackAsyncTaskListener, or this cast throws
        // ClassCastException.
        this.listener = (FeedbackAsyncTaskListener) context;
        contextRef = new WeakReference<>(context);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        Boolean result = true;
        String choice = params[0];
        String description = params[1];
        String email = params[2];
        String formStringBody = "";
        try {
            // Each value is URL-encoded as UTF-8 and joined as key=value pairs with &, so text
            // cannot break the body. For example, a description "a&b c" becomes "a%26b+c".
            formStringBody = "entry.1032188428=" + URLEncoder.encode(choice, "UTF-8") +
                    "&entry.1810005637=" + URLEncoder.encode(description, "UTF-8") +
                    "&entry.362780299=" + URLEncoder.encode(email, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            result = false;
        }

        // The request is still sent if encoding failed, but result is already false and the &&
        // below keeps it false whatever the response is.
        try {
            OkHttpClient httpClient = new OkHttpClient();
            RequestBody formFeedback = RequestBody.create(FORM_MEDIA_TYPE, formStringBody);
            Request.Builder builder = new Request.Builder();
            builder.url(formUrl);
            builder.post(formFeedback);
            Request request = builder.build();
            Response response = httpClient.newCall(request).execute();
            // Any status outside 200 to 299 counts as failure. Closing the response releases its
            // connection.
            result = result && response.isSuccessful();
            response.close();

        } catch (IOException e){
            result = false;
        }

        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.onSendStarted();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Context context = contextRef.get();
        // No callback is made once the activity is destroyed, so views of a dead screen are not
        // touched. A cleared reference gives null and falls through to the callback.
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }
        listener.onSendFinished(result);
    }
}
