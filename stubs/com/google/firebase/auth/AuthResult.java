// Stand-in for Firebase Authentication's AuthResult: the app only uses it as the result type of a
// sign-in task.
package com.google.firebase.auth;

public interface AuthResult {
}
