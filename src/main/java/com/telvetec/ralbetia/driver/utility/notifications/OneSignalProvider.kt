/*
 * Wraps the static OneSignal SDK in an instance that holds a Context. init must run first, since
 * it hands OneSignal the context before it sets the app id, the external user id, the open handler
 * and the log level; the other methods pass their arguments to OneSignal.
 */
package com.telvetec.ralbetia.driver.utility.notifications

import android.content.Context

import com.onesignal.OneSignal

class OneSignalProvider(val context : Context) {

    fun init(id: String, externalUserId: String, notificationOpenHandler: OneSignal.OSNotificationOpenedHandler?, logLevel : OneSignal.LOG_LEVEL) {
        OneSignal.initWithContext(context)
        OneSignal.setAppId(id)
        OneSignal.setExternalUserId(externalUserId)
        OneSignal.setNotificationOpenedHandler(notificationOpenHandler)
        // The second argument is the visual log level; keeping it at NONE means only logcat output
        // follows logLevel.
        OneSignal.setLogLevel(logLevel, OneSignal.LOG_LEVEL.NONE)
    }

    fun sendTag(key: String, value: String?) {
        OneSignal.sendTag(key, value)

    }

    fun deleteTag(key: String) {
        OneSignal.deleteTag(key)

    }

    fun syncHashedEmail(mail: String?) {
        // mail is passed on unchanged (null as ""); any hashing happens before this call.
        OneSignal.setEmail(mail ?: "")
    }


}
