/*
 * Activity base that, on every start, asks AppService to start with the action
 * ACTION_START_SERVICE, and that finishes itself when the local broadcast
 * ACTION_FINISH_ALL_ACTIVITIES arrives. The receiver is registered in onCreate and unregistered in
 * onDestroy, so it listens for the activity's whole life.
 */
package app.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import valnonix.apps.instavd.service.AppService;

/**
 * Base activity that starts the app service and closes itself on a "finish all activities" broadcast.
 */
public abstract class BaseActivity extends AppCompatActivity {
  /**
   * One instance per activity, so the same object registered in onCreate is the one unregistered
   * in onDestroy.
   */
  public FinishReceiver finishReceiver = new FinishReceiver();
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("ACTION_FINISH_ALL_ACTIVITIES"));
  }
  
  @Override public void onDestroy() {
    super.onDestroy();
    
    LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
  }
  
  @Override public void onStart() {
    super.onStart();
    
    Intent serviceIntent = new Intent("ACTION_START_SERVICE", null, this, AppService.class);
    // From Android O startForegroundService is used; earlier versions lack it and use
    // startService.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      startForegroundService(serviceIntent);
    }
    else {
      startService(serviceIntent);
    }
  }
  
  /**
   * Finishes the activity when every open activity is asked to close.
   */
  public class FinishReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
      if (intent.getAction() != null && intent.getAction().equals("ACTION_FINISH_ALL_ACTIVITIES")) {
        finish();
      }
    }
  }
}
