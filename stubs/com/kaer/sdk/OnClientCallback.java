// Stand-in for the Kaer ID-card reader SDK's com.kaer.sdk.OnClientCallback (not served): what the
// reader client reports while connecting and reading.
package com.kaer.sdk;

public interface OnClientCallback {
    void preExcute(long totalReadTime);

    void updateProgress(int progress);

    void onConnectChange(int newState);
}
