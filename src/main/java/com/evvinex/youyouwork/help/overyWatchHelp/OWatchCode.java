/*
 * Holds the page names that address a message to one screen; each must equal that screen's class
 * simple name to match.
 */
package com.evvinex.youyouwork.help.overyWatchHelp;

/**
 * Names of the screens that can be addressed through Watched.OveryWatchData (the screen's class
 * simple name).
 */
public class OWatchCode {
    public static final String NewRecuitmentActivity = "NewRecuitmentActivity";
}
