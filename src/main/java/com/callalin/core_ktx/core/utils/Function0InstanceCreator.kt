package com.callalin.core_ktx.core.utils

import com.google.gson.InstanceCreator
import java.lang.reflect.Type

/**
 * Gson 역직렬화 시 함수 타입 필드에 아무 동작도 하지 않는 람다를 넣습니다.
 */
class Function0InstanceCreator : InstanceCreator<() -> Unit> {
    /**
     * Gson calls this when building a `() -> Unit` field, so the field is never null. The lambda
     * does nothing.
     */
    override fun createInstance(type: Type): () -> Unit = {}
}
