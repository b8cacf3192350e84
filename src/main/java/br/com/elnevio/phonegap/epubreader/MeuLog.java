/*
 * Sends debug messages and exceptions to Android's log under the single tag "MeuLog".
 */
package br.com.elnevio.phonegap.epubreader;

import android.util.Log;

public class MeuLog {

    public static final String TAG = "MeuLog";

    public static void log(String msg) {
	Log.d(TAG, msg);
    }

    public static void erro(Exception e) {
	Log.e(TAG, "erro", e);
    }
}
