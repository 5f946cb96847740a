/*
 * Holds one set of request signals as public fields, each tagged with the key it is written under.
 * The no-argument constructor assigns every field. The eight final collection and holder fields
 * get fresh empty lists, an empty LinkedHashMap or holder objects built with argument 0, and
 * sharedPref gets a new Bundle. A few strings start as "0" or "", isDecagon starts true, and every
 * other field starts null, zero or false. Callers fill the public fields directly, while the
 * private tsi and s2sRr are written only through setTsi and enableS2sRr.
 */
package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Request signals, each serialized under the key given by its {@link JsonKey}.
 */
public final class AdRequestParams {
    /**
     * Starts as the string "0" rather than null, so this field holds a non-null string until a
     * caller assigns something else.
     */
    @JsonKey("adid_p")
    public String adidP;
    /**
     * Final and created empty by the constructor, so callers add AdSizeSpec entries to this same
     * list and cannot replace it.
     */
    @JsonKey("valid_ad_sizes")
    public final ArrayList<AdSizeSpec> validAdSizes;
    @JsonKey("is_greater_than_max_allowed_banner_size")
    public boolean isGreaterThanMaxAllowedBannerSize;
    @JsonKey("rafmt")
    public String rafmt;
    /**
     * The first of many boxed fields: a Boolean, Integer, Long or Double left null by the
     * constructor keeps "never set" apart from false or zero.
     */
    @JsonKey("inline_adaptive_slot")
    public Boolean inlineAdaptiveSlot;
    /**
     * Left null like most string fields; among the strings only adid_p, slotname, ms, pn and js
     * start non-null.
     */
    @JsonKey("format")
    public String format;
    @JsonKey("fluid")
    public String fluid;
    @JsonKey("sz")
    public String sz;
    /**
     * Starts at 0.0, and sw, sh, u_w and u_h are plain ints starting at 0, so an unset size reads
     * as zero rather than null.
     */
    @JsonKey("u_sd")
    public float uSd;
    @JsonKey("sw")
    public int sw;
    @JsonKey("sh")
    public int sh;
    @JsonKey("u_w")
    public int uW;
    @JsonKey("u_h")
    public int uH;
    @JsonKey("u_so")
    public String uSo;
    @JsonKey("slotname")
    public String slotName;
    @JsonKey("rbv")
    public Boolean rbv;
    @JsonKey("rbi")
    public Boolean rbi;
    /**
     * Starts at 0 and the constructor does not read the clock, so a caller has to store this
     * timestamp itself.
     */
    @JsonKey("start_signals_timestamp")
    public long startSignalsTimestamp;
    /**
     * Left null by the constructor, so code adding to it must create the list first.
     */
    @JsonKey("kw")
    public ArrayList<String> kw;
    /**
     * The four sam_ values and the four rc_ values are boxed Integers left null, so each can be
     * absent independently of the others.
     */
    @JsonKey("sam_l")
    public Integer samL;
    @JsonKey("sam_t")
    public Integer samT;
    @JsonKey("sam_r")
    public Integer samR;
    @JsonKey("sam_b")
    public Integer samB;
    @JsonKey("rc_tl")
    public Integer rcTl;
    @JsonKey("rc_tr")
    public Integer rcTr;
    @JsonKey("rc_bl")
    public Integer rcBl;
    @JsonKey("rc_br")
    public Integer rcBr;
    /**
     * A primitive int starting at 0, unlike tfat just below, which is boxed and starts null.
     */
    @JsonKey("tag_for_child_directed_treatment")
    public int tagForChildDirectedTreatment;
    @JsonKey("tfat")
    public Integer tfat;
    @JsonKey("eco")
    public JsonObjectValue eco;
    @JsonKey("test_request")
    public boolean testRequest;
    @JsonKey("d_imp_hdr")
    public boolean dImpHdr;
    @JsonKey("ppid")
    public String ppid;
    @JsonKey("url")
    public String url;
    /**
     * No set is created here, unlike the final lists, so it stays null until a caller assigns one.
     */
    @JsonKey("neighboring_content_urls")
    public Set<String> neighboringContentUrls;
    /**
     * Whatever map is assigned is referenced directly, so later changes to that map show up
     * through this field too.
     */
    @JsonKey("custom_targeting")
    public Map<String, String> customTargeting;
    @JsonKey("request_agent")
    public String requestAgent;
    @JsonKey("tag_for_under_age_of_consent")
    public int tagForUnderAgeOfConsent;
    @JsonKey("max_ad_content_rating")
    public String maxAdContentRating;
    @JsonKey("arek")
    public String arek;
    @JsonKey("ms")
    public String ms;
    /**
     * Final list created empty in the constructor; add entries to it instead of assigning a new
     * list.
     */
    @JsonKey("ad_types")
    public final ArrayList<String> adTypes;
    /**
     * Final LinkedHashMap created empty, so iteration returns entries in the order they were first
     * put, and a repeated key replaces the value without moving it.
     */
    @JsonKey("installed_adapter_data")
    public final Map<String, AdapterInfo> installedAdapterData;
    @JsonKey("app_switched")
    public Boolean appSwitched;
    @JsonKey("android_permissions")
    public final ArrayList<String> androidPermissions;
    /**
     * Final holder built with argument 0 in the constructor; the reference cannot change, so any
     * update happens on this same object.
     */
    @JsonKey("pii")
    public final PersonallyIdentifiableInformation pii;
    @JsonKey("quality_signals")
    public QualitySignals qualitySignals;
    /**
     * am, ma, sp, muv, rm and riv are primitives starting at zero or false, while muv_min, muv_max
     * and muv_percent are boxed and start null.
     */
    @JsonKey("am")
    public int am;
    @JsonKey("ma")
    public boolean ma;
    @JsonKey("sp")
    public boolean sp;
    @JsonKey("muv")
    public int muv;
    @JsonKey("muv_min")
    public Integer muvMin;
    @JsonKey("muv_max")
    public Integer muvMax;
    @JsonKey("muv_percent")
    public Double muvPercent;
    @JsonKey("rm")
    public int rm;
    @JsonKey("riv")
    public int riv;
    /**
     * Starts at 0.0, and android_app_muted starts false, so an untouched object reports volume 0.0
     * with muted false.
     */
    @JsonKey("android_app_volume")
    public float androidAppVolume;
    @JsonKey("android_app_muted")
    public boolean androidAppMuted;
    @JsonKey("device")
    public final DeviceInfo device;
    @JsonKey("cldut")
    public long cldut;
    /**
     * fwd_cld and fwd_common_cld each come as a string plus an object form, a JsonArrayValue and a
     * JsonObjectValue, all four null until set.
     */
    @JsonKey("fwd_cld")
    public String fwdCld;
    @JsonKey("fwd_cld_obj")
    public JsonArrayValue fwdCldObj;
    @JsonKey("fwd_common_cld")
    public String fwdCommonCld;
    @JsonKey("fwd_common_cld_obj")
    public JsonObjectValue fwdCommonCldObj;
    /**
     * Not final, but the constructor stores a new empty Bundle here, so it is non-null until
     * replaced; extras, also a Bundle, starts null instead.
     */
    @JsonKey("shared_pref")
    public Bundle sharedPref;
    @JsonKey("gct")
    public String gct;
    @JsonKey("de")
    public String de;
    @JsonKey("collect_response_logs")
    public Boolean collectResponseLogs;
    @JsonKey("test_mode")
    public int testMode;
    @JsonKey("linked_device")
    public int linkedDevice;
    @JsonKey("inspector_extras")
    public String inspectorExtras;
    @JsonKey("risd")
    public Integer risd;
    @JsonKey("omid_v")
    public String omidV;
    @JsonKey("client_omid_v")
    public String clientOmidV;
    @JsonKey("client_omid_p")
    public String clientOmidP;
    @JsonKey("pn")
    public String pn;
    @JsonKey("vc")
    public Integer vc;
    @JsonKey("an")
    public String an;
    @JsonKey("vnm")
    public String vnm;
    @JsonKey("dl")
    public String dl;
    @JsonKey("request_id")
    public String requestId;
    @JsonKey("rtb")
    public String rtb;
    /**
     * The only field without a JsonKey annotation, so no key is declared for it; it is a raw List
     * and starts null.
     */
    public List entries;
    @JsonKey("gmp_app_id")
    public String gmpAppId;
    @JsonKey("fbs_aiid")
    public String fbsAiid;
    @JsonKey("fbs_aeid")
    public String fbsAeid;
    @JsonKey("apm_id_origin")
    public String apmIdOrigin;
    @JsonKey("app_wp_code")
    public String appWpCode;
    @JsonKey("app_code")
    public String appCode;
    @JsonKey("js")
    public String js;
    /**
     * Final and set to false in the constructor, so it stays false for the life of every instance.
     */
    @JsonKey("is_nonagon")
    public final boolean isNonagon;
    /**
     * Not final and starts true, the only boolean field in the class whose starting value is true.
     */
    @JsonKey("is_decagon")
    public boolean isDecagon;
    @JsonKey("extra_caps")
    public String extraCaps;
    @JsonKey("target_api")
    public Integer targetApi;
    @JsonKey("ev")
    public String ev;
    @JsonKey("sdk_env")
    public final SdkEnvironment sdkEnv;
    @JsonKey("cog")
    public Boolean cog;
    @JsonKey("coh")
    public Boolean coh;
    @JsonKey("gl")
    public String gl;
    @JsonKey("dgl")
    public String dgl;
    @JsonKey("simulator")
    public Boolean simulator;
    @JsonKey("is_latchsky")
    public boolean isLatchsky;
    @JsonKey("are_video_caps_supported")
    public boolean areVideoCapsSupported;
    @JsonKey("hl")
    public String hl;
    @JsonKey("client_hl")
    public String clientHl;
    @JsonKey("hl_list")
    public final ArrayList<String> hlList;
    @JsonKey("dlc")
    public String dlc;
    @JsonKey("mv")
    public String mv;
    @JsonKey("submodel")
    public String submodel;
    @JsonKey("is_bstar")
    public Boolean isBstar;
    @JsonKey("build_api_level")
    public Integer buildApiLevel;
    @JsonKey("osver")
    public String osver;
    @JsonKey("carrier")
    public String carrier;
    @JsonKey("cnt")
    public Integer cnt;
    @JsonKey("gnt")
    public Integer gnt;
    @JsonKey("pt")
    public Integer pt;
    @JsonKey("eid")
    public String eid;
    @JsonKey("support_transparent_background")
    public Boolean supportTransparentBackground;
    @JsonKey("session_id")
    public String sessionId;
    @JsonKey("ad_unit_quality_signals")
    public AdUnitQualitySignals adUnitQualitySignals;
    @JsonKey("extras")
    public Bundle extras;
    /**
     * The native_ fields and the video options below are all reference types left null by the
     * constructor.
     */
    @JsonKey("native_version")
    public Integer nativeVersion;
    @JsonKey("native_templates")
    public List<String> nativeTemplates;
    @JsonKey("native_custom_templates")
    public List<String> nativeCustomTemplates;
    @JsonKey("enable_native_media_orientation")
    public Boolean enableNativeMediaOrientation;
    @JsonKey("native_media_orientation")
    public String nativeMediaOrientation;
    @JsonKey("use_custom_mute")
    public Boolean useCustomMute;
    @JsonKey("ccg_on")
    public Boolean ccgOn;
    @JsonKey("sccg_dir")
    public Integer sccgDir;
    @JsonKey("sccg_tap")
    public Boolean sccgTap;
    @JsonKey("video")
    public VideoOptions video;
    @JsonKey("disable_image_loading")
    public Boolean disableImageLoading;
    @JsonKey("preferred_ad_choices_position")
    public Integer preferredAdChoicesPosition;
    @JsonKey("nrwv")
    public Integer nrwv;
    @JsonKey("ibrr")
    public Boolean ibrr;
    @JsonKey("iconad")
    public Boolean iconAd;
    @JsonKey("picture_in_picture")
    public Boolean pictureInPicture;
    @JsonKey("squeezeback")
    public Boolean squeezeback;
    @JsonKey("iconad_placement")
    public Integer iconAdPlacement;
    @JsonKey("iconad_faids")
    public String iconAdFaids;
    @JsonKey("correlation_id")
    public String correlationId;
    @JsonKey("uses_media_view")
    public Boolean usesMediaView;
    @JsonKey("ins_pn")
    public String insPn;
    @JsonKey("ini_pn")
    public String iniPn;
    @JsonKey("signal_type")
    public String signalType;
    @JsonKey("scar")
    public Boolean scar;
    @JsonKey("ppt_p13n")
    public Integer pptP13n;
    @JsonKey("lft")
    public Integer lft;
    /**
     * p_signals and m_state are string maps left null; an assigned map is referenced, not copied.
     */
    @JsonKey("p_signals")
    public Map<String, String> pSignals;
    @JsonKey("is_sdk_preload")
    public Boolean isSdkPreload;
    @JsonKey("dspct")
    public Integer dspct;
    @JsonKey("l_signals")
    public JsonObjectValue lSignals;
    @JsonKey("holding_hand")
    public String holdingHand;
    @JsonKey("idh")
    public Boolean idh;
    @JsonKey("phone_orientation")
    public Integer phoneOrientation;
    @JsonKey("parent_ad_config")
    public ParentAdConfig parentAdConfig;
    @JsonKey("m_state")
    public Map<String, String> mState;
    @JsonKey("max_num_ads")
    public Integer maxNumAds;
    @JsonKey("csrb_output")
    public CsrbOutput csrbOutput;
    @JsonKey("parent_common_config")
    public ParentCommonConfig parentCommonConfig;
    /**
     * Private and boxed; setTsi is its only writer and stores null as readily as a value.
     */
    @JsonKey("tsi")
    private Long tsi;
    /**
     * Private; enableS2sRr sets it to 1, and no method of this class resets it to null.
     */
    @JsonKey("s2s_rr")
    private Integer s2sRr;
    @JsonKey("ic")
    private Boolean ic;
    @JsonKey("isi")
    public Boolean isi;
    @JsonKey("max_shd_s")
    public Integer maxShdS;
    @JsonKey("max_w")
    public Integer maxW;
    @JsonKey("max_h")
    public Integer maxH;
    @JsonKey("pcr")
    public Boolean pcr;
    @JsonKey("cpr")
    public Boolean cpr;
    @JsonKey("client_eoid")
    public String clientEoid;
    /**
     * Boxed, so an unset time is null rather than 0, unlike start_signals_timestamp and cldut,
     * which are primitive longs.
     */
    @JsonKey("client_eoid_timestamp")
    public Long clientEoidTimestamp;
    @JsonKey("jsrt")
    public Integer jsrt;

