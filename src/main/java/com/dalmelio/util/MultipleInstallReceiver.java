/*
 * Passes each broadcast this receiver gets on to four other receiver classes in a fixed order, so
 * that one registration can feed all of them the same intent. onReceive creates a new instance of
 * each receiver and calls its onReceive with the unchanged context and intent. Each call has its
 * own try block.
 */
package com.dalmelio.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.appsflyer.SingleInstallBroadcastReceiver;
import com.google.ads.conversiontracking.InstallReceiver;
import com.google.android.apps.analytics.MyAnalyticsReceiver;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class MultipleInstallReceiver extends BroadcastReceiver {
    private static final String TAG = "WAH";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "MultipleInstallReceiver onReceive");
        try {
            // A new instance is made for every broadcast, and nothing is kept between calls.
            SingleInstallBroadcastReceiver singleInstallBroadcastReceiver=new SingleInstallBroadcastReceiver();
            singleInstallBroadcastReceiver.onReceive(context,intent);
        }catch (Exception e){
            Log.d(TAG, "MultipleInstallReceiver SingleInstallBroadcastReceiver Exception");
            e.printStackTrace();
        }
        // Runs even when the block above failed, because that block's catch logs an Exception and
        // does not rethrow it; an Error would still end the method.
        try {
            CampaignTrackingReceiver campaignTrackingReceiver=new CampaignTrackingReceiver();
            campaignTrackingReceiver.onReceive(context,intent);
        }catch (Exception e){
            Log.d(TAG, "MultipleInstallReceiver CampaignTrackingReceiver Exception");
            e.printStackTrace();
        }
        try {
            MyAnalyticsReceiver myAnalyticsReceiver=new MyAnalyticsReceiver();
            myAnalyticsReceiver.onReceive(context,intent);
        }catch (Exception e){
            Log.d(TAG, "MultipleInstallReceiver MyAnalyticsReceiver Exception");
            e.printStackTrace();
        }

        try {
            InstallReceiver installReceiver=new InstallReceiver();
            installReceiver.onReceive(context,intent);
        }catch (Exception e){
            Log.d(TAG, "MultipleInstallReceiver InstallReceiver Exception");
            e.printStackTrace();
        }
    }
}
