/*
 * Forwards each broadcast it receives, unchanged, to two third-party referrer receivers in a fixed
 * order: the partytrack receiver first, then the Adjust receiver.
 */
package jp.selvonia.hotel2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.AdjustReferrerReceiver;

import it.partytrack.sdk.ReferrerReceiver;

public class AppInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new ReferrerReceiver().onReceive(context, intent);
        new AdjustReferrerReceiver().onReceive(context, intent);
    }
}
