package com.callalin.core_ktx.core.extensions

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * 코루틴의 결과를 [value]와 함께 안전하게 재개합니다.
 * 코루틴이 `kotlinx.coroutines.CancellableContinuation` 인스턴스이고 활성 상태일 때만
 * 재개 작업이 실행되어,
 * 사용 가능한 `Continuation` 구현체에 대해 보다 안전한 방식으로 결과를 Continuation에 전달할 수 있습니다.
 *
 * @param T 연속의 결과 값 유형입니다.
 * @param value 연속응하기 위한 결과 값입니다.
 */
fun <T> Continuation<T>.safeResume(value: T) {
  // Only a CancellableContinuation that is still active is resumed. Any other Continuation, or a
  // cancelled one, is left unresumed.
  if (this is CancellableContinuation) {
    if (this.isActive) {
      resume(value)
    }
  }
}
