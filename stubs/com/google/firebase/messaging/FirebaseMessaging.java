// Stand-in for Firebase Cloud Messaging's client, which needs FCM's servers and Google Play
// services. It keeps no subscriptions: it checks the topic name against FCM's documented rule and
// answers with a finished Task from Google's play-services-tasks.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.regex.Pattern;

public class FirebaseMessaging {

    private static final Pattern TOPIC = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        return checked(topic);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return checked(topic);
    }

    private static Task<Void> checked(String topic) {
        if (topic != null && TOPIC.matcher(topic).matches()) {
            return Tasks.forResult(null);
        }
        return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
    }
}
