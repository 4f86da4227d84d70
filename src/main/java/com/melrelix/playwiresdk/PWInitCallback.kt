/*
 * Reports the end of RallavelSDK.start: true with a null error on success, false with the error.
 */
package com.melrelix.playwiresdk

import com.melrelix.playwiresdk.init.PWInitError

fun interface PWInitCallback {
    fun onComplete(completed: Boolean, error: PWInitError?)
}
