/* POI slide show writing: one picture written with its blip header and encrypted (SwitchingFunction kind 5); no constructor reaches it, kept out of the build. */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.logging.log4j.Logger;
import org.apache.poi.ddf.EscherRecordTypes;
import org.apache.poi.hslf.usermodel.HSLFPictureData;
import org.apache.poi.hslf.usermodel.HSLFSlideShowEncrypted;
import org.apache.poi.hslf.usermodel.HSLFSlideShowImpl;
import org.apache.poi.util.LittleEndian;

final class HslfPictureEncryption {
    // SwitchingFunction kind 5.
    static Object kind5(Object target, Object request) {
        // Stays null, so an IOException while building the record makes the method return null
        // instead of a stream.
        Object appLogger = null;
        HSLFSlideShowEncrypted encrypted = (HSLFSlideShowEncrypted) target;
        HSLFPictureData pictureData = (HSLFPictureData) request;
        Logger logger = org.apache.logging.log4j.LogManager.getLogger(HSLFSlideShowImpl.class);
        try {
            int defaultSize = FastByteArrayOutputStream.DEFAULT_SIZE;
            FastByteArrayOutputStream out = new FastByteArrayOutputStream();
            LittleEndian.n(pictureData.a(), out);
            // The record type is the picture type's native id added to the BLIP_START record type
            // id, written as an unsigned short.
            LittleEndian.putUShort(pictureData.getType().nativeId + EscherRecordTypes.BLIP_START.typeID, out);
            byte[] rawData = pictureData.getRawData();
            // The length goes before the data, so a reader knows how many raw bytes follow.
            LittleEndian.putInt(rawData.length, out);
            out.write(rawData, 0, rawData.length);
            byte[] bytes = out.toByteArray();
            // Runs on the same array the returned stream wraps; ByteArrayInputStream does not
            // copy, so any in-place change made here is what the stream yields.
            encrypted.c(bytes);
            return new ByteArrayInputStream(bytes);
        } catch (IOException e) {
            AppLogger.logError(e);
            return appLogger;
        }
    }
}
