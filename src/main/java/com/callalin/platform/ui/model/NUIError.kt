package com.callalin.platform.ui.model

/**
 * UI 계층에서 사용하는 에러 모델입니다.
 *
 * @param code 에러 코드 (0이면 일반 예외)
 * @param message 에러 메시지
 * @param detail 상세 에러 정보
 * @param cause 원인 예외
 */
class NUIError @JvmOverloads constructor(
    val code: Int,
    override val message: String,
    val detail: String = "",
    cause: Throwable? = null,
) : Throwable(message, cause)
