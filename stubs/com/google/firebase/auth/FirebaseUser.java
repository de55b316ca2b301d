// Stand-in for Firebase Authentication's FirebaseUser: the signed-in account.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.RestServer;

import java.util.UUID;

public class FirebaseUser {

    private final Account account;

    FirebaseUser(Account account) {
        this.account = account;
    }

    public String getUid() {
        return account.uid;
    }

    public String getEmail() {
        return account.email;
    }

    /** A new token each time; the local REST server accepts it as ?auth=. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        String token = UUID.randomUUID().toString();
        RestServer.tokens.add(token);
        return Tasks.forResult(new GetTokenResult(token));
    }

    /** The account's password becomes password for the rest of the process. */
    public Task<Void> updatePassword(String password) {
        account.password = password;
        return Tasks.forResult(null);
    }
}
