/*
 * Looks values up in two maps and throws GeneralSecurityException when a key yields null. The
 * no-argument constructor wraps each map in a synchronized WeakHashMap, so an entry can vanish
 * once its key is no longer strongly reachable. newBuilder instead gives a PrimitiveSetBuilder two
 * plain HashMaps. notifyListeners snapshots both maps, reads their values as booleans and treats
 * the keys of the second map as TaskCompletion instances.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/** 维护对象/proto 枚举映射的内部类 */
public final class EnumTypeConverter {
    public final Map protoToObjectMap;
    public final Map objectToEnumMap;

    public EnumTypeConverter() {
        // The synchronized wrappers let notifyListeners lock each map itself while copying it.
        protoToObjectMap = Collections.synchronizedMap(new WeakHashMap<>());
        objectToEnumMap = Collections.synchronizedMap(new WeakHashMap<>());
    }

    /**
     * Keeps the given maps as they are, so their thread behaviour is whatever the caller supplied.
     */
    public EnumTypeConverter(Map protoToObjectMap, Map objectToEnumMap) {
        this.protoToObjectMap = protoToObjectMap;
        this.objectToEnumMap = objectToEnumMap;
    }

    public static PrimitiveSetBuilder newBuilder() {
        PrimitiveSetBuilder builder = new PrimitiveSetBuilder((byte) 0);
        builder.protoToObjectMap = new HashMap<>();
        builder.objectToEnumMap = new HashMap<>();
        return builder;
    }

    public final Object fromProto(ProtoEnum protoEnum) throws GeneralSecurityException {
        // A missing key and a key mapped to null both end in the same exception.
        Object returnValue = protoToObjectMap.get(protoEnum);
        if (returnValue == null) {
            throw new GeneralSecurityException("Unable to convert proto enum: ".concat(String.valueOf(protoEnum)));
        }
        return returnValue;
    }

    public final Enum fromObject(Object obj) throws GeneralSecurityException {
        Enum result = (Enum) objectToEnumMap.get(obj);
        if (result == null) {
            throw new GeneralSecurityException("Unable to convert object enum: ".concat(String.valueOf(obj)));
        }
        return result;
    }

    public final void notifyListeners(boolean skipOneAware, Status status) {
        Map protoToObjectMap = this.protoToObjectMap;

        HashMap protoToObjectMapCopy;
        // Copying while holding the map's own lock gives a consistent snapshot; iterating a
        // synchronized map without that lock can throw ConcurrentModificationException.
        synchronized (protoToObjectMap) {
            protoToObjectMapCopy = new HashMap<>(protoToObjectMap);
        }

        Map objectToEnumMap = this.objectToEnumMap;

        HashMap objectToEnumMapCopy;
        synchronized (objectToEnumMap) {
            objectToEnumMapCopy = new HashMap<>(objectToEnumMap);
        }

        // If skipOneAware is true and the first map has any entry, the first entry already calls
        // FailureHandler.fail and returns before the second map is touched; each value is unboxed
        // as a Boolean.
        for (HashMap.Entry entry : (Set<HashMap.Entry>) protoToObjectMapCopy.entrySet()) {
            if (skipOneAware || (boolean) entry.getValue()) {
                FailureHandler.fail();
                return;
            }
        }

        Iterator iterator = objectToEnumMapCopy.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // An entry is failed when skipOneAware is true or its own value is true; with
            // skipOneAware false, only keys mapped to true receive a StatusException wrapping
            // status.
            if (!(skipOneAware || (boolean) entry.getValue())) {
                continue;
            }
            Object key = entry.getKey();
            ((TaskCompletion) key).trySetException(new StatusException(status));
        }
    }


}
