/*
 * Builds lists of consent rules and passes each list, as its String.valueOf text, to the inherited
 * fetchConsent under a fixed key, returning the result as a String. Each rule is a ct3 filled
 * through A for string entries and z for int entries, then appended to an is3 list with t. The two
 * public methods differ only in their key and rule set. buildConsentRule turns a 1–4 type code
 * into the stored type.
 */
package unnamed;

public final class AdConsentParams extends AnimationHost {

    public final String getFullConsentCheckMap() {
        // Both rules set consent_value_type to 1, and each pairs one key with the string value it
        // must match.
        final is3 rules = new is3();
        final ct3 ruleA = new ct3();
        ruleA.A("consent_key", "gad_has_consent_for_cookies");
        ruleA.A("consent_value_match", "0");
        ruleA.z("consent_value_type", 1);
        rules.t(ruleA);
        final ct3 ruleB = new ct3();
        ruleB.A("consent_key", "IABTCF_gdprApplies");
        ruleB.A("consent_value_match", "1");
        ruleB.z("consent_value_type", 1);
        rules.t(ruleB);
        // The cast throws ClassCastException if fetchConsent returns anything other than a String
        // or null.
        return (String) fetchConsent("gads:full_consent_check_map", String.valueOf(rules), dramerex.is.a$27);
    }

    public final String getSpConsentJsonString() {
        // Nineteen rules, each storing the same key under bk and sk; the calls here pass only
        // codes 2, 3 and 4.
        final is3 rules = new is3();
        rules.t(buildConsentRule(2, "IABTCF_AddtlConsent"));
        rules.t(buildConsentRule(4, "IABConsent_CMPPresent"));
        rules.t(buildConsentRule(3, "IABTCF_CmpSdkID"));
        rules.t(buildConsentRule(2, "IABConsent_ConsentString"));
        rules.t(buildConsentRule(3, "IABTCF_gdprApplies"));
        rules.t(buildConsentRule(2, "IABGPP_HDR_GppString"));
        rules.t(buildConsentRule(2, "IABGPP_GppSID"));
        rules.t(buildConsentRule(3, "gad_has_consent_for_cookies"));
        rules.t(buildConsentRule(2, "IABConsent_ParsedPurposeConsents"));
        rules.t(buildConsentRule(2, "personalized_ad_status"));
        rules.t(buildConsentRule(3, "IABTCF_PolicyVersion"));
        rules.t(buildConsentRule(2, "IABUSPrivacy_String"));
        rules.t(buildConsentRule(2, "IABTCF_PurposeConsents"));
        rules.t(buildConsentRule(3, "gad_rdp"));
        rules.t(buildConsentRule(2, "IABConsent_SubjectToGDPR"));
        rules.t(buildConsentRule(2, "IABTCF_TCString"));
        rules.t(buildConsentRule(2, "IABConsent_ParsedVendorConsents"));
        rules.t(buildConsentRule(3, "UMP_cmss"));
        rules.t(buildConsentRule(2, "UMP_eids"));
        return (String) fetchConsent("gads:sp:json_string", String.valueOf(rules), dramerex.is.a$27);
    }

    public static ct3 buildConsentRule(final int valueType, final String key) {
        final ct3 rule = new ct3();
        rule.A("bk", key);
        rule.A("sk", key);
        int typeValue;
        // The stored type is valueType minus 2: code 3 (as used for gad_rdp) gives 1, and code 1
        // gives -1.
        switch (valueType) {
            case 1:
                typeValue = -1;
                break;
            case 2:
                typeValue = 0;
                break;
            case 3:
                typeValue = 1;
                break;
            case 4:
                typeValue = 2;
                break;
            default:
                // throw null raises NullPointerException, so any code outside 1–4 fails before a
                // rule is returned.
                throw null;
        }
        rule.z("type", typeValue);
        return rule;
    }

    public AdConsentParams(final Defaults2 defaults) {
        super(defaults);
    }

}
