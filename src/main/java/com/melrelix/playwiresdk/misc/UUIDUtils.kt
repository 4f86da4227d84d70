/*
 * Makes random ids that start with a readable prefix, e.g. app_session_<uuid>.
 */
package com.melrelix.playwiresdk.misc

import java.util.UUID

object UUIDUtils {
    fun prefixed(prefix: String): String = "${prefix}_${UUID.randomUUID()}"
}
