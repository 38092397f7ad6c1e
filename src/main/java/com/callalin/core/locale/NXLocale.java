package com.callalin.core.locale;

import androidx.annotation.Nullable;

/**
 * The languages the SDK shows and the countries it knows, with lookups from their codes.
 */
public class NXLocale {

    public enum LOCALE {
        KO_KR("ko_KR"),
        EN_US("en_US"),
        JA_JP("ja_JP"),
        ZH_CN("zh_CN"),
        ZH_TW("zh_TW"),
        TH_TH("th_TH"),
        DE_DE("de_DE"),
        FR_FR("fr_FR"),
        ES_ES("es_ES"),
        PT_BR("pt_BR"),
        IT_IT("it_IT"),
        RU_RU("ru_RU"),
        ID_ID("id_ID"),
        VI_VN("vi_VN"),
        TR_TR("tr_TR");

        private final String localeCode;

        LOCALE(String localeCode) {
            this.localeCode = localeCode;
        }

        public String getLocaleCode() {
            return localeCode;
        }
    }

    public enum COUNTRY {
        Unknown("", 0),
        Korea("KR", 82),
        Japan("JP", 81),
        China("CN", 86),
        Taiwan("TW", 886),
        HongKong("HK", 852),
        Macao("MO", 853),
        Indonesia("ID", 62),
        Thailand("TH", 66),
        VietNam("VN", 84),
        India("IN", 91),
        Malaysia("MY", 60),
        Philippines("PH", 63),
        BruneiDarussalam("BN", 673),
        Cambodia("KH", 855),
        Singapore("SG", 65),
        Australia("AU", 61),
        NewZealand("NZ", 64),
        Russia("RU", 7),
        Ukraine("UA", 380),
        Germany("DE", 49),
        UnitedKingdomofGreatBritainandNorthernIreland("GB", 44),
        Ireland("IE", 353),
        France("FR", 33),
        Italy("IT", 39),
        Spain("ES", 34),
        Portugal("PT", 351),
        Netherlands("NL", 31),
        Belgium("BE", 32),
        Norway("NO", 47),
        Sweden("SE", 46),
        Finland("FI", 358),
        Poland("PL", 48),
        Hungary("HU", 36),
        Romania("RO", 40),
        Greece("GR", 30),
        Turkey("TR", 90),
        Iran("IR", 98),
        SaudiArabia("SA", 966),
        UnitedArabEmirates("AE", 971),
        Egypt("EG", 20),
        SouthAfrica("ZA", 27),
        UnitedStatesofAmerica("US", 1),
        Canada("CA", 1),
        Mexico("MX", 52),
        Brazil("BR", 55),
        Argentina("AR", 54),
        Chile("CL", 56),
        Colombia("CO", 57),
        Peru("PE", 51),
        Venezuela("VE", 58),
        Bolivia("BO", 591),
        DominicanRepublic("DO", 1);

        private final String countryCode;
        private final int countryCodeNumber;

        COUNTRY(String countryCode, int countryCodeNumber) {
            this.countryCode = countryCode;
            this.countryCodeNumber = countryCodeNumber;
        }

        /**
         * @return the ISO 3166-1 alpha-2 code, "" for Unknown
         */
        public String getCountryCode() {
            return countryCode;
        }

        /**
         * @return the international calling code, 0 for Unknown
         */
        public int getCountryCodeNumber() {
            return countryCodeNumber;
        }
    }

    /**
     * Finds the locale for a code such as "ko_KR", "ko-KR" or "ko". A language-only code takes the
     * first locale of that language; anything else gives EN_US.
     */
    public static LOCALE getLocaleCode(@Nullable String code) {
        if (code == null || code.isEmpty()) {
            return LOCALE.EN_US;
        }
        String normalized = code.replace('-', '_');
        for (LOCALE locale : LOCALE.values()) {
            if (locale.localeCode.equalsIgnoreCase(normalized)) {
                return locale;
            }
        }
        String language = normalized.split("_")[0];
        for (LOCALE locale : LOCALE.values()) {
            if (locale.localeCode.split("_")[0].equalsIgnoreCase(language)) {
                return locale;
            }
        }
        return LOCALE.EN_US;
    }

    /**
     * Finds the country for an alpha-2 code such as "KR"; Unknown when none matches.
     */
    public static COUNTRY getCountryCode(@Nullable String code) {
        if (code == null || code.isEmpty()) {
            return COUNTRY.Unknown;
        }
        for (COUNTRY country : COUNTRY.values()) {
            if (country.countryCode.equalsIgnoreCase(code)) {
                return country;
            }
        }
        return COUNTRY.Unknown;
    }
}
