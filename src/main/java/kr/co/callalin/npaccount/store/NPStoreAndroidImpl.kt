/*
 * Bridges the account SDK's billing calls to the NUIStore layer and turns NUIStore products, items
 * and transactions into NXToy result objects, which are handed back through untyped callbacks.
 * Most entry points first check the session's login type, build NUI parameters from the session
 * user id and the current systemType, and then launch a Dispatchers.IO coroutine. That coroutine
 * awaits the store call and maps its Result, or its error/transaction pair, into a result for the
 * callback. Validation failures call back synchronously on the caller's thread, while store
 * outcomes call back from the IO coroutine. The createBy overloads and makeBillingResult hold all
 * model conversion, and systemType and loginType are re-read on every access.
 */
package kr.co.callalin.npaccount.store

import android.app.Activity
import android.content.Context

import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.constants.NXToyRequestTag
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.core_ktx.service.NXPService
import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreServerlessInterface
import com.callalin.platform.ui.store.model.NUIBillingPlan
import com.callalin.platform.ui.store.model.NUIPaymentMode
import com.callalin.platform.ui.store.model.NUIPaymentParams
import com.callalin.platform.ui.store.model.NUIProductType
import com.callalin.platform.ui.store.model.NUIProductsParams
import com.callalin.platform.ui.store.model.NUIRestoreParams
import com.callalin.platform.ui.store.model.NUIStoreItem
import com.callalin.platform.ui.store.model.NUIStoreProduct
import com.callalin.platform.ui.store.model.NUIStoreSystemType
import com.callalin.platform.ui.store.model.NUIStoreTransaction

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import kr.co.callalin.npaccount.auth.result.NXToyBillingCheckPurchasableItemResult
import kr.co.callalin.npaccount.auth.result.NXToyBillingResult
import kr.co.callalin.npaccount.auth.result.NXToyRequestProductsResult
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingDiscount
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingPeriod
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingPrice
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingProduct
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingStoreItem
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingSubscriptionIntroductory
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction
import kr.co.callalin.npaccount.billing.NXPBillingOutOfAppPurchasesObserver
import kr.co.callalin.npaccount.billing.NXPPaymentInfo
import kr.co.callalin.npaccount.billing.NXPPaymentInfoV2
import kr.co.callalin.npaccount.billing.NXPPaymentProduct
import kr.co.callalin.npaccount.billing.NXPRestoreInfo

/**
 * A singleton that starts a new CoroutineScope on each asynchronous call, so no launched job is
 * tied to a lifecycle or cancelled by this object.
 */
internal object NPStoreAndroidImpl : NPStoreForAndroid, NPStoreForTestSupport {
  /**
   * Consumable maps to "inapp", AutoRenewable to "subscription" and any other product type to
   * "unknown". The Boolean valid flag becomes 1 or 0.
   */
  private fun createBy(product: NUIStoreProduct): NXToyBillingProduct = NXToyBillingProduct().apply {
    this.type = when (product.type) {
      NUIProductType.Consumable -> "inapp"
      NUIProductType.AutoRenewable -> "subscription"
      else -> "unknown"
    }
    this.valid = if (product.valid) 1 else 0
    this.productId = product.id
    this.localizedTitle = product.localizedTitle
    this.localizedDescription = product.localizedDescription
    this.localizedPrice = product.localizedPrice
    this.priceAmountMicros = product.priceAmountMicros
    this.priceCurrencyCode = product.priceCurrencyCode
    // A missing subscription period stays null, and the period unit is passed on as its enum name
    // string.
    this.subscriptionPeriod = product.subscriptionPeriod?.let {
      NXToyBillingPeriod(
        period = it.numberOfPeriods,
        periodType = it.unit.name,
      )
    }
    // Each map entry becomes one discount, stored in the slot named by its payment mode. Map keys
    // are unique, so each slot is assigned at most once, and modes absent from the map leave their
    // slot at the NXToyBillingSubscriptionIntroductory default.
    this.subscriptionIntroductory = product.subscriptionIntroductory?.let { discountMap ->
      NXToyBillingSubscriptionIntroductory().apply {
        discountMap.forEach { entry ->
          val discount = NXToyBillingDiscount(
            period = NXToyBillingPeriod(
              period = entry.value.period.numberOfPeriods,
              periodType = entry.value.period.unit.name,
            ),
            cycles = entry.value.cycles,
            price = entry.value.price?.let {
              NXToyBillingPrice(
                localizedPrice = it.localizedPrice,
                priceAmountMicros = it.priceAmountMicros,
                priceCurrencyCode = it.priceCurrencyCode,
              )
            },
          )

          when (entry.key) {
            NUIPaymentMode.PayAsYouGo -> {
              this.payAsYouGo = discount
            }

            NUIPaymentMode.PayUpFront -> {
              this.payUpFront = discount
            }

            NUIPaymentMode.FreeTrial -> {
              this.freeTrial = discount
            }
          }
        }
      }
    }
  }

