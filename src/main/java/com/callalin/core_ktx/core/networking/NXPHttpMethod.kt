package com.callalin.core_ktx.core.networking

/**
 * Requests can use only these four verbs.
 */
enum class NXPHttpMethod{
    GET, // 조회
    POST,//  전송
    PUT,// 갱신
    DELETE; // 삭제
}
