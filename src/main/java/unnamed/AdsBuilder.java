/*
 * Protobuf lite builder that only hands its parent message to the base Builder.
 */
package unnamed;

import com.google.protobuf.GeneratedMessageLite;

public final class AdsBuilder extends GeneratedMessageLite.Builder {

    public AdsBuilder(GeneratedMessageLite parent) {
        super(parent);
    }
}
