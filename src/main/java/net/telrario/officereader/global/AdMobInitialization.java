/*
 * Builds an em3 from the given ad unit id, a RequestConfiguration and an empty Bundle. The
 * configuration uses an unspecified content rating, ti5.DEFAULT and a false flag. Its test device
 * list always ends with the emulator id.
 */
package net.telrario.officereader.global;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import unnamed.MaxAdContentRating;
import unnamed.RequestConfiguration;
import unnamed.em3;
import unnamed.pn;
import unnamed.ti5;

/**
 * Builds the AdMob SDK configuration. The emulator test device id is always part
 * of the test device list.
 */
public final class AdMobInitialization {
    public static final AdMobInitialization INSTANCE = new AdMobInitialization();

    /** Emulator test device id. */
    private static final String USE_EMULATOR_FOR_DEFAULT = "B3EEABB8EE11C2BE770B684D95219ECB";

    public static final em3 config(
            String adUnitIdOfTesting,
            List<String> testDevicesIds) {

        List<String> localTestDevicesId = new ArrayList<>(new pn(new String[]{
                USE_EMULATOR_FOR_DEFAULT
        }));

        // testDevicesIds must not be null. An empty list yields just [emulator]; a list of ["A",
        // "B"] yields ["A", "B", emulator].
        if (!testDevicesIds.isEmpty()) {
            localTestDevicesId.clear();
            localTestDevicesId.addAll(testDevicesIds);
            localTestDevicesId.add(USE_EMULATOR_FOR_DEFAULT);
        }

        RequestConfiguration configuration = new RequestConfiguration(
                MaxAdContentRating.MAX_AD_CONTENT_RATING_UNSPECIFIED,
                localTestDevicesId,
                ti5.DEFAULT,
                false
        );

        new ArrayList<>(new pn(new String[]{
                USE_EMULATOR_FOR_DEFAULT
        }));

        return new em3(
                adUnitIdOfTesting,
                configuration,
                new Bundle()
        );
    }
}
