package kr.co.callalin.npaccount.auth.result.model;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.internal.model.NXPLivestreamUsage;
import kr.co.callalin.npaccount.auth.result.internal.model.NXPLorralorUsage;

/**
 * Service settings from the enterToy response. The use* flags are 1 for on and 0 for off.
 */
public class NXToyService {
    public String             title;
    public int                loginUIType;
    public int                nxkATL;
    public String             clientId;
    public List<String>       useMemberships;
    public int                policyApiVer;
    public int                termsApiVer;
    public int                buildVer;
    public int                useTPA;
    public int                useGbNpsn;
    public int                useGbKrpc;
    public int                useGbArena;
    public int                useGbJppc;
    public int                useMimetor;
    public int                useRegionLock;
    public int                useToyBanDialog;
    public String             nkMemberAccessCode;
    public int                useArenaCSByRegion;
    public int                usePlayNow;
    public int                useNexonOTP;
    public int                useExactAlarmActivation;
    /**
     * Percentage (0-100) of sessions that report their network condition.
     */
    public float              networkCheckSampleRate;
    public NXPLivestreamUsage livestreamUsage;
    public NXPLorralorUsage   lorralorUsage;
}
