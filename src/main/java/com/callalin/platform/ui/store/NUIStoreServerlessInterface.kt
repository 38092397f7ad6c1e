package com.callalin.platform.ui.store

/**
 * Store Interface for serverless
 *
 */
internal interface NUIStoreServerlessInterface {
    /**
     * 서버에서 승인 완료 후 해당 영수증을 종료 처리한다.
     *
     * @param stampToken finish 요청을 위해 필요한 값
     * @return Result<Unit> 서버 응답 결과
     */
    suspend fun finish(stampToken: String): Result<Unit>
}
