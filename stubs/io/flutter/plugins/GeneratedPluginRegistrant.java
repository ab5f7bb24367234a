// Stand-in for Flutter's generated io.flutter.plugins.GeneratedPluginRegistrant. The Dart plugins
// it would register are absent, so it registers nothing.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
