/*
 * Forwards each received broadcast to one static listener if one is set, without looking at the
 * intent.
 */
package obdelio.birthdaysongmaker.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes each connectivity broadcast on to the registered listener.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Static, so only one listener exists at a time; setting it replaces the last.
     */
    public static OnNetworkReadyListener mListener;

    public interface OnNetworkReadyListener {
        void onNetworkDataReady();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mListener != null) {
            mListener.onNetworkDataReady();
        }
    }
}
