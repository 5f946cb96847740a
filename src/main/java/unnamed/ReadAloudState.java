/*
 * Describes a request: nine general request values go to RequestBase, and four more are kept here
 * (an AdSize, a list, a RequestState and an enabled flag). The RequestConfig getters return these
 * four as stored.
 */
package unnamed;

import android.os.Bundle;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

public final class ReadAloudState extends RequestBase implements RequestConfig {
    public final AdSize config;
    /**
     * Stores the reference passed in, so getItems returns that same list, and later changes the
     * caller makes to it are visible here.
     */
    public final List items;
    public final RequestState state;
    public final boolean enabled;

    public ReadAloudState(String str, LinkedHashSet linkedHashSet, String secondStr, LinkedHashMap linkedHashMap, Bundle bundle, HashSet hashSet, HashSet secondHashSet, LinkedHashMap secondLinkedHashMap, String thirdStr, AdSize config, List items, RequestState state, boolean enabled) {
        super(str, linkedHashSet, secondStr, linkedHashMap, bundle, hashSet, secondHashSet, secondLinkedHashMap, thirdStr);
        this.config = config;
        this.items = items;
        this.state = state;
        this.enabled = enabled;
    }

    @Override
    public final RequestState getState() {
        return this.state;
    }

    @Override
    public final boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public final List getItems() {
        return this.items;
    }

    @Override
    public final AdSize getConfig() {
        return this.config;
    }
}
