package com.callalin.core.requestpostman.constants;

import com.callalin.core_ktx.core.networking.NXPCryptoType;

/**
 * How a Bolt message is encrypted: not at all, with the common key, with the key derived from the
 * user's npsn, or with the sign-up key. Each constant stands for the Kotlin layer's type of the
 * same name, which does the work in CipherUtil.
 */
public enum NXToyCryptoType {
    NONE(NXPCryptoType.NONE),
    COMMON(NXPCryptoType.COMMON),
    PRIVATE(NXPCryptoType.PRIVATE),
    NXCOMSIGNUP(NXPCryptoType.NXCOMSIGNUP);

    private final NXPCryptoType cryptoType;

    NXToyCryptoType(NXPCryptoType cryptoType) {
        this.cryptoType = cryptoType;
    }

    public NXPCryptoType toNXPCryptoType() {
        return cryptoType;
    }
}
