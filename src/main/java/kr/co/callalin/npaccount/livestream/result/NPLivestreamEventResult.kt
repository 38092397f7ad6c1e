/*
 * Holds a livestream event result: a ResultSet with an event name and a raw body string, both
 * empty strings until they are set.
 */
package kr.co.callalin.npaccount.livestream.result

import com.callalin.core.requestpostman.result.NXClassInfo
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core_ktx.core.utils.ExcludeFromDocs

@ExcludeFromDocs
class NPLivestreamEventResult : NXToyResult() {
    private var result: ResultSet = ResultSet()

    fun getResult(): ResultSet {return result}
    fun setResult(v: ResultSet) {result = v}

    /**
     * Declared inner, so every ResultSet instance is bound to an enclosing result object.
     */
    inner class ResultSet: NXClassInfo() {
        private var eventName: String = ""
        private var body: String = ""

        fun getBody(): String {return body}
        fun getEventName(): String {return eventName}

        fun setBody(v: String) {body = v}
        fun setEventName(v: String) {eventName = v}
    }
}
