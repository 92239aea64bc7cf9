package com.telvetec.ralbetia.driver.environment

import io.ralbetia.models.frontend.server.PClientServer

// App environment represent the state of the app,
// whether is development (debug) or production (release)
// or training purpose
enum class AppEnvironment(val id: String) {
    DEBUG("debug"),
    RELEASE("release"),
    TRAINING("training");

    /**
     * RELEASE is the only value whose server name differs: it maps to PRODUCTION.
     */
    fun getServerEnvironment(): PClientServer.Environment {
        return when (this) {
            DEBUG -> PClientServer.Environment.DEBUG
            RELEASE -> PClientServer.Environment.PRODUCTION
            TRAINING -> PClientServer.Environment.TRAINING
        }
    }

    companion object {
        /**
         * Only the exact lowercase ids are accepted. Any other string, including different case,
         * throws.
         */
        fun create(env: String): AppEnvironment {
            return when (env) {
                "debug" -> AppEnvironment.DEBUG
                "release" -> AppEnvironment.RELEASE
                "training" -> AppEnvironment.TRAINING
                else -> throw Exception("Unsupported environment $env")
            }
        }
    }
}
