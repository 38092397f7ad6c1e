/*
 * Stateless helpers shared across the module, apart from one random generator created once from
 * Platform and reused by every call.
 */
package io.lorralor.sharedmodule.utils

import io.lorralor.sharedmodule.Platform
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmNetworkManager
import io.lorralor.sharedmodule.model._ParseError
import kotlinx.serialization.decodeFromString

object KmmCommonUtil {

	private val random = Platform().getRandomGenerator()

	fun generateRandomString(length: Int): String {
		val allowedChars = ('A'..'Z') + ('a'..'z') + ('0'..'9')
		// Picks each of the length characters uniformly from 62 letters and digits. A length of 0
		// or less gives an empty string.
		return (1..length)
			.map { random.nextInt(0, allowedChars.size).let { allowedChars[it] } }
			.joinToString("")
	}

	fun Throwable.getDisplayMessage(): String {
		// Tries to read the message as a _ParseError JSON and prefers its error field. If parsing
		// fails, the raw message is returned, and a null message gives the fallback text.
		return this.message?.let { message ->
			try {
				val jsonParser = KmmNetworkManager.json
				val parseError: _ParseError = jsonParser.decodeFromString(message)
				parseError.error ?: message
			} catch (t: Throwable) {
				this.message ?: "No error message found."
			}
		} ?: "No error message found."
	}

	fun invokeFirebaseErrorCallback(error: Throwable?) {
		// A null error is ignored. Otherwise the callback runs on the UI thread, and only if one
		// is registered.
		error?.let {
			Platform().runOnUiThread {
				KmmIdentityManager.firebaseCallback?.invoke(error)
			}
		}
	}

	val isAppTest: Boolean
		get() = when (KmmIdentityManager.systemType) {
			KmmSystemType.APP_TEST_SDK -> true
			KmmSystemType.APP_TEST_PATCHER -> true
			else -> false
		}

	/**
	 * When the URL starts with the internal CDN prefix, every occurrence of that prefix becomes
	 * the public one. Other strings pass through unchanged, and null stays null.
	 */
	fun safeURLForNEXONMedia(original:String?):String? {
		if (original != null) {
			if (original.startsWith("https://cdn-internal")) {
				return original.replace("https://cdn-internal", "https://cdn")
			}
			return original
		}
		return null
	}
}
