// Stand-in for the maker's unpublished guard-station library class NetworkStatusChangeReceiver: a
// connectivity receiver that remembers the last active network and, on each change, runs the
// conditions its subclass adds whose isMatch holds for (current, last).
package com.iflytek.guardstationlib.networkbroadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.NetworkCondition;

public abstract class NetworkStatusChangeReceiver extends BroadcastReceiver {

    private final List<NetworkCondition> conditions = new ArrayList<NetworkCondition>();
    private NetworkInfo lastNetwork;
    private boolean initialized;

    protected abstract void addConditions(List<NetworkCondition> conditionList);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!initialized) {
            initialized = true;
            addConditions(conditions);
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm != null ? cm.getActiveNetworkInfo() : null;
        NetworkInfo last = lastNetwork;
        lastNetwork = network;
        for (NetworkCondition condition : new ArrayList<NetworkCondition>(conditions)) {
            if (condition.isMatch(network, last)) {
                condition.onMatch();
            }
        }
    }
}
