package kr.co.callalin.npaccount.web.listener

import kr.co.callalin.npaccount.web.result.NXPToyWebResult

/**
 * Receives the in-app web's loading events (started, finished, error).
 */
fun interface GSWebListener {
    fun onResult(result: NXPToyWebResult?)
}
