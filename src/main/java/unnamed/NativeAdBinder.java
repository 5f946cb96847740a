/*
 * A protobuf-lite message builder that only passes the given message to the base Builder
 * constructor.
 */
package unnamed;

import com.google.protobuf.GeneratedMessageLite;

public final class NativeAdBinder extends GeneratedMessageLite.Builder
{
    public NativeAdBinder(GeneratedMessageLite divAdapter) {
        super(divAdapter);
    }
}
