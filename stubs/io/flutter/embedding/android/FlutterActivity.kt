// Stand-in for the Flutter engine (no registry here serves it): an activity that makes its engine
// when it is created and hands it to configureFlutterEngine. It shows no Flutter view.
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : Activity() {
    var flutterEngine: FlutterEngine? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flutterEngine = FlutterEngine().also { configureFlutterEngine(it) }
    }

    /**
     * Empty here; Flutter's default registers the app's generated plug-ins.
     */
    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {
    }
}
