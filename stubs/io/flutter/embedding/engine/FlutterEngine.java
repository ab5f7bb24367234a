// Stand-in for the Flutter embedding's io.flutter.embedding.engine.FlutterEngine (the Flutter engine
// is a host program and is not served). Holds one DartExecutor whose messenger carries the method
// channels between the app and the Dart side.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
