/*
 * Asks Google Play to show its in-app review dialog over the given Activity. The single static
 * entry point first checks that the Play review library is present at runtime. It then requests a
 * ReviewInfo asynchronously and, once that succeeds, launches the review flow with it. Every
 * outcome is only logged, and exceptions thrown synchronously during setup are caught, so the
 * caller gets no result or error back.
 */
package com.callalin.platform.ui.store.vendor.google.review

import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.platform.ui.store.NUIStoreLog

class GoogleStoreReviewManager {

    companion object {
        fun requestStoreReview(activity: Activity) {
            try {
                // Throws ClassNotFoundException when the Play review library is missing from the
                // runtime classpath, which jumps straight to the catch below before any review API
                // is touched.
                Class.forName("com.google.android.play.core.review.ReviewManager")

                NUIStoreLog.dd("requestStoreReview()")

                val manager: ReviewManager = ReviewManagerFactory.create(activity)
                val request: Task<ReviewInfo> = manager.requestReviewFlow()

                // This listener runs later, after the try block has already returned, so
                // exceptions raised inside it are not handled by the catches below.
                request.addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        // We got the ReviewInfo object
                        val reviewInfo = task.result

                        NUIStoreLog.dd("OnComplete() reviewInfo = ${reviewInfo.describeContents()}")

                        val flow = manager.launchReviewFlow(activity, reviewInfo)

                        // Task completion listeners run on any outcome, so when the flow fails the
                        // failure listener below runs in addition to this one.
                        flow.addOnCompleteListener {
                            NUIStoreLog.d(Store.VENDOR, "requestStoreReview() call was successful.")
                        }

                        flow.addOnFailureListener {
                            NUIStoreLog.e(Store.VENDOR, "requestStoreReview() call was failed.")
                        }
                    } else {
                        // There was some problem, log or handle the error code.
                        val errorCode = (task.exception as? ReviewException)?.errorCode
                        NUIStoreLog.e(
                            Store.VENDOR,
                            "requestStoreReview() call was failed. message[$errorCode]"
                        )
                    }
                }
            } catch (e: ClassNotFoundException) {
                NUIStoreLog.e(
                    Store.VENDOR,
                    "requestStoreReview() ClassNotFoundException[${e.localizedMessage}]"
                )
                return
            } catch (e: ClassCastException) {
                NUIStoreLog.e(
                    Store.VENDOR,
                    "requestStoreReview() ClassCastException[${e.localizedMessage}]"
                )
                return
            } catch (throwable: Throwable) {
                NUIStoreLog.e(
                    Store.VENDOR,
                    "requestStoreReview() Throwable[${throwable.localizedMessage}]"
                )
                return
            }
        }
    }
}
