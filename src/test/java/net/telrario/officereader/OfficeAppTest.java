package net.telrario.officereader;

import static org.junit.Assert.assertEquals;

import net.telrario.office.constant.SSConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start sets the spreadsheet's default column width from the screen's density and size. */
@RunWith(RobolectricTestRunner.class)
public class OfficeAppTest {

    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    public void phoneColumnWidthUsesItsDensityBucketFactor() {
        // 1080x2340 px at 480 dpi: about 5.4 inches, so 0.298 * 480 = 143.04.
        assertEquals(143, SSConstant.DEFAULT_COLUMN_WIDTH);
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-xhdpi")
    public void tabletColumnWidthUsesTheSizeFactorAtAnyDensity() {
        // 1600x2560 px at 320 dpi: about 9.4 inches, so 0.54 * 320 = 172.8.
        assertEquals(172, SSConstant.DEFAULT_COLUMN_WIDTH);
    }
}
