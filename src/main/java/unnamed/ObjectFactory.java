/*
 * Supplies an object chosen by the kind byte, so one Supplier class can stand in for many
 * constructor references. Most kinds build a fresh instance on every get(): a log builder, scratch
 * String and char arrays, Apache POI database-function objects, Escher records and encryption-info
 * builders. A few kinds return a fixed value or null instead, so a caller that wants reuse must
 * keep the result itself.
 */
package unnamed;

import java.util.function.Supplier;
import java.util.regex.Pattern;

import org.apache.logging.log4j.internal.DefaultLogBuilder;
import org.apache.poi.ddf.EscherBlipRecord;
import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.ddf.UnknownEscherRecord;
import org.apache.poi.poifs.crypt.agile.AgileEncryptionInfoBuilder;
import org.apache.poi.poifs.crypt.binaryrc4.BinaryRC4EncryptionInfoBuilder;
import org.apache.poi.poifs.crypt.cryptoapi.CryptoAPIEncryptionInfoBuilder;
import org.apache.poi.poifs.crypt.standard.StandardEncryptionInfoBuilder;
import org.apache.poi.poifs.crypt.xor.XOREncryptionInfoBuilder;
import org.apache.poi.ss.formula.functions.DAverage;
import org.apache.poi.ss.formula.functions.DCount;
import org.apache.poi.ss.formula.functions.DCountA;
import org.apache.poi.ss.formula.functions.DGet;
import org.apache.poi.ss.formula.functions.DMax;
import org.apache.poi.ss.formula.functions.DMin;
import org.apache.poi.ss.formula.functions.DProduct;
import org.apache.poi.ss.formula.functions.DStdev;
import org.apache.poi.ss.formula.functions.DStdevp;
import org.apache.poi.ss.formula.functions.DSum;
import org.apache.poi.ss.formula.functions.DVar;
import org.apache.poi.ss.formula.functions.DVarp;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.xmlbeans.impl.store.CharUtil;

public final class ObjectFactory implements Supplier {
    // Selects which object get() supplies.
    public final byte kind;

    public ObjectFactory(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case (byte) 0:
                return new DefaultLogBuilder(null, null);
            case (byte) 1:
                return new java.lang.ref.SoftReference<>(new CharUtil(32768));
            // Allocates a new array on every call: 512 String slots here, 2048 chars for kind 3
            // and 2 chars for the default.
            case (byte) 2:
                return new String[512];
            case (byte) 3:
                return new char[2048];
            case (byte) 4:
                // The shrunk reusable-state holder has no counterpart in the served libraries, and
                // no caller builds kind 4.
                throw new UnsupportedOperationException("reusable state");
            // Kinds 5 to 16 each map to one POI database function.
            case 5:
                return new DGet();
            case 6:
                return new DStdevp();
            case 7:
                return new DVar();
            case 8:
                return new DVarp();
            case 9:
                return new DProduct();
            case 10:
                return new DMin();
            case 11:
                return new DMax();
            case 12:
                return new DSum();
            case 13:
                return new DCount();
            case 14:
                return new DCountA();
            case 15:
                return new DAverage();
            case 16:
                return new DStdev();
            case 17:
                // Returns an autoboxed Integer -1 rather than a new object.
                return -1;
            // Kinds 18 and 28 supply null, so callers of this Supplier must accept a null result.
            case 18:
                return null;
            case 19:
                return new EscherContainerRecord();
            case 20:
                return new EscherBlipRecord();
            case 21:
                return new UnknownEscherRecord();
            case 22:
                // Returns the shared FormulaError.REF enum constant, the same object on every
                // call.
                return FormulaError.REF;
            case 23:
                return new BinaryRC4EncryptionInfoBuilder();
            case 24:
                return new CryptoAPIEncryptionInfoBuilder();
            case 25:
                return new StandardEncryptionInfoBuilder();
            case 26:
                return new AgileEncryptionInfoBuilder();
            case 27:
                return new XOREncryptionInfoBuilder();
            case 28:
                return null;
            // Any unlisted kind, including negative bytes, gets a new char[2].
            default:
                return new char[2];
        }
    }
}
