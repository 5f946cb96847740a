// BouncyCastle's Dilithium polynomial vector (a MultiKindHolder role over EventUploader tables: NTT, reduction, sampling); no constructor reaches it, kept out of the build.
package unnamed;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.lang.reflect.Field;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import net.telrario.officereader.R;
import net.telrario.officereader.converters.ConversionProgressDialog;
import net.telrario.officereader.databinding.ActivityViewHtmlBinding;
import net.telrario.officereader.databinding.ActivityViewOdfBinding;
import net.telrario.officereader.ui.activities.MainActivity;
import net.telrario.officereader.ui.activities.ViewDjvuActivity;
import net.telrario.officereader.ui.activities.ViewHtmlActivity;
import net.telrario.officereader.ui.activities.ViewJtdActivity;
import net.telrario.officereader.ui.activities.ViewOdfActivity;
import net.telrario.officereader.ui.activities.ViewTextActivity;
import net.telrario.officereader.ui.text.LargeTextReader;
import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;
import org.chromium.support_lib_boundary.ProfileStoreBoundaryInterface;
import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;
import sun.misc.Unsafe;

public class DilithiumPolyVectorTables {
    public byte kind;
    public Object payload;

    /**
     * Adds other's coefficients into this object's tables slot by slot, for all 256 slots of each
     * table, with no reduction, so results are plain int sums. other must hold at least as many
     * tables as this, and its tables are only read.
     */
    public final void addTables(MultiKindHolder other) {
        int i = 0;
        while (true) {
            EventUploader[] tables = (EventUploader[]) this.payload;
            if (i >= tables.length) {
                return;
            }
            EventUploader table1 = tables[i];
            EventUploader table2 = ((EventUploader[]) other.payload)[i];
            int[] results = (int[]) table1.coeffs;
            int[] coeffs = (int[]) table2.coeffs;
            for (int j = 0; j < 256; j++) {
                results[j] = results[j] + coeffs[j];
            }
            i++;
        }
    }

    /**
     * Adds 0x7fe001, which equals the 8380417 that reduce subtracts, to each negative coefficient.
     * c >> 31 is -1 for negative c and 0 otherwise, so the mask selects 0x7fe001 or 0. Example: -5
     * becomes 8380412, while 7 stays 7.
     */
    public final void reduceCoefficients() {
        int i = 0;
        while (true) {
            EventUploader[] tables = (EventUploader[]) this.payload;
            if (i >= tables.length) {
                return;
            }
            int[] coeffs = (int[]) tables[i].coeffs;
            for (int j = 0; j < 256; j++) {
                int c = coeffs[j];
                coeffs[j] = c + ((c >> 31) & 0x7fe001);
            }
            i++;
        }
    }

    /**
     * For every table, runs in-place butterfly passes over the 256 coefficients, with span len
     * doubling 1, 2, ..., 128. It then multiplies each coefficient by 41978 through
     * Reducer.reduce.
     */
    public final void inverseTransform() {
        for (int i = 0; i < ((EventUploader[]) this.payload).length; i++) {
            int[] coeffs = (int[]) ((EventUploader[]) this.payload)[i].coeffs;
            int k = 256;
            // k starts at 256 and drops once per block, for 128 + 64 + ... + 1 = 255 blocks. Zetas
            // are therefore read negated from table[255] down to table[1], the reverse of
            // forwardTransform's order.
            for (int len = 1; len < 256; len <<= 1) {
                for (int start = 0; start < 256; start += 2 * len) {
                    k--;
                    int zeta = NttConstants.zetas[k] * -1;
                    for (int j = start; j < start + len; j++) {
                        int t = coeffs[j];
                        int partner = j + len;
                        // coeffs[j] can be written first because partner differs from j, so the
                        // next line still reads the old coeffs[partner]. The sum is left
                        // unreduced; only the difference is multiplied by zeta and reduced.
                        coeffs[j] = coeffs[partner] + t;
                        coeffs[partner] = t - coeffs[partner];
                        coeffs[partner] = Reducer.reduce((long) zeta * coeffs[partner]);
                    }
                }
            }
            for (int j = 0; j < 256; j++) {
                coeffs[j] = Reducer.reduce(coeffs[j] * 41978L);
            }
        }
    }

    /**
     * For each table, runs in-place butterfly passes with span len halving from 128 to 1. For each
     * pair (j, j+len), t is the reduced product of zeta and the upper value; upper becomes lower -
     * t and lower becomes lower + t, neither reduced. Example: the first pass is one block using
     * table[1], pairing 0 with 128, 1 with 129 and so on.
     */
    public final void forwardTransform() {
        int i = 0;
        while (true) {
            EventUploader[] tables = (EventUploader[]) this.payload;
            if (i >= tables.length) {
                return;
            }
            int[] coeffs = (int[]) tables[i].coeffs;
            int k = 0;
            int len = 128;
            while (true) {
                if (len <= 0) {
                    break;
                }
                int start = 0;
                while (start < 256) {
                    // k is incremented before the read, so the 255 blocks use table[1] through
                    // table[255] and table[0] is never read here.
                    k++;
                    int zeta = NttConstants.zetas[k];
                    for (int j = start; j < start + len; j++) {
                        int t = Reducer.reduce((long) zeta * coeffs[j + len]);
                        coeffs[j + len] = coeffs[j] - t;
                        coeffs[j] = coeffs[j] + t;
                    }
                    start += len * 2;
                }
                len >>>= 1;
            }
            i++;
        }
    }

