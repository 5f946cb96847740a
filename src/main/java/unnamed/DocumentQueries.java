package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

// Reads one column of a content or document URI.
public final class DocumentQueries {

    /** The column's value for the URI, or null when the provider has no row or no such column. */
    public static String queryString(Context context, Uri uri, String column) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) return null;
            int index = cursor.getColumnIndex(column);
            return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
        }
    }
}
