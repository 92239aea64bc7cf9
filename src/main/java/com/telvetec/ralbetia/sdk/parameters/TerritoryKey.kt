package com.telvetec.ralbetia.sdk.parameters

/**
 * Marks a String that holds a territory key (territory_key of the territory parameters).
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class TerritoryKey
