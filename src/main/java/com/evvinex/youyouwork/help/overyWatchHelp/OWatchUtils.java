/*
 * Builds the broadcast messages that screens exchange, and lets a receiving screen tell whether a
 * message is meant for it.
 */
package com.evvinex.youyouwork.help.overyWatchHelp;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Messages sent to all watching screens through Watched.OveryWatchData:
 * {"page": screen name (OWatchCode), "action": what to do (1 = close), "data": extra}.
 */
public class OWatchUtils {

    public JSONObject getOWatchmsg(String page, int action, JSONObject data) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("page", page);
            msg.put("action", action);
            // With null data the "data" key is left out, so a receiver reading it with
            // optJSONObject gets null.
            if (data != null) {
                msg.put("data", data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * True when the message is addressed to this screen.
     */
    public boolean checkOWatchPage(Activity activity, JSONObject msg) {
        // A message without "page" reads as "" and so matches no screen.
        return msg != null && activity.getClass().getSimpleName().equals(msg.optString("page"));
    }
}
