/*
 * Loads the surveys of one company from the Firebase Realtime Database REST endpoint.
 * doInBackground asks for a fresh ID token for the signed-in user and returns at once. The token
 * callback builds a query filtered by empresa_uid and queues a GET on the shared Volley queue. The
 * raw JSON text goes to UserInfoInterface.onSuccess, while a token failure or a Volley error goes
 * to onError.
 */
package com.elrero.smartinsights.async;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elrero.smartinsights.FetchUserInfoTask;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;

public class FetchEncuestasTask extends AsyncTask<Void, Void, Void> {

    Context context;
    UserInfoInterface userInfoInterface;
    String empresaId;

    public FetchEncuestasTask(Context context, String id, UserInfoInterface userInfoInterface) {
        this.context = context;
        this.empresaId = id;
        this.userInfoInterface = userInfoInterface;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        // A signed-in user is required: getCurrentUser returns null when nobody is signed in, and
        // the next call would then throw.
        FirebaseUser currenUser = mAuth.getCurrentUser();

        // Passing true forces a refreshed token instead of a cached one, so the auth parameter
        // sent to the REST call is current.
        currenUser.getIdToken(true)
                .addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                    @Override
                    public void onSuccess(GetTokenResult result) {
                        final String idToken = result.getToken();

                        // The context is needed for the URL string resource and the queue. When it
                        // is null, the request is dropped without calling either callback.
                        if (context == null) {
                            return;
                        }

                        // The REST query expects the orderBy key and the equalTo value in double
                        // quotes, so for an empresaId of 42 the URL ends with
                        // orderBy="empresa_uid"&equalTo="42".
                        String encuestas_url = context.getString(com.elrero.smartinsights.R.string.firebase_rest_url) + "/encuestas.json?auth=" + idToken + "&" + "orderBy=\"empresa_uid\"&equalTo=\"" + empresaId + "\"";

                        // All calls share one Volley queue.
                        RequestQueue queue = FetchUserInfoTask.getRequestQueue(context);

                        StringRequest stringRequest = new StringRequest(Request.Method.GET, encuestas_url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Volley delivers this response on the main thread, so the
                                // listener may update views directly.
                                userInfoInterface.onSuccess(response);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                Log.d("ERROR", "onErrorResponse: " + error);
                                userInfoInterface.onError();
                            }
                        });

                        queue.add(stringRequest);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        userInfoInterface.onError();
                    }
                });
        return null;
    }
}
