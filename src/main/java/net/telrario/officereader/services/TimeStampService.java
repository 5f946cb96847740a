/*
 * Stores and reads a last-close time for each DocType in preferences through PrefsUtils. The key
 * is built from the type's ordinal, and a type with no stored value reads as the current time.
 */
package net.telrario.officereader.services;

import android.content.Context;

import net.telrario.officereader.model.DocType;

import unnamed.PrefsUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TimeStampService {

        public static final TimeStampService.Companion Companion = new TimeStampService.Companion(null);
        public final Context context;

        public TimeStampService(Context context) {
            this.context = context;
        }

        public static final TimeStampService newInstance(Context context) {
            return Companion.newInstance(context);
        }

        public final Context getContext() {
            return context;
        }

        public final String getKey(DocType docType) {
            // getClass() makes a null docType fail at once with NullPointerException.
            docType.getClass();
            // Ordinal 2 gives "2LAST_CLOSE_TIMESTAMP". Reordering DocType constants therefore
            // attaches stored values to different types.
            return docType.ordinal() + "LAST_CLOSE_TIMESTAMP";
        }

        public final long getLastCloseTimeStamp(DocType docType) {
            docType.getClass();
            String key = getKey(docType);
            // Passing the current time as the default means a type never closed reads as closed
            // just now.
            long currentTimeMillis = System.currentTimeMillis();
            Long storedValue = PrefsUtils.getLong(this.context, key, currentTimeMillis);
            if (storedValue != null) {
                return storedValue;
            }
            return System.currentTimeMillis();
        }

        public final void setLastCloseTimeStamp(DocType docType) {
            docType.getClass();
            setLastCloseTimeStamp(docType,System.currentTimeMillis());
        }

        public final void setLastCloseTimeStamp(DocType docType, long timeStamp) {
            docType.getClass();
            PrefsUtils.putLong(this.context,getKey(docType),timeStamp);
        }


        public static final class Companion {
            public Companion(DefaultConstructorMarker marker) {
            }

            public final TimeStampService newInstance(Context context) {
                context.getClass();
                return new TimeStampService(context);
            }
        }

}
