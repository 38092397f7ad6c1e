package com.callalin.core_ktx.localization

import com.callalin.core.locale.NXLocale
import java.util.Locale

/**
 * The SDK's languages and countries. Codes and lookups are those of the legacy NXLocale; each
 * constant here stands for the one of the same name there.
 */
object NXPLocale {

    enum class LOCALE {
        KO_KR,
        EN_US,
        JA_JP,
        ZH_CN,
        ZH_TW,
        TH_TH,
        DE_DE,
        FR_FR,
        ES_ES,
        PT_BR,
        IT_IT,
        RU_RU,
        ID_ID,
        VI_VN,
        TR_TR;

        private val legacy: NXLocale.LOCALE
            get() = NXLocale.LOCALE.valueOf(name)

        /** A code such as "ko_KR". */
        val localeCode: String
            get() = legacy.localeCode

        /** The java.util.Locale of this code, "ko_KR" giving language "ko" and country "KR". */
        fun toStandardLocale(): Locale {
            val parts = localeCode.split("_")
            return Locale(parts[0], parts.getOrElse(1) { "" })
        }
    }

    enum class COUNTRY {
        Unknown,
        Korea,
        Japan,
        China,
        Taiwan,
        HongKong,
        Macao,
        Indonesia,
        Thailand,
        VietNam,
        India,
        Malaysia,
        Philippines,
        BruneiDarussalam,
        Cambodia,
        Singapore,
        Australia,
        NewZealand,
        Russia,
        Ukraine,
        Germany,
        UnitedKingdomofGreatBritainandNorthernIreland,
        Ireland,
        France,
        Italy,
        Spain,
        Portugal,
        Netherlands,
        Belgium,
        Norway,
        Sweden,
        Finland,
        Poland,
        Hungary,
        Romania,
        Greece,
        Turkey,
        Iran,
        SaudiArabia,
        UnitedArabEmirates,
        Egypt,
        SouthAfrica,
        UnitedStatesofAmerica,
        Canada,
        Mexico,
        Brazil,
        Argentina,
        Chile,
        Colombia,
        Peru,
        Venezuela,
        Bolivia,
        DominicanRepublic;

        private val legacy: NXLocale.COUNTRY
            get() = NXLocale.COUNTRY.valueOf(name)

        /** The ISO 3166-1 alpha-2 code, "" for Unknown. */
        val countryCode: String
            get() = legacy.countryCode

        /** The international calling code, 0 for Unknown. */
        val countryCodeNumber: Int
            get() = legacy.countryCodeNumber
    }

    /**
     * The locale for a code such as "ko_KR", "ko-KR" or "ko"; EN_US when none matches.
     */
    @JvmStatic
    fun getLocaleCode(code: String?): LOCALE = LOCALE.valueOf(NXLocale.getLocaleCode(code).name)

    /**
     * The country for an alpha-2 code such as "KR"; Unknown when none matches.
     */
    @JvmStatic
    fun getCountryCode(code: String?): COUNTRY = COUNTRY.valueOf(NXLocale.getCountryCode(code).name)

    /**
     * The first country with this calling code; Unknown when none has it.
     */
    @JvmStatic
    fun getCountryFromCodeNumber(codeNumber: Int): COUNTRY =
        COUNTRY.values().firstOrNull { it != COUNTRY.Unknown && it.countryCodeNumber == codeNumber } ?: COUNTRY.Unknown
}
