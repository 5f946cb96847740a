/*
 * Maps document font names to Android typefaces and horizontal text scale factors through one
 * process-wide instance. Names registered with addFontName get stable integer indexes, and callers
 * pass either an index or a name, which resolveFont turns into a cached FontResolution holding an
 * optional bundled asset path, a system family name and a scale. The typeface for a resolution is
 * built lazily, from a bundled asset when an AssetManager has been set, otherwise from a system
 * family, and is shared through a bounded least-recently-used cache. Calling initialize with a
 * different AssetManager empties both caches so later lookups are rebuilt against it.
 */
package net.telrario.office.simpletext.font;

import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class FontTypefaceManage {
    /**
     * Once this many names are registered, addFontName returns -1 for new names, and an index of
     * -1 resolves to the default font through resolveFontName.
     */
    static final int MAX_FONT_NAMES = 4096;

    private static final String DEFAULT_FONT = "sans-serif";
    private static final String LIBERATION_SANS_REGULAR = "office_fonts/liberation_sans_regular.ttf";
    private static final String LIBERATION_SERIF_REGULAR = "office_fonts/liberation_serif_regular.ttf";
    private static final String LIBERATION_MONO_REGULAR = "office_fonts/liberation_mono_regular.ttf";
    private static final String CARLITO_REGULAR = "office_fonts/carlito_regular.ttf";
    private static final String CALADEA_REGULAR = "office_fonts/caladea_regular.ttf";

    private static final int MAX_TYPEFACE_CACHE_ENTRIES = 256;
    private static final int MAX_FONT_RESOLUTION_CACHE_ENTRIES = 512;
    /**
     * Volatile so the double-checked locking in instance() never hands out a reference to a
     * half-built object.
     */
    private static volatile FontTypefaceManage instance;

    /**
     * Index-to-name list; fontNameIndexes is its reverse, and both change only under the instance
     * lock so they stay in step.
     */
    private final List<String> sysFontNames = new ArrayList<>();
    private final Map<String, Integer> fontNameIndexes = new HashMap<>();
    /**
     * Keys take three forms: "asset:" plus a path, "styled:" plus a name and style, or a plain
     * system family name.
     */
    private final Map<String, Typeface> typefaceCache = newBoundedCache(MAX_TYPEFACE_CACHE_ENTRIES);
    /**
     * Keyed by the name exactly as passed in, so "Arial" and "arial" become two entries that
     * resolve to the same result.
     */
    private final Map<String, FontResolution> fontResolutionCache = newBoundedCache(MAX_FONT_RESOLUTION_CACHE_ENTRIES);
    /**
     * Volatile because loadBundledTypeface reads it without holding the instance lock.
     */
    private volatile AssetManager assetManager;

    private FontTypefaceManage() {
    }

    public static FontTypefaceManage instance() {
        if (instance == null) {
            synchronized (FontTypefaceManage.class) {
                if (instance == null) {
                    instance = new FontTypefaceManage();
                }
            }
        }
        return instance;
    }

    /**
     * Passing the manager already held returns early so the existing caches are kept.
     */
    public synchronized void initialize(AssetManager assetManager) {
        if (this.assetManager == assetManager) {
            return;
        }
        this.assetManager = assetManager;
        typefaceCache.clear();
        fontResolutionCache.clear();
    }

    /**
     * Names are trimmed and lower-cased before lookup, so registering "Calibri" first returns 0
     * and a later " CALIBRI " returns that same 0; null or blank input gives -1.
     */
    public synchronized int addFontName(String fontName) {
        if (fontName == null || fontName.trim().isEmpty()) {
            return -1;
        }
        fontName = normalize(fontName);

        Integer existingIndex = fontNameIndexes.get(fontName);
        if (existingIndex != null) {
            return existingIndex;
        }
        if (sysFontNames.size() >= MAX_FONT_NAMES) {
            return -1;
        }

        sysFontNames.add(fontName);
        int index = sysFontNames.size() - 1;
        fontNameIndexes.put(fontName, index);
        return index;
    }

    /**
     * Sets both typeface and scale from one resolution, so a narrow font gets the condensed family
     * together with its 0.78 squeeze.
     */
    public void applyFont(Paint paint, int fontIndex) {
        FontResolution fontResolution = resolveFont(resolveFontName(fontIndex));
        paint.setTypeface(getFontTypeface(fontResolution));
        paint.setTextScaleX(fontResolution.textScaleX);
    }

    /**
     * Indexes that callers still hold now fall outside the empty list and resolve to the default
     * font; the AssetManager is kept.
     */
    public synchronized void dispose() {
        sysFontNames.clear();
        fontNameIndexes.clear();

        typefaceCache.clear();
        fontResolutionCache.clear();
    }

    public String getAndroidFontName(int fontIndex) {
        return resolveFont(resolveFontName(fontIndex)).androidFontName;
    }

    public String getBundledFontAssetPath(String fontName) {
        return resolveFont(fontName).bundledFontPath;
    }

    /**
     * Returns a read-only snapshot, so later registrations do not show through it.
     */
    public synchronized List<String> getFontNames() {
        return Collections.unmodifiableList(new ArrayList<>(sysFontNames));
    }

    /**
     * NORMAL style returns the base typeface without a cache entry; other styles are cached under
     * the normalized name, so ("Arial", Typeface.BOLD) and ("arial", Typeface.BOLD) share the key
     * "styled:arial:1", and a null name uses "sans-serif".
     */
    public Typeface getFontTypeface(String fontName, int style) {
        Typeface baseTypeface = getFontTypeface(fontName);
        if (style == Typeface.NORMAL) {
            return baseTypeface;
        }

        String styledFontName = fontName == null ? DEFAULT_FONT : normalize(fontName);
        String cacheKey = "styled:" + styledFontName + ":" + style;
        synchronized (typefaceCache) {
            Typeface styledTypeface = typefaceCache.get(cacheKey);
            if (styledTypeface == null) {
                styledTypeface = Typeface.create(baseTypeface, style);
                typefaceCache.put(cacheKey, styledTypeface);
            }
            return styledTypeface;
        }
    }

    public float getTextScaleX(int fontIndex) {
        return getTextScaleX(resolveFontName(fontIndex));
    }

    public float getTextScaleX(String dotNetFontName) {
        return resolveFont(dotNetFontName).textScaleX;
    }

    public Typeface getFontTypeface(String dotNetFontName) {
        return getFontTypeface(resolveFont(dotNetFontName));
    }

    public Typeface getFontTypeface(int fontIndex) {
        return getFontTypeface(resolveFontName(fontIndex));
    }

    /**
     * Double-checked on the resolution itself: the volatile field is read without a lock, and only
     * a miss locks so the typeface is created once per resolution.
     */
    private Typeface getFontTypeface(FontResolution fontResolution) {
        Typeface typeface = fontResolution.typeface;
        if (typeface != null) {
            return typeface;
        }

        synchronized (fontResolution) {
            typeface = fontResolution.typeface;
            if (typeface == null) {
                fontResolution.typeface = createTypeface(fontResolution);
                typeface = fontResolution.typeface;
            }
            return typeface;
        }
    }

    /**
     * A null name is looked up as "sans-serif", which falls through every rule and stays the
     * system family of that name.
     */
    private FontResolution resolveFont(String dotNetFontName) {
        if (dotNetFontName == null) {
            dotNetFontName = DEFAULT_FONT;
        }

        synchronized (fontResolutionCache) {
            FontResolution fontResolution = fontResolutionCache.get(dotNetFontName);
            if (fontResolution == null) {
                fontResolution = createFontResolution(dotNetFontName);
                fontResolutionCache.put(dotNetFontName, fontResolution);
            }
            return fontResolution;
        }
    }

    /**
     * Example: "Times New Roman" normalizes to "times new roman", compacts to "timesnewroman",
     * gets the Liberation Serif asset and family "serif", and a scale of 1.0 because an asset was
     * found.
     */
    private FontResolution createFontResolution(String dotNetFontName) {
        String androidFamily = normalize(dotNetFontName);
        String lower = compact(androidFamily);
        String bundledFontAsset = resolveBundledFontAssetPath(lower);
        String resolvedFamilyName = resolveAndroidFontName(androidFamily, lower);
        float textScaleX = resolveTextScaleX(androidFamily, lower, bundledFontAsset);
        return new FontResolution(bundledFontAsset, resolvedFamilyName, textScaleX);
    }

    /**
     * The narrow check runs first and on the spaced name, so "Arial Narrow" becomes
     * "sans-serif-condensed"; unknown names pass through unchanged as a system family name.
     */
    private String resolveAndroidFontName(String normalizedFontName, String compactFontName) {
        if (isNarrowFont(normalizedFontName)) {
            return "sans-serif-condensed";
        }
        if (isTimesNewRoman(compactFontName)) {
            return "serif";
        }
        if (isOfficeSansFont(compactFontName)) {
            return "sans-serif";
        }
        if (isOfficeSerifFont(compactFontName)) {
            return "serif";
        }
        return normalizedFontName;
    }

    /**
     * Bundled fonts are cached by asset path, so aliases such as "Calibri" and "Carlito" share one
     * loaded Typeface.
     */
    private Typeface createTypeface(FontResolution fontResolution) {
        if (fontResolution.bundledFontPath != null) {
            String cacheKey = "asset:" + fontResolution.bundledFontPath;
            synchronized (typefaceCache) {
                Typeface typeface = typefaceCache.get(cacheKey);
                if (typeface == null) {
                    typeface = loadBundledTypeface(fontResolution.bundledFontPath, fontResolution.androidFontName);
                    typefaceCache.put(cacheKey, typeface);
                }
                return typeface;
            }
        }

        synchronized (typefaceCache) {
            Typeface typeface = typefaceCache.get(fontResolution.androidFontName);
            if (typeface == null) {
                // If the system lookup returns null, Typeface.DEFAULT is cached in its place so
                // the lookup is not repeated.
                typeface = Typeface.create(fontResolution.androidFontName, Typeface.NORMAL);
                if (typeface == null) {
                    typeface = Typeface.DEFAULT;
                }
                typefaceCache.put(fontResolution.androidFontName, typeface);
            }
            return typeface;
        }
    }

    /**
     * Falls back to the system family when no AssetManager has been set or when building from the
     * asset throws a RuntimeException.
     */
    private Typeface loadBundledTypeface(String bundledFontPath, String androidFontName) {
        AssetManager manager = assetManager;
        if (manager != null) {
            try {
                Typeface typeface = new Typeface.Builder(manager, bundledFontPath)
                        .setFallback(getBundledSystemFallback(bundledFontPath))
                        .build();
                if (typeface != null) {
                    return typeface;
                }
            } catch (RuntimeException ignored) {
                // If the asset is corrupt or unavailable, fall back to a system font family.
            }
        }

        Typeface typeface = Typeface.create(androidFontName, Typeface.NORMAL);
        if (typeface == null) {
            typeface = Typeface.DEFAULT;
        }
        return typeface;
    }

    /**
     * Picks the generic system family closest to the bundled file, used while a glyph is missing
     * from the asset.
     */
    private String getBundledSystemFallback(String bundledFontPath) {
        if (LIBERATION_MONO_REGULAR.equals(bundledFontPath)) {
            return "monospace";
        }
        if (CALADEA_REGULAR.equals(bundledFontPath) || LIBERATION_SERIF_REGULAR.equals(bundledFontPath)) {
            return "serif";
        }
        return DEFAULT_FONT;
    }

    /**
     * Locked because addFontName and dispose change the list this reads.
     */
    private synchronized String resolveFontName(int fontIndex) {
        if (fontIndex < 0 || fontIndex >= sysFontNames.size()) {
            return DEFAULT_FONT;
        }

        String fontName = sysFontNames.get(fontIndex);
        return fontName == null ? DEFAULT_FONT : fontName;
    }

    /**
     * Matches only exact compacted names, so "arial narrow" compacts to "arialnarrow" and gets no
     * asset.
     */
    private String resolveBundledFontAssetPath(String lowerFontName) {
        switch (lowerFontName) {
            case "arial":
            case "arialmt":
            case "liberationsans":
                return LIBERATION_SANS_REGULAR;
            case "timesnewroman":
            case "timesnewromanpsmt":
            case "liberationserif":
                return LIBERATION_SERIF_REGULAR;
            case "couriernew":
            case "couriernewpsmt":
            case "liberationmono":
                return LIBERATION_MONO_REGULAR;
            case "calibri":
            case "calibrilight":
            case "carlito":
                return CARLITO_REGULAR;
            case "cambria":
            case "caladea":
                return CALADEA_REGULAR;
        }

        return null;
    }

    /**
     * A bundled asset always gives 1.0; otherwise, for example, "Arial Narrow" gives 0.78 and
     * "Bookman Old Style" gives 0.90.
     */
    private float resolveTextScaleX(String normalizedFontName, String compactFontName, String bundledFontAssetPath) {
        if (bundledFontAssetPath != null) {
            return 1.0f;
        }
        if (isNarrowFont(normalizedFontName)) {
            return 0.78f;
        }
        if ("arial".equals(compactFontName)) {
            return 0.97f;
        }
        if (isTimesNewRoman(compactFontName)) {
            return 0.90f;
        }
        if (isBookman(compactFontName)) {
            return 0.90f;
        }
        return 1.0f;
    }

    /**
     * Substring match on the spaced name, so any family containing these words counts as narrow.
     */
    private boolean isNarrowFont(String normalizedFontName) {
        return normalizedFontName.contains("narrow")
                || normalizedFontName.contains("condensed")
                || normalizedFontName.contains("compressed");
    }

    private boolean isTimesNewRoman(String compactFontName) {
        return "timesnewroman".equals(compactFontName);
    }

    private boolean isBookman(String compactFontName) {
        return "bookmanoldstyle".equals(compactFontName) || "bookman".equals(compactFontName);
    }

    private boolean isOfficeSerifFont(String compactFontName) {
        return "cambria".equals(compactFontName)
                || "georgia".equals(compactFontName)
                || "garamond".equals(compactFontName)
                || "bookantiqua".equals(compactFontName)
                || "bookmanoldstyle".equals(compactFontName)
                || "bookman".equals(compactFontName)
                || "centuryschoolbook".equals(compactFontName)
                || "palatinolinotype".equals(compactFontName);
    }

    private boolean isOfficeSansFont(String compactFontName) {
        return "centurygothic".equals(compactFontName);
    }

    private String normalize(String fontName) {
        return fontName.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Drops spaces, hyphens and underscores, so "sans-serif" becomes "sansserif"; the builder is
     * made only at the first separator, and names without one come back as the same string.
     */
    private String compact(String normalizedFontName) {
        StringBuilder builder = null;
        int length = normalizedFontName.length();
        for (int i = 0; i < length; i++) {
            char current = normalizedFontName.charAt(i);
            if (current == ' ' || current == '-' || current == '_') {
                if (builder == null) {
                    builder = new StringBuilder(length);
                    builder.append(normalizedFontName, 0, i);
                }
                continue;
            }

            if (builder != null) {
                builder.append(current);
            }
        }

        return builder == null ? normalizedFontName : builder.toString();
    }

    /**
     * An access-ordered LinkedHashMap makes this least-recently-used: after a put pushes the size
     * past maxEntries, the entry accessed longest ago is dropped. Callers still lock the map
     * around get-then-put so two threads do not both build a value.
     */
    private static <K, V> Map<K, V> newBoundedCache(final int maxEntries) {
        return Collections.synchronizedMap(new LinkedHashMap<K, V>(Math.min(maxEntries, 64), 0.75f, true) {
            @Override
            public boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxEntries;
            }
        });
    }

    /**
     * Fixed resolution for one font name; only typeface changes, set once by getFontTypeface under
     * the object's own lock.
     */
    private static final class FontResolution {
        private final String bundledFontPath;
        private final String androidFontName;
        private final float textScaleX;
        private volatile Typeface typeface;

        private FontResolution(String bundledFontPath, String androidFontName, float textScaleX) {
            this.bundledFontPath = bundledFontPath;
            this.androidFontName = androidFontName;
            this.textScaleX = textScaleX;
        }
    }
}
