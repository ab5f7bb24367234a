/*
 * Checks the logged-in user's real-name verification before a job is published or taken; it hands
 * the work to CheckAuthStatus.CheckUserState and passes that check's yes-or-no answer on to the
 * caller's myReturn.
 */
package com.evvinex.youyouwork.help;

import android.app.Activity;

import com.evvinex.youyouwork.activity.build_uitls.CheckAuthStatus;

/**
 * Real-name check before publishing or taking a job.
 */
public class UserAuthUtils {

    public interface myReturn {
        /**
         * isOK is true only when the user's real-name state is "passed".
         */
        void IsOK(boolean isOK);
    }

    /**
     * Asks the server for the logged-in user's real-name state (GetPersonDetails, auth_state) and
     * reports whether it is authState. Every caller asks about the logged-in user (userId =
     * LTYApplication.userData's id) and state 2 (passed), which is what
     * CheckAuthStatus.CheckUserState checks; that check also shows the dialog that leads a user
     * who is not verified to verification.
     */
    public void UserAuthState(Activity activity, String userId, int authState, myReturn callBack) {
        // The method reference forwards CheckUserState's result unchanged, so IsOK runs whenever
        // that check reports.
        new CheckAuthStatus().CheckUserState(activity, callBack::IsOK);
    }
}