  private fun createBy(storeItem: NUIStoreItem): NXToyBillingStoreItem = NXToyBillingStoreItem().apply {
    this.isPurchasable = storeItem.isPurchasable
    this.itemCode = storeItem.itemCode
  }

  /**
   * Builds one SDK transaction from a store transaction. The state is looked up by the status raw
   * value. Only productId and quantity are copied per product. A Subscription plan maps to
   * Subscription and every other plan to Inapp.
   */
  private fun createBy(pendingTransaction: NUIStoreTransaction): NXToyBillingTransaction =
    NXToyBillingTransaction().apply {
      this.state = NXToyBillingTransaction.State.getStateFromValue(pendingTransaction.status.rawValue)

      this.products = pendingTransaction.products.map { billingProductReceipt ->
        NXPPaymentProduct().apply {
          this.productId = billingProductReceipt.productId
          this.quantity = billingProductReceipt.quantity
        }
      }

      this.type = when (pendingTransaction.type) {
        NUIBillingPlan.Subscription -> NXToyBillingTransaction.Type.Subscription
        else -> NXToyBillingTransaction.Type.Inapp
      }

      this.stampId = pendingTransaction.stampId
      this.stampToken = pendingTransaction.stampToken
      this.servicePayload = pendingTransaction.servicePayload

      // The error fields are written only when the store reported an error; otherwise the new
      // transaction keeps its default error contents.
      val storeError = pendingTransaction.error
      if (storeError != null) {
        this.error.code = storeError.code
        this.error.message = storeError.errorDescription
        // description holds the error's toString(), while message holds only errorDescription.
        this.error.description = storeError.toString()
      }
    }

  /**
   * The login check runs before the empty-code check, so a logged-out call with an empty itemCode
   * reports TOYSERVER_AUTH_NOT_VALID. Both checks call back synchronously and return before any
   * coroutine starts.
   */
  override fun checkPurchasableItem(itemCode: String, callback: (Any) -> Unit) {
    // check loginType
    val loginType = this.loginType
    if (loginType == NXToyLoginType.LoginTypeNotLogined.value) {
      callback(
        NXToyBillingCheckPurchasableItemResult(
          errorCode = NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code,
          errorText = "not logged in user",
          errorDetail = "not logged in user",
        ),
      )
      return
    }

    if (itemCode.isEmpty()) {
      callback(
        NXToyBillingCheckPurchasableItemResult(
          errorCode = NXToyErrorCode.PARAMETER_INVALID_ERR.code,
          errorText = "Parameter is invalid.",
          errorDetail = "Parameter is invalid.",
        ),
      )
      return
    }

    // The user id is read on the caller's thread before launch, so the lookup uses the session as
    // it was at call time. clientId, by contrast, is read inside the coroutine.
    val uuid = NXToySessionManager.getInstance().session.userId

    CoroutineScope(Dispatchers.IO).launch {
      val clientId = NXPApplicationConfigManager.getInstance().clientId
      val result = NUIStore.store.checkPurchasableItem(clientId, uuid, itemCode)

      result.onFailure { throwable ->
        val error = throwable as NUIStoreError
        val errorResult = NXToyBillingCheckPurchasableItemResult(
          errorCode = error.code,
          errorText = error.errorDescription,
          errorDetail = error.failureReason,
        )
        callback(errorResult)
      }.onSuccess { storeItem ->
        NXToyBillingCheckPurchasableItemResult().let {
          it.result.item = this@NPStoreAndroidImpl.createBy(storeItem = storeItem)
          callback(it)
        }
      }
    }
  }

  override fun dispose() {
    NUIStore.dispose()
  }

  /**
   * Only stores that implement NUIStoreServerlessInterface support finishing. For any other store,
   * the callback immediately gets BILLING_STORE_NOT_SUPPORT_ERR with an empty detail.
   */
  override fun finish(stampToken: String, callback: (Any) -> Unit) {
    val serverlessClientIF = NUIStore.store as? NUIStoreServerlessInterface
    if (serverlessClientIF == null) {
      callback(
        NXToyBillingResult(
          errorCode = NXToyErrorCode.BILLING_STORE_NOT_SUPPORT_ERR.code,
          errorText = "Not support.",
          errorDetail = "",
          requestTag = NXToyRequestTag.BillingFinish.value,
        ),
      )
      return
    }

    CoroutineScope(Dispatchers.IO).launch {
      val finishResult = serverlessClientIF.finish(stampToken)
      finishResult.onFailure { throwable ->
        val storeError = throwable as NUIStoreError
        val errorResult = NXToyBillingResult(
          errorCode = storeError.code,
          errorText = storeError.errorDescription,
          errorDetail = storeError.failureReason,
          requestTag = NXToyRequestTag.BillingFinish.value,
        )
        callback(errorResult)
      }.onSuccess {
        // The success result is built locally: one transaction carrying the caller's stampToken
        // and state Finished. No transaction data comes back from the store.
        NXToyBillingResult().apply {
          this.requestTag = NXToyRequestTag.BillingFinish.value
          this.result.billingTransactions = listOf(
            NXToyBillingTransaction().apply {
              this.stampToken = stampToken
              this.state = NXToyBillingTransaction.State.Finished
            },
          )
        }.let(callback)
      }
    }
  }

