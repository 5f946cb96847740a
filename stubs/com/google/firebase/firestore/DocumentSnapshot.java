// Stand-in for Cloud Firestore (not served): the fields of a read document; null for a missing field.
package com.google.firebase.firestore;

import java.util.Map;

public final class DocumentSnapshot {
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public Long getLong(String field) {
        Object value = data.get(field);
        return value instanceof Number number ? number.longValue() : null;
    }

    public Boolean getBoolean(String field) {
        Object value = data.get(field);
        return value instanceof Boolean flag ? flag : null;
    }
}
