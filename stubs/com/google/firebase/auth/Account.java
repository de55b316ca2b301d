// Stand-in for a Firebase Authentication account: one entry of stubs/firebase-accounts.json.
package com.google.firebase.auth;

class Account {
    String email;
    String password;
    String uid;
}
