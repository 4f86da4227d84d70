package com.melrelix.playwiresdk.example

import android.app.Activity
import android.os.Bundle
import com.melrelix.playwiresdk.RallavelSDK

/**
 * The smallest host app: it starts the SDK with a publisher id and an app id when it is created and
 * prints the init callback's result.
 */
class ExampleHostActivity : Activity() {
    var result: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RallavelSDK.start("1024", "example", this) { completed, error ->
            result = "Rallavel SDK init completed=$completed error=${error?.message}"
            println(result)
        }
    }
}
