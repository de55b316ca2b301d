// Stand-in for Firebase Authentication: sign-in against a fixed list of accounts (email, password,
// uid) read from stubs/firebase-accounts.json, or from the file named by the system property
// "firebase.accounts". Its ID tokens open the local REST server (RestServer, started here).
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.RestServer;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Task listeners run on the main thread (the tasks library posts them), never inside the call.
 */
public class FirebaseAuth {

    private static FirebaseAuth instance;

    private final List<Account> accounts;
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private volatile FirebaseUser currentUser;

    private FirebaseAuth(List<Account> accounts) {
        this.accounts = accounts;
    }

    public static synchronized FirebaseAuth getInstance() {
        RestServer.start();
        if (instance == null) {
            String file = System.getProperty("firebase.accounts", "stubs/firebase-accounts.json");
            try (Reader reader = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
                instance = new FirebaseAuth(new ArrayList<>(Arrays.asList(new Gson().fromJson(reader, Account[].class))));
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read the accounts " + file, e);
            }
        }
        return instance;
    }

    /** null when nobody is signed in. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        FirebaseUser user = currentUser;
        return user == null ? null : user.getUid();
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        Account account = find(email);
        if (account == null) {
            return Tasks.forException(new Exception("There is no account for " + email + "."));
        }
        if (!account.password.equals(password)) {
            return Tasks.forException(new Exception("The password is not correct."));
        }
        currentUser = new FirebaseUser(account);
        notifyListeners();
        return Tasks.forResult(new AuthResult() {
        });
    }

    /** No mail goes out; it only fails for an email without an account. */
    public Task<Void> sendPasswordResetEmail(String email) {
        if (find(email) == null) {
            return Tasks.forException(new Exception("There is no account for " + email + "."));
        }
        return Tasks.forResult(null);
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    /** The listener hears the current state once, then every sign-in and sign-out. */
    public void addAuthStateListener(final AuthStateListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private void notifyListeners() {
        synchronized (listeners) {
            for (final AuthStateListener listener : listeners) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
            }
        }
    }

    private Account find(String email) {
        for (Account account : accounts) {
            if (account.email.equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }
}