  override fun initializeIAP(context: Context) {
    NUIStore.initializeIAP(context)
  }

  override fun openPaymentMethodsManagement(activity: Activity) {
    NUIStore.store.openPaymentMethodsManagement(activity)
  }

  override fun openSubscriptionManagement(
    activity: Activity,
    productId: String?,
  ) {
    NUIStore.store.openSubscriptionManagement(activity, productId)
  }

  /**
   * The login check reports with the BillingPayment tag. If createPaymentParams returns null, the
   * !! throws NullPointerException on the caller's thread, and no callback is made.
   */
  override fun requestPayment(
    activity: Activity,
    paymentInfo: NXPPaymentInfo,
    callback: (Any) -> Unit,
  ) {
    val loginType = this.loginType
    if (loginType == NXToyLoginType.LoginTypeNotLogined.value) {
      callback(
        NXToyBillingResult(
          errorCode = NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code,
          errorText = "not logged in user",
          errorDetail = "not logged in user",
          requestTag = NXToyRequestTag.BillingPayment.value,
        ),
      )
      return
    }

    val paymentParams = paymentInfo.createPaymentParams(
      NXToySessionManager.getInstance().session.userId,
      this.systemType,
    )!!
    // Hands off to the NUIPaymentParams overload, which performs the store call asynchronously.
    this.requestPayment(activity, paymentParams, callback)
  }

  /**
   * Same flow as requestPayment, differing only in the payment info type that builds the
   * parameters.
   */
  override fun requestPaymentV2(
    activity: Activity,
    paymentInfo: NXPPaymentInfoV2,
    callback: (Any) -> Unit,
  ) {
    val loginType = this.loginType
    if (loginType == NXToyLoginType.LoginTypeNotLogined.value) {
      callback(
        NXToyBillingResult(
          errorCode = NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code,
          errorText = "not logged in user",
          errorDetail = "not logged in user",
          requestTag = NXToyRequestTag.BillingPayment.value,
        ),
      )
      return
    }

    val paymentParams = paymentInfo.createPaymentParams(
      NXToySessionManager.getInstance().session.userId,
      this.systemType,
    )!!
    this.requestPayment(activity, paymentParams, callback)
  }

  /**
   * Unlike payment and restore, no login check is done here. The product id list goes to the store
   * unchanged, and each returned product is converted by createBy in order.
   */
  override fun requestProduct(context: Context, productIds: List<String>, callback: (Any) -> Unit) {
    CoroutineScope(Dispatchers.IO).launch {
      val productsParams = NUIProductsParams.Builder(productIds = productIds, systemType = this@NPStoreAndroidImpl.systemType).build()
      val nuiStoreProductsResult = NUIStore.store.requestProducts(productsParams)
      nuiStoreProductsResult.onFailure { throwable ->
        val error = throwable as NUIStoreError
        callback(
          NXToyRequestProductsResult(
            errorCode = error.code,
            errorText = error.errorDescription,
            errorDetail = error.failureReason,
            requestTag = NXToyRequestTag.BillingRequestProduct.value,
          ),
        )
      }.onSuccess { products: List<NUIStoreProduct> ->
        NXToyRequestProductsResult().apply {
          this.requestTag = NXToyRequestTag.BillingRequestProduct.value
          this.result.products = products.map { this@NPStoreAndroidImpl.createBy(it) }
        }.also {
          ToyLog.d(Store.SDK, "billingRequestProducts result:$it")
        }.let(callback)
      }
    }
  }

  override fun requestStoreReview(activity: Activity) {
    NUIStore.store.requestStoreReview(activity)
  }

  /**
   * A null restoreInfo is replaced with a default NXPRestoreInfo. The activity may be null and is
   * passed through to the store as is.
   */
  override fun restore(
    activity: Activity?,
    restoreInfo: NXPRestoreInfo?,
    showProgressIndicator: Boolean,
    callback: (Any) -> Unit,
  ) {
    val loginType = this.loginType
    if (loginType == NXToyLoginType.LoginTypeNotLogined.value) {
      callback(
        NXToyBillingResult(
          errorCode = NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code,
          errorText = "not logged in user",
          errorDetail = "not logged in user",
          requestTag = NXToyRequestTag.BillingRestore.value,
        ),
      )
      return
    }

    val sdkRestoreParams = (restoreInfo ?: NXPRestoreInfo()).createRestoreParams(
      NXToySessionManager.getInstance().session.userId,
      showProgressIndicator,
      this.systemType,
    )!!

    this.restore(activity, sdkRestoreParams, callback)
  }

