package io.ralbetia.core

/**
 * Kind of user the Ralbetia SDK works for; it decides which side of the back-end the SDK talks to.
 */
enum class RalbetiaUserType {
    CUSTOMER,
    DRIVER
}
