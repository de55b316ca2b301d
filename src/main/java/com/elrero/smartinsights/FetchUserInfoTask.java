/*
 * Looks up the signed-in user's record through the Firebase Realtime Database REST API by email
 * and caches it. doInBackground only starts the asynchronous token request and returns at once.
 * The token's success listener builds the query URL and adds a GET to the shared Volley queue. The
 * response body is stored in shared preferences under user_data and then handed to
 * userInfoInterface.onSuccess; a failure at either step goes to onError.
 */
package com.elrero.smartinsights;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.elrero.smartinsights.async.UserInfoInterface;

public class FetchUserInfoTask extends AsyncTask<Void, Void, Void> {

    Context context;
    UserInfoInterface userInfoInterface;
    String email;

    /**
     * Created lazily on first use and kept for the life of the process. It is built from the
     * application context, so it holds no activity.
     */
    private static RequestQueue requestQueue;

    /** The one Volley queue that the app's REST requests share. */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public FetchUserInfoTask(Context context, String email, UserInfoInterface userInfoInterface){
        this.context = context;
        this.userInfoInterface = userInfoInterface;
        this.email = email;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        // getCurrentUser() is null when no one is signed in, and then this line throws.
        // getIdToken(true) forces a token refresh. A failed token request or lookup ends in
        // userInfoInterface.onError.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                .addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                    @Override
                    public void onSuccess(final GetTokenResult result) {
                        // Only a null context passed to the constructor stops here, since nothing
                        // else assigns the field.
                        if(context==null) return;

                        final String url = context.getString(R.string.firebase_rest_url) + "/usuarios.json?auth="+result.getToken() +
                                "&orderBy=\"correo\"&equalTo=\""+Uri.encode(email)+"\"";

                        RequestQueue queue = getRequestQueue(context);

                        StringRequest stringRequest = new StringRequest (Request.Method.GET, url,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(final String response) {

                                        // The raw JSON body is written before the callback runs,
                                        // so onSuccess can already read user_data. apply writes to
                                        // disk asynchronously, but the in-memory value is visible
                                        // at once.
                                        SharedPreferences prefs =
                                                context.getSharedPreferences(context.getResources().getString(
                                                        R.string.pref_name), Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putString("user_data", response);
                                        editor.apply();

                                        userInfoInterface.onSuccess(response);
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                userInfoInterface.onError();
                            }
                        }

                        );
                        queue.add(stringRequest);

                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        userInfoInterface.onError();
                    }
                });


        // The task's result is always null; outcomes arrive later through userInfoInterface, not
        // through onPostExecute.
        return null;
    }
}
