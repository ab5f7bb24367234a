// Stand-in for Flutter's io.flutter.plugin.common.MethodChannel (the Flutter engine is a host
// program and is not served). A named channel on a BinaryMessenger: the app's handler answers calls
// from the Dart side, and invokeMethod sends calls to the Dart side.
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets (or with null removes) the handler that answers calls the Dart side sends on this channel. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    /** Sends a call to the Dart side on this channel, expecting no reply. */
    public void invokeMethod(String method, Object arguments) {
        messenger.deliverToDart(name, new MethodCall(method, arguments));
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** The reply to one call: exactly one of its methods is to be called, once. */
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
