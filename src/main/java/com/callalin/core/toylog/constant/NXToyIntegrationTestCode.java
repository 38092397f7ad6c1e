package com.callalin.core.toylog.constant;

import com.callalin.core_ktx.core.log.constant.NXPIntegrationTestCode;

/**
 * Integration test codes the legacy Java code logs with; each stands for the Kotlin log layer's
 * code of the same name.
 */
public enum NXToyIntegrationTestCode {
    ActivateGoogleSignIn(NXPIntegrationTestCode.ActivateGoogleSignIn),
    Maintenance(NXPIntegrationTestCode.Maintenance),
    UseNGSM(NXPIntegrationTestCode.UseNGSM),
    InitializeCallback(NXPIntegrationTestCode.InitializeCallback);

    private final NXPIntegrationTestCode integrationTestCode;

    NXToyIntegrationTestCode(NXPIntegrationTestCode integrationTestCode) {
        this.integrationTestCode = integrationTestCode;
    }

    public NXPIntegrationTestCode toNXPIntegrationTestCode() {
        return integrationTestCode;
    }
}
