/*
 * Contract for launching an activity for a result and handing over a listener meant to receive
 * that result.
 */
package com.welrilia.activity.interfaces;

import android.content.Intent;
import android.preference.PreferenceManager;

public interface ResultActivity {

  void startActivityForResult(Intent intent, int requestCode, PreferenceManager.OnActivityResultListener listener);

}
