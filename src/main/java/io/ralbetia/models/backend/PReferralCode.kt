package io.ralbetia.models.backend

import org.json.JSONObject

/**
 * A customer's sponsor (referral) code as the back-end sends it; the reply object is kept as is.
 */
class PReferralCode(val json: JSONObject)
