/*
 * Host activity for the Capacitor bridge. On creation it registers the topic plugin, asks for
 * notification permission on newer Android, and subscribes to a topic read from string resources.
 * The plugin is registered before super.onCreate so that the bridge built there includes it. The
 * subscription does not wait for the permission result.
 */
package sybevex.ir.woocommerce;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.getcapacitor.BridgeActivity;
import com.google.firebase.messaging.FirebaseMessaging;

import ir.dordevel.app.FcmTopicPlugin;

public class MainActivity extends BridgeActivity {

    private static final String TAG = "WsaPush";
    private static final int REQ_POST_NOTIFICATIONS = 4501;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // === Register custom plugins BEFORE super.onCreate ===
        registerPlugin(FcmTopicPlugin.class);
        super.onCreate(savedInstanceState);
        ensureNotificationPermission();
        subscribeBakedFcmTopic();
    }

    private void ensureNotificationPermission() {
        // API 33 added the runtime POST_NOTIFICATIONS permission. Older versions need no request.
        if (Build.VERSION.SDK_INT < 33) return;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        ActivityCompat.requestPermissions(
            this,
            new String[] { Manifest.permission.POST_NOTIFICATIONS },
            REQ_POST_NOTIFICATIONS
        );
    }

    private void subscribeBakedFcmTopic() {
        // Any exception is only logged, so a failed lookup or subscription never interrupts
        // onCreate.
        try {
            // The lookup is by name, so a missing resource yields 0 rather than throwing.
            int id = getResources().getIdentifier("fcm_topic", "string", getPackageName());
            if (id == 0) {
                Log.w(TAG, "fcm_topic string missing");
                return;
            }
            String t = getString(id);
            if (t == null) return;
            t = t.trim();
            // "unset" is treated as no topic, so " unset " trims to "unset" and is skipped.
            if (t.isEmpty() || "unset".equals(t)) {
                Log.w(TAG, "fcm_topic empty");
                return;
            }
            final String topic = t;
            // The outcome is only logged and there is no retry on failure.
            FirebaseMessaging.getInstance()
                .subscribeToTopic(topic)
                .addOnCompleteListener(task ->
                    Log.i(TAG, "subscribeToTopic " + topic + " ok=" + task.isSuccessful())
                );
        } catch (Exception e) {
            Log.e(TAG, "subscribeBakedFcmTopic failed", e);
        }
    }
}
