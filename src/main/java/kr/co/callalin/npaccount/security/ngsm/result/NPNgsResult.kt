/*
 * Result type whose inner ResultSet carries an optional NPNgsInfo, which stays null until
 * something assigns it.
 */
package kr.co.callalin.npaccount.security.ngsm.result

import com.callalin.core.requestpostman.result.NXClassInfo
import com.callalin.core.requestpostman.result.NXToyResult
import kr.co.callalin.npaccount.security.ngsm.model.NPNgsInfo

class NPNgsResult : NXToyResult() {
    var result = ResultSet()

    inner class ResultSet : NXClassInfo() {
        var ngsInfo: NPNgsInfo? = null
    }
}
