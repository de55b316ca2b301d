package com.elrero.smartinsights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.elrero.smartinsights.activities.UpdatePasswordActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        Screens.resetServer();
    }

    @Test
    public void freshInstallReachesLoginWithPairingCode() {
        Screens.start(SplashActivity.class);
        Intent next = Screens.nextStarted();
        assertEquals(UpdatePasswordActivity.class.getName(), next.getComponent().getClassName());

        Activity login = Screens.follow(next);
        String code = ((TextView) login.findViewById(R.id.codeLbl)).getText().toString();
        assertTrue(code, code.matches("[A-Z0-9]{6}"));

        final AtomicReference<Object> valido = new AtomicReference<>();
        FirebaseDatabase.getInstance().getReference().child("autenticacion").child(code).child("valido")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        valido.set(dataSnapshot.getValue());
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
        Screens.idle();
        assertEquals(Boolean.TRUE, valido.get());
    }
}
