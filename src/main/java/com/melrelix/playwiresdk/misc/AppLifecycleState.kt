/*
 * Lists the app lifecycle states; BACKGROUND is the only one defined.
 */
package com.melrelix.playwiresdk.misc

enum class AppLifecycleState { BACKGROUND }