    /**
     * Splits each coefficient c of this object's tables into a high part stored back here and a
     * low part written into other's tables, with c = high * 8192 + low and low in [-4095, 4096].
     * Adding 4095 before the 13-bit shift rounds, and & -8192 clears the low 13 bits to give high
     * * 8192. Example: 10000 gives 1 and 1808; 12289 gives 2 and -4095.
     */
    public final void decompose(MultiKindHolder other) {
        int i = 0;
        while (true) {
            EventUploader[] tables = (EventUploader[]) this.payload;
            if (i >= tables.length) {
                return;
            }
            EventUploader table = tables[i];
            EventUploader table2 = ((EventUploader[]) other.payload)[i];
            int[] results = (int[]) table.coeffs;
            int[] coeffs = (int[]) table2.coeffs;
            for (int j = 0; j < 256; j++) {
                int c = results[j];
                int c1 = c + 4095;
                results[j] = c1 >> 13;
                coeffs[j] = c - (c1 & -8192);
            }
            i++;
        }
    }

    /**
     * Subtracts 8380417 times c / 2^23 rounded to nearest: adding 4194304 (2^22) before the
     * arithmetic 23-bit shift does the rounding. Example: 8380418 gives quotient 1 and result 1,
     * and -8380416 gives quotient -1 and result 1. Small negatives such as -1 stay as they are.
     */
    public final void reduce() {
        int i = 0;
        while (true) {
            EventUploader[] tables = (EventUploader[]) this.payload;
            if (i >= tables.length) {
                return;
            }
            int[] coeffs = (int[]) tables[i].coeffs;
            for (int j = 0; j < 256; j++) {
                int c = coeffs[j];
                coeffs[j] = c - (((c + 4194304) >> 23) * 8380417);
            }
            i++;
        }
    }

    /**
     * Fills each table in order by hashing seed plus a two-byte little-endian nonce, then letting
     * EventUploader.absorb take coefficients from squeezed output until all 256 are set. The nonce
     * rises by one per table and wraps as a short; for example, 0x0102 hashes bytes 02 01 and the
     * next table uses 0x0103. Eta 2 starts with 136 bytes and eta 4 with 272; any other eta calls
     * ErrorUtils.raise and, if that returns, stops.
     */
    public final void sampleChallenge(byte[] seed, short nonce) {
        int i = 0;
        while (true) {
            EventUploader[] tables = (EventUploader[]) this.payload;
            if (i >= tables.length) {
                return;
            }
            EventUploader eventUploader = tables[i];
            short nextNonce = (short) (nonce + 1);
            Hasher keccakDigest = (Hasher) ((PaginationExecutor) eventUploader.sampler).digest;
            byte eta = ((SecurityParameters) eventUploader.params).eta;
            int blocks;
            if (eta == 2) {
                blocks = 1;
            } else {
                if (eta != 4) {
                    ErrorUtils.raise("Wrong Dilithium Eta!");
                    return;
                }
                blocks = 2;
            }
            int rate = blocks * 136;
            byte[] output = new byte[rate];
            // The digest is reset for every table, so no table's input carries over into the next.
            keccakDigest.reset(keccakDigest.outputLength);
            byte[] input = {(byte) nonce, (byte) (nonce >> 8)};
            keccakDigest.update(seed, 0, seed.length);
            keccakDigest.update(input, 0, 2);
            keccakDigest.squeeze(0, rate, output);
            // absorb returns how many coefficients it accepted. Each later round squeezes 136
            // bytes, using only the start of output, until j reaches 256.
            int j = EventUploader.absorb(eventUploader, 0, 256, output, rate, eta);
            while (j < 256) {
                keccakDigest.squeeze(0, 136, output);
                j += EventUploader.absorb(eventUploader, j, 256 - j, output, 136, eta);
            }
            i++;
            nonce = nextNonce;
        }
    }

    /**
     * Kind 3 allocates count tables, each a new EventUploader sharing the same SecurityParameters.
     * A count of 0 gives an empty array, on which the table methods do nothing.
     */
    public DilithiumPolyVectorTables(SecurityParameters securityParameters, int count) {
        this.kind = (byte) 3;
        this.payload = new EventUploader[count];
        for (int i = 0; i < count; i++) {
            ((EventUploader[]) this.payload)[i] = new EventUploader(securityParameters);
        }
    }
}
