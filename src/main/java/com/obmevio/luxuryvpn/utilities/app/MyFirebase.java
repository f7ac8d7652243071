/*
 * Handles Firebase Cloud Messaging data messages. The payload's "json" entry is parsed as a JSON
 * object, and its "type" field chooses the action. "change_api" stores the "data" field as the
 * base URL that AppConfig.getBaseUrl_Random prefers afterwards. "instagram" opens a profile page
 * once for each new fcmKey value. Any exception, including getString failing on a missing "json"
 * entry, is printed and ignored.
 */
package com.obmevio.luxuryvpn.utilities.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

public class MyFirebase extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Map<String, String> params = remoteMessage.getData();
            JSONObject object = new JSONObject(params);
            JSONObject data = new JSONObject(object.getString("json"));
            String dataType = data.optString("type");
            // optString returns "" for a missing type, which matches no case, so such a message
            // does nothing.
            switch (dataType) {
                case "change_api":
                    String url = data.optString("data");
                    AppConfig.setDomainPrefs(getApplicationContext(), url);
                    break;
                case "instagram":
                    String username = data.optString("username");
                    String fcmKey = data.optString("fcmKey");
                    String lastKey = AppConfig.getFcmKey(getApplicationContext());
                    // The stored fcmKey works as a once-only marker: two messages that both carry
                    // fcmKey "abc" open the profile only for the first one.
                    if (!lastKey.equals(fcmKey)) {
                        AppConfig.setFcmKey(getApplicationContext(), fcmKey);
                        Uri uri = Uri.parse("http://instagram.com/_u/" + username);
                        Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);
                        instagramIntent.setPackage("com.instagram.android");
                        // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called from
                        // a Service context rather than an Activity.
                        instagramIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(instagramIntent);
                        } catch (ActivityNotFoundException e) {
                            // If no app in that package can handle the intent, the web profile URL
                            // is opened by any handler for it instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/"
                                    + username)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
