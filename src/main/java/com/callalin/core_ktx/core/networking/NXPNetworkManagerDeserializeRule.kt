package com.callalin.core_ktx.core.networking

import com.callalin.core_ktx.core.networking.interfaces.NXPCustomDeserializeField

/**
 * Default rule: the server already uses errorCode, errorText and errorDetail.
 */
internal class NXPNetworkManagerDeserializeRule : NXPCustomDeserializeField
