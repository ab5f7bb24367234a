/*
 * Holds one shared constant used as the broadcast action for login-state changes.
 */
package com.evvinex.youyouwork.help;

public class APPCON {
    //用户状态变化的广播action
    public static final String USER_LOGIN = "com.update.userlogin.state.";
}
