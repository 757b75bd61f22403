/*
 * Lets the web layer subscribe or unsubscribe this device from a Firebase Messaging topic through
 * two JS-callable methods that share the same shape. Each one reads and trims the "topic" argument
 * and rejects blank input before Firebase is contacted. It then settles the JS call later, inside
 * the Firebase completion listener. A success returns the trimmed topic and the task's success
 * flag.
 */
package ir.dordevel.app;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Bridge JS → Firebase Messaging topic subscribe/unsubscribe.
 */
@CapacitorPlugin(name = "FcmTopic")
public class FcmTopicPlugin extends Plugin {

    @PluginMethod
    public void subscribe(PluginCall call) {
        String topic = call.getString("topic", "");
        // The "" default turns a missing key into an empty string, so both a missing key and
        // whitespace-only input such as "  " are rejected here.
        if (topic == null || topic.trim().isEmpty()) {
            call.reject("topic is required");
            return;
        }
        topic = topic.trim();
        // The lambda needs an effectively final variable, and topic is reassigned just above.
        final String finalTopic = topic;
        FirebaseMessaging.getInstance()
            .subscribeToTopic(topic)
            .addOnCompleteListener(task -> {
                JSObject ret = new JSObject();
                ret.put("topic", finalTopic);
                ret.put("ok", task.isSuccessful());
                if (task.isSuccessful()) {
                    call.resolve(ret);
                } else {
                    Exception e = task.getException();
                    // If the task carries no exception, a fixed message is used instead, and the
                    // exception is still passed on as the cause.
                    call.reject(e != null ? e.getMessage() : "subscribe failed", e);
                }
            });
    }

    @PluginMethod
    public void unsubscribe(PluginCall call) {
        String topic = call.getString("topic", "");
        // Same blank check as in subscribe.
        if (topic == null || topic.trim().isEmpty()) {
            call.reject("topic is required");
            return;
        }
        topic = topic.trim();
        final String finalTopic = topic;
        FirebaseMessaging.getInstance()
            .unsubscribeFromTopic(topic)
            .addOnCompleteListener(task -> {
                JSObject ret = new JSObject();
                ret.put("topic", finalTopic);
                ret.put("ok", task.isSuccessful());
                if (task.isSuccessful()) {
                    call.resolve(ret);
                } else {
                    Exception e = task.getException();
                    call.reject(e != null ? e.getMessage() : "unsubscribe failed", e);
                }
            });
    }
}