  override fun setActivityForDebug(activity: Activity?) {
    NUIStore.activityForDebug = activity
  }

  /**
   * Registration happens inside an IO coroutine, so it may finish after this method returns. The
   * observer gets only a no-argument notification and no purchase data.
   */
  override fun setOutOfAppPurchaseObserver(context: Context, observer: NXPBillingOutOfAppPurchasesObserver) {
    CoroutineScope(Dispatchers.IO).launch {
      NUIStore.store.setOutOfAppPurchasesObserver {
        observer.onPurchasesUpdated()
      }
    }
  }

  /**
   * The store returns a pair of (error, transaction). The result always starts with that single
   * transaction converted.
   */
  override fun requestPayment(activity: Activity, params: NUIPaymentParams, callback: (Any) -> Unit) {
    CoroutineScope(Dispatchers.IO).launch {
      val result = NUIStore.store.requestPayment(activity, params)
      val pendingTransaction = result.second
      val error = result.first

      this@NPStoreAndroidImpl.makeBillingResult(
        listOf(pendingTransaction),
        NXToyRequestTag.BillingPayment,
      ).apply {
        // A transaction-level error is copied to the top-level fields, with errorDetail set to the
        // error's toString().
        val transactionError = pendingTransaction.error
        if (transactionError != null) {
          this.errorCode = transactionError.code
          this.errorText = transactionError.errorDescription
          this.errorDetail = transactionError.toString()
        }

        // With delivery version 2, the transaction list is emptied, and a pair-level error
        // overwrites only code and text. Example: transaction error A and pair error B give B's
        // code and text with A's toString() as detail.
        if (NUIStore.deliveryVersion == 2) {
          this.result.billingTransactions = emptyList()
          if (error != null) {
            this.errorCode = error.code
            this.errorText = error.errorDescription
          }
        }
      }.also {
        ToyLog.d(Store.SDK, "billingRequestPayment with PaymentInfo result:$it")
      }.let {
        callback(it)
      }
    }
  }

  /**
   * Unlike payment, per-transaction errors are not lifted to the top level. Outside delivery
   * version 2, the top-level error fields stay at their defaults, and errors appear only inside
   * each transaction.
   */
  override fun restore(activity: Activity?, params: NUIRestoreParams, callback: (Any) -> Unit) {
    CoroutineScope(Dispatchers.IO).launch {
      val result = NUIStore.store.restore(activity, params)
      val pendingTransactions = result.second
      val error = result.first

      val nxToyBillingResult = this@NPStoreAndroidImpl.makeBillingResult(
        pendingTransactions,
        NXToyRequestTag.BillingRestore,
      ).also {
        // With delivery version 2, the transactions are cleared and only the pair-level error, if
        // any, sets errorCode and errorText.
        if (NUIStore.deliveryVersion == 2) {
          it.result.billingTransactions = emptyList()
          if (error != null) {
            it.errorCode = error.code
            it.errorText = error.errorDescription
          }
        }
      }

      ToyLog.d(Store.SDK, "billingRestore with RestoreInfo result:$nxToyBillingResult")
      callback(nxToyBillingResult)
    }
  }

  /**
   * Being a getter, this is re-evaluated on each access, so products, payment and restore all use
   * the environment current at the time of their call.
   */
  internal val systemType: NUIStoreSystemType
    get() {
      // Only the MIMETOR environment selects the Mimetor store system. Every other environment
      // uses Universal.
      return when (NXPService.getAuthenticationEnvironment()) {
        NXPAuthenticationEnvironment.MIMETOR -> NUIStoreSystemType.Mimetor
        else -> NUIStoreSystemType.Universal
      }
    }

  /**
   * Compared against LoginTypeNotLogined to reject callers who are not logged in.
   */
  private val loginType: Int
    get() = NXToySessionManager.getInstance().session.type

  /**
   * Converts each store transaction in order and tags the result. An empty input gives an empty
   * transaction list with default error fields.
   */
  internal fun makeBillingResult(
    nuiStoreTransactions: List<NUIStoreTransaction>,
    requestTag: NXToyRequestTag,
  ): NXToyBillingResult {
    return NXToyBillingResult().apply {
      this.requestTag = requestTag.value
      this.result.billingTransactions = nuiStoreTransactions.map { this@NPStoreAndroidImpl.createBy(it) }
    }
  }
}
