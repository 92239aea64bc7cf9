package com.telvetec.ralbetia.sdk.serversettings.objects

/**
 * A back-end the debug server settings can switch to: a display name and a domain.
 */
interface Server {
    var name: String
    var domain: String
}
