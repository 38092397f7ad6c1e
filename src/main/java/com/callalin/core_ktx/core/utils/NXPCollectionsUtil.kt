package com.callalin.core_ktx.core.utils

object NXPCollectionsUtil {
    /**
     * 해당 list가 null이면, emptyList 반환
     * */
    fun <T> getOrEmptyList(list: List<T>?): List<T> {
        return list ?: emptyList()
    }

    /**
     * 해당 collection이 null이면, emptySet 반환
     * */
    fun <T> getOrEmptySet(collection: Collection<T>?): Set<T> {
        // A non-null input is copied into a new set, so duplicates collapse and the result never
        // aliases the caller's collection.
        return collection?.toSet() ?: emptySet()
    }

    /**
     * 해당 collection이 null이거나 empty라면 true, 비어있지 않다면 false
     * */
    fun <T : Collection<*>> isNullOrEmpty(collection: T?): Boolean {
        // Returns true for both null and a collection with no elements.
        return collection == null || collection.isEmpty()
    }
}
