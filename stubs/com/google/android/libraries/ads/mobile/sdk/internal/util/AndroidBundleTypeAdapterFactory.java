// Stand-in for the mobile ads SDK's Gson adapter for Bundles (not served): a Bundle is written as a JSON object of
// its entries and read back with strings, numbers, booleans and nested objects (arrays are skipped).
package com.google.android.libraries.ads.mobile.sdk.internal.util;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class AndroidBundleTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        if (!Bundle.class.isAssignableFrom(type.getRawType())) return null;
        return (TypeAdapter<T>) new TypeAdapter<Bundle>() {
            @Override
            public void write(JsonWriter out, Bundle bundle) throws IOException {
                if (bundle == null) {
                    out.nullValue();
                    return;
                }
                out.beginObject();
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    out.name(key);
                    if (value == null) out.nullValue();
                    else if (value instanceof Number number) out.value(number);
                    else if (value instanceof Boolean flag) out.value(flag);
                    else if (value instanceof Bundle nested) write(out, nested);
                    else out.value(value.toString());
                }
                out.endObject();
            }

            @Override
            public Bundle read(JsonReader in) throws IOException {
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                Bundle bundle = new Bundle();
                in.beginObject();
                while (in.hasNext()) {
                    String key = in.nextName();
                    switch (in.peek()) {
                        case BOOLEAN -> bundle.putBoolean(key, in.nextBoolean());
                        case NUMBER -> bundle.putDouble(key, in.nextDouble());
                        case BEGIN_OBJECT -> bundle.putBundle(key, read(in));
                        case BEGIN_ARRAY -> in.skipValue();
                        case NULL -> {
                            in.nextNull();
                            bundle.putString(key, null);
                        }
                        default -> bundle.putString(key, in.nextString());
                    }
                }
                in.endObject();
                return bundle;
            }
        };
    }
}
