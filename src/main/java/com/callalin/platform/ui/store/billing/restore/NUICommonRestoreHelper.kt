package com.callalin.platform.ui.store.billing.restore

import com.callalin.platform.ui.store.billing.order.NUIOrder
import com.callalin.platform.ui.store.billing.order.NUIOrderStateFactory
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction

internal class NUICommonRestoreHelper {
    /**
     * 3. 트랜젝션 목록을 처리합니다.
     *   : 목록에서 트랜젝션들을 하나씩 꺼내서 NUIOrder::process를 수행합니다.
     *   : 목록의 요소를 모두 소진하면 NUIOrder::process를 호출한 이전 스택으로 복귀합니다.
     * - 인자: 트랜젝션 목록, 스토어 클래스가 수발신 한 트랜젝션들.
     */
    internal suspend fun resolveTransactions(mutableTransactions: MutableList<NUIStoreMutableTransaction>) {
        // An empty list ends the recursion, and an empty input does nothing.
        if (mutableTransactions.isEmpty()) {
            return
        }

        // Takes the head off the caller's list, so the list is empty afterwards. Each order
        // finishes processing before the next one starts.
        val transaction = mutableTransactions.removeAt(0)
        val order = NUIOrder(transaction)
        order.process {
            NUIOrderStateFactory.getRestoreList(transaction)
        }
        // 아래의 재귀 함수 호출로 트랜젝션 목록인 mutableTransactions 의 모든 요소가 삭제되면 현재 함수는 종료 됩니다.
        resolveTransactions(mutableTransactions)
    }
}
