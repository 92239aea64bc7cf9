package io.ralbetia.models.backend.interfaces

/**
 * A ride offered to a customer in reply to a search (e.g. a demand-responsive proposition).
 */
interface PRideProposition
