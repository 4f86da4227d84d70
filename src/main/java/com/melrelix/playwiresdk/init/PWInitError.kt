package com.melrelix.playwiresdk.init

/**
 * Represents possible errors that can occur during the Rallavel SDK initialization.
 */
sealed class PWInitError(message: String, cause: Throwable? = null) : Exception(message, cause) {

    /**
     * Indicates an attempt to initialize an already initialized SDK instance.
     */
    internal class InitDone : PWInitError("Rallavel SDK is already initialized.")

    /**
     * Indicates that initialization is already in progress.
     */
    internal class InitStarted : PWInitError("Rallavel SDK is currently initializing.")

    /**
     * Indicates that the remote configuration file could not be loaded.
     */
    internal class ConfigLoadFailed : PWInitError("Rallavel SDK failed to load the remote configuration file.")

    /**
     * Indicates that the remote configuration was loaded but its data was malformed.
     */
    internal class ConfigParseFailed : PWInitError("Rallavel SDK downloaded the configuration, but the data was malformed.")

    /**
     * Indicates a failure during initialization.
     * @property underlyingError The original exception that caused the failure.
     */
    class InitFailed(val underlyingError: Throwable?) : PWInitError(
        "Rallavel SDK initialization failed: ${underlyingError?.localizedMessage ?: "Unknown error"}",
        underlyingError
    )
}
