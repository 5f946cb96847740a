/*
 * Records that a tag string belongs to the set stored under setKey, all within one preference
 * edit; tags are moved between Set-valued entries rather than copied, TagStore.lastTagKey holds
 * the last tag handled and TagStore.counterKey counts tags. invoke handles three cases: the tag
 * was the last one, the tag already sits in some set, or it is new and may push another tag out
 * first.
 */
package unnamed;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class TagSetTransaction implements SuspendBlock {
    public final String tagKey;
    public final PrefKey setKey;
    public final String ownerId;

    public TagSetTransaction(TagStore store, String tagKey,
                             String ownerId, PrefKey setKey) {
        this.tagKey = tagKey;
        this.ownerId = ownerId;
        this.setKey = setKey;
    }

    @Override
    public final Object invoke(Object obj) {
        MutablePrefs prefs = (MutablePrefs) obj;
        PrefKey counterKey = TagStore.counterKey;
        PrefKey ownerKey = TagStore.lastTagKey;
        String str = (String) PrefReader.getOrDefault(prefs, ownerKey, "");
        String tag = this.tagKey;
        // A repeat of the last tag is moved only when its current set's name differs from ownerId;
        // otherwise nothing is written, not even the last-tag entry.
        if (str.equals(tag)) {
            PrefKey key = TagStore.findSetKey(prefs, tag);
            if (key != null && !key.name.equals(this.ownerId)) {
                PrefKey key2 = TagStore.findSetKey(prefs, tag);
                if (key2 != null) {
                    // Every set is copied before editing so the stored set is not changed in
                    // place; a set emptied by the removal is dropped from the map rather than
                    // stored empty.
                    HashSet set2 = new HashSet((Collection) PrefReader.getOrDefault(prefs, key2, new HashSet()));
                    set2.remove(tag);
                    if (set2.isEmpty()) {
                        prefs.ensureMutable();
                        prefs.map.remove(key2);
                    } else {
                        prefs.set(key2, set2);
                    }
                }
                HashSet set3 = new HashSet((Collection) PrefReader.getOrDefault(prefs, setKey, new HashSet()));
                set3.add(tag);
                prefs.set(setKey, set3);
                return null;
            }
            return null;
        }
        // A known tag is moved to the set under setKey only if it lives in a set with another
        // name, then marked as the last tag.
        PrefKey existingKey = TagStore.findSetKey(prefs, tag);
        if (existingKey != null) {
            if (!existingKey.name.equals(setKey.name)) {
                HashSet set1 = new HashSet((Collection) PrefReader.getOrDefault(prefs, existingKey, new HashSet()));
                set1.remove(tag);
                if (set1.isEmpty()) {
                    prefs.ensureMutable();
                    prefs.map.remove(existingKey);
                } else {
                    prefs.set(existingKey, set1);
                }
                HashSet set5 = new HashSet((Collection) PrefReader.getOrDefault(prefs, setKey, new HashSet()));
                set5.add(tag);
                prefs.set(setKey, set5);
            }
            prefs.set(ownerKey, tag);
            return null;
        }
        long count = ((Long) PrefReader.getOrDefault(prefs, counterKey, 0L)).longValue();
        // Eviction runs only when the counter stands at exactly 29; tracing it, 29 drops to 28
        // here and returns to 29 below, so the counter stays under 30. The shrunken set is written
        // back under a new key built from the same name.
        if (count + 1 == 30) {
            // Limit reached: drop the lexicographically smallest entry from its set
            long existingCount = ((Long) PrefReader.getOrDefault(prefs, counterKey, 0L)).longValue();
            String numStr = "";
            String oldestKey = null;
            Set oldestSet = new HashSet<>();
            for (Map.Entry entry : (Set<Map.Entry>) prefs.asMap().entrySet()) {
                if (entry.getValue() instanceof Set) {
                    Set set = (Set) entry.getValue();
                    for (String item : (Set<String>) set) {
                        if (oldestKey == null || oldestKey.compareTo(item) > 0) {
                            numStr = ((PrefKey) entry.getKey()).name;
                            oldestKey = item;
                            oldestSet = set;
                        }
                    }
                }
            }
            HashSet remaining = new HashSet(oldestSet);
            remaining.remove(oldestKey);
            numStr.getClass();
            PrefKey oldKey = new PrefKey(numStr);
            prefs.set(oldKey, remaining);
            count = existingCount - 1;
            prefs.set(counterKey, count);
        }
        HashSet set4 = new HashSet((Collection) PrefReader.getOrDefault(prefs, setKey, new HashSet()));
        set4.add(tag);
        prefs.set(setKey, set4);
        prefs.set(counterKey, count + 1);
        prefs.set(ownerKey, tag);
        return null;
    }
}
