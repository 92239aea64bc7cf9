package io.ralbetia.models.frontend.server

/**
 * The back-end server the app is pointed at: its base url and the environment it belongs to.
 */
class PClientServer(val url: String, val environment: Environment) {

    enum class Environment {
        DEBUG,
        PRODUCTION,
        TRAINING
    }
}