    /**
     * Builds the containers and holder objects in locals first, then assigns every field once, so
     * each final field is set exactly once as Java requires.
     */
    public AdRequestParams() {
        ArrayList<AdSizeSpec> sizes = new ArrayList<>();
        ArrayList<String> types = new ArrayList<>();
        LinkedHashMap<String, AdapterInfo> adapters = new LinkedHashMap<>();
        ArrayList<String> permissions = new ArrayList<>();
        // PersonallyIdentifiableInformation, DeviceInfo and SdkEnvironment are each built with
        // argument 0, and these instances become the final pii, device and sdkEnv fields.
        PersonallyIdentifiableInformation piiData = new PersonallyIdentifiableInformation(0);
        DeviceInfo deviceInfo = new DeviceInfo(0);
        Bundle bundle = new Bundle();
        SdkEnvironment environment = new SdkEnvironment(0);
        ArrayList<String> languages = new ArrayList<>();
        adidP = "0";
        validAdSizes = sizes;
        isGreaterThanMaxAllowedBannerSize = false;
        rafmt = null;
        inlineAdaptiveSlot = null;
        format = null;
        fluid = null;
        sz = null;
        uSd = 0.0F;
        sw = 0;
        sh = 0;
        uW = 0;
        uH = 0;
        uSo = null;
        slotName = "";
        rbv = null;
        rbi = null;
        startSignalsTimestamp = 0L;
        kw = null;
        samL = null;
        samT = null;
        samR = null;
        samB = null;
        rcTl = null;
        rcTr = null;
        rcBl = null;
        rcBr = null;
        tagForChildDirectedTreatment = 0;
        tfat = null;
        eco = null;
        testRequest = false;
        dImpHdr = false;
        ppid = null;
        url = null;
        neighboringContentUrls = null;
        customTargeting = null;
        requestAgent = null;
        tagForUnderAgeOfConsent = 0;
        maxAdContentRating = null;
        arek = null;
        ms = "";
        adTypes = types;
        installedAdapterData = adapters;
        appSwitched = null;
        androidPermissions = permissions;
        pii = piiData;
        qualitySignals = null;
        am = 0;
        ma = false;
        sp = false;
        muv = 0;
        muvMin = null;
        muvMax = null;
        muvPercent = null;
        rm = 0;
        riv = 0;
        androidAppVolume = 0.0F;
        androidAppMuted = false;
        device = deviceInfo;
        cldut = 0L;
        fwdCld = null;
        fwdCldObj = null;
        fwdCommonCld = null;
        fwdCommonCldObj = null;
        sharedPref = bundle;
        gct = null;
        de = null;
        collectResponseLogs = null;
        testMode = 0;
        linkedDevice = 0;
        inspectorExtras = null;
        risd = null;
        omidV = null;
        clientOmidV = null;
        clientOmidP = null;
        pn = "";
        vc = null;
        an = null;
        vnm = null;
        dl = null;
        requestId = null;
        rtb = null;
        entries = null;
        gmpAppId = null;
        fbsAiid = null;
        fbsAeid = null;
        apmIdOrigin = null;
        appWpCode = null;
        appCode = null;
        js = "";
        isNonagon = false;
        isDecagon = true;
        extraCaps = null;
        targetApi = null;
        ev = null;
        sdkEnv = environment;
        cog = null;
        coh = null;
        gl = null;
        dgl = null;
        simulator = null;
        isLatchsky = false;
        areVideoCapsSupported = false;
        hl = null;
        clientHl = null;
        hlList = languages;
        dlc = null;
        mv = null;
        submodel = null;
        isBstar = null;
        buildApiLevel = null;
        osver = null;
        carrier = null;
        cnt = null;
        gnt = null;
        pt = null;
        eid = null;
        supportTransparentBackground = null;
        sessionId = null;
        adUnitQualitySignals = null;
        extras = null;
        nativeVersion = null;
        nativeTemplates = null;
        nativeCustomTemplates = null;
        enableNativeMediaOrientation = null;
        nativeMediaOrientation = null;
        useCustomMute = null;
        ccgOn = null;
        sccgDir = null;
        sccgTap = null;
        video = null;
        disableImageLoading = null;
        preferredAdChoicesPosition = null;
        nrwv = null;
        ibrr = null;
        iconAd = null;
        pictureInPicture = null;
        squeezeback = null;
        iconAdPlacement = null;
        iconAdFaids = null;
        correlationId = null;
        usesMediaView = null;
        insPn = null;
        iniPn = null;
        signalType = null;
        scar = null;
        pptP13n = null;
        lft = null;
        pSignals = null;
        isSdkPreload = null;
        dspct = null;
        lSignals = null;
        holdingHand = null;
        idh = null;
        phoneOrientation = null;
        parentAdConfig = null;
        mState = null;
        maxNumAds = null;
        csrbOutput = null;
        parentCommonConfig = null;
        tsi = null;
        s2sRr = null;
        ic = null;
        isi = null;
        maxShdS = null;
        maxW = null;
        maxH = null;
        pcr = null;
        cpr = null;
        clientEoid = null;
        clientEoidTimestamp = null;
        jsrt = null;
    }

    /**
     * Stores the given value, null included, in the private tsi field.
     */
    public final void setTsi(Long tsi) {
        this.tsi = tsi;
    }

    /**
     * Sets the private s2sRr to 1; calling it again changes nothing.
     */
    public final void enableS2sRr() {
        s2sRr = 1;
    }
}
