/*
 * On every broadcast it receives, it creates a SendBackupTask with the receiving context and a
 * true flag, then calls execute on it.
 */
package com.elrero.smartinsights.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elrero.smartinsights.async.SendBackupTask;

public class AlarmReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SendBackupTask send = new SendBackupTask(context, true);
        send.execute();
    }

}
