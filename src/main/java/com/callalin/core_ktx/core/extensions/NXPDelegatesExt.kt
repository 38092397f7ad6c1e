package com.callalin.core_ktx.core.extensions

import kotlin.properties.Delegates
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * 프로퍼티 변경을 관찰하기 위한 `ReadWriteProperty`를 생성합니다.
 *
 * @param initialValue 프로퍼티의 초기 값입니다.
 * @param willSet 프로퍼티 값을 설정하기 전에 호출되는 콜백 함수 업데이트된 값을 매개변수로 받습니다.
 * @param didSet 프로퍼티 값이 설정된 후에 호출되는 콜백 함수 이전 값을 매개변수로 받습니다.
 *
 * @return 프로퍼티 변경을 관찰하는 `ObservableProperty` 서브 클래스의 인스턴스입니다.
 *
 * @see ObservableProperty
 */
inline fun <T> Delegates.observable(
    initialValue: T,
    crossinline willSet: (T) -> Unit = {},
  crossinline  didSet: (T) -> Unit = {}): ObservableProperty<T> =
    object : ObservableProperty<T>(initialValue) {
        override fun beforeChange(
            property: KProperty<*>,
            oldValue: T,
            newValue: T
        ): Boolean {
            // willSet sees the new value before it is stored. Returning true means the assignment
            // is never vetoed.
            willSet(newValue)
            return true
        }

        @Suppress("RedundantOverride")
        override fun afterChange(property: KProperty<*>, oldValue: T, newValue: T) {
          // didSet receives the previous value, not the new one. Read the property itself to get
          // the new value.
          didSet(oldValue)
        }
    }
