package io.ralbetia.models.backend

import org.json.JSONObject

/**
 * One line of a proposition's price breakdown; the reply object is kept as is.
 */
class PRidePropositionReduction(val json: JSONObject)
