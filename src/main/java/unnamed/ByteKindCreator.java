// Reads a safe-parcel record back, by kind: 25 is an IndexedLabel (field 1 the index, field 2 the label).
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Only kind 25 is supported. Both methods throw IllegalStateException for any other kind.
 */
public final class ByteKindCreator implements Parcelable.Creator {
    public final byte kind;

    public ByteKindCreator(byte kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        if (kind != 25) {
            throw new IllegalStateException("unknown record kind " + kind);
        }
        // validateObjectHeader returns the offset where this record ends, and fields are read
        // until the parcel position reaches it.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Fields missing from the parcel leave index at 0 and label null.
        int index = 0;
        String label = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    index = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    label = SafeParcelReader.createString(parcel, header);
                    break;
                // Unknown field ids are skipped by their header length, so records with extra
                // fields still read. A repeated id overwrites the earlier value.
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Checks that the loop stopped exactly at the record's end offset.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new IndexedLabel(index, label);
    }

    @Override
    public Object[] newArray(int size) {
        if (kind != 25) {
            throw new IllegalStateException("unknown record kind " + kind);
        }
        return new IndexedLabel[size];
    }
}
