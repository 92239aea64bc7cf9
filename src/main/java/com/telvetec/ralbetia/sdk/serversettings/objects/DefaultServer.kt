/*
 * A built-in server carrying a name, domain and plain type string.
 */
package com.telvetec.ralbetia.sdk.serversettings.objects

class DefaultServer(override var name: String, override var domain: String, var type: String) : Server {

    /**
     * Pairs each value with a dotted string.
     */
    enum class Type(val value: String, val str: String) {
        TEST("test", "test."),
        PROD("start", "start."),
        TRAINING("training", "training."),
        TYPHON("typhon", "typhon.")
    }
}
