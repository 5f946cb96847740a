// BouncyCastle's Dilithium polynomial vector (TaggedValueHolder kind 5, its NTT and sampling); no constructor reaches it, kept out of the build.
package unnamed;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.NumberFormat;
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
import net.telrario.officereader.databinding.ActivityViewTextBinding;
import net.telrario.officereader.ui.activities.MainActivity;
import net.telrario.officereader.ui.activities.ViewDjvuActivity;
import net.telrario.officereader.ui.activities.ViewHtmlActivity;
import net.telrario.officereader.ui.activities.ViewJtdActivity;
import net.telrario.officereader.ui.activities.ViewOdfActivity;
import net.telrario.officereader.ui.activities.ViewTextActivity;
import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;
import org.chromium.support_lib_boundary.ProfileStoreBoundaryInterface;
import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;
import sun.misc.Unsafe;

/**
 * Holds k polynomials of 256 int coefficients each. Every method casts value to a
 * SerializedParameters array and changes each polynomial's coefficients in place, one polynomial
 * at a time.
 */
public class DilithiumPolyVector {
    public final byte kind;
    /**
     * Always a SerializedParameters array of length k; the methods read it through a cast each
     * time.
     */
    public Object value;

    /**
     * Each polynomial gets the same parameters; k sets how many polynomials the vector has.
     */
    public DilithiumPolyVector(EngineParameters params, int k) {
        this.kind = (byte) 5;
        this.value = new SerializedParameters[k];
        for (int i = 0; i < k; i++) {
            ((SerializedParameters[]) this.value)[i] = new SerializedParameters(params);
        }
    }

    // Adds the other polynomial vector to this one, coefficient by coefficient.
    public final void addPolynomials(TaggedValueHolder taggedClass9OrCycloPart) {
        int i = 0;
        while (true) {
            Object obj = this.value;
            if (((SerializedParameters[]) obj).length > i) {
                SerializedParameters poly = ((SerializedParameters[]) obj)[i];
                // The other vector must have at least as many polynomials as this one, or this
                // index runs past its array.
                SerializedParameters otherPoly = ((SerializedParameters[]) taggedClass9OrCycloPart.value)[i];
                int[] iArr = (int[]) poly.coefficients;
                int[] iArr2 = (int[]) otherPoly.coefficients;
                for (int i2 = 0; i2 < 256; i2++) {
                    // No reduction follows, so sums can leave the range mod q until reduceModulus
                    // or addModulusIfNegative runs.
                    iArr[i2] = iArr[i2] + iArr2[i2];
                }
                i++;
            } else {
                return;
            }
        }
    }

    // Adds the modulus q = 8380417 to negative coefficients.
    public final void addModulusIfNegative() {
        for (int i = 0; i < ((SerializedParameters[]) this.value).length; i++) {
            int[] iArr = (int[]) ((SerializedParameters[]) this.value)[i].coefficients;
            for (int i2 = 0; i2 < 256; i2++) {
                int i3 = iArr[i2];
                // An arithmetic shift by 31 gives -1 for a negative value and 0 otherwise, so the
                // mask adds q or nothing without a branch; for example, -5 becomes 8380412 and 7
                // stays 7.
                iArr[i2] = i3 + ((i3 >> 31) & 8380417);
            }
        }
    }

    // Inverse number-theoretic transform, followed by scaling of every coefficient.
    public final void inverseNtt() {
        int i = 0;
        while (true) {
            Object obj = this.value;
            if (((SerializedParameters[]) obj).length > i) {
                int[] iArr = (int[]) ((SerializedParameters[]) obj)[i].coefficients;
                // The zeta index starts past the end and counts down once per block: 128 + 64 +
                // ... + 1 = 255 blocks, so zetas[255] down to zetas[1] are used and zetas[0] never
                // is.
                int i2 = 256;
                for (int i3 = 1; i3 < 256; i3 <<= 1) {
                    int i4 = 0;
                    while (i4 < 256) {
                        i2--;
                        // The inverse uses the negated zetas of the forward transform, taken in
                        // reverse order.
                        int i5 = NttConstants.zetas[i2] * -1;
                        int i6 = i4;
                        while (i6 < i4 + i3) {
                            int i7 = iArr[i6];
                            int i8 = i6 + i3;
                            iArr[i6] = i7 + iArr[i8];
                            // Gentleman-Sande butterfly: the sum stays unreduced, and the
                            // difference is multiplied by the negated zeta and brought back with a
                            // Montgomery reduction.
                            iArr[i8] = Reduction.montgomeryReduce(
                                            (i7 - iArr[i8]) * ((long) i5));
                            i6++;
                        }
                        // After the inner loop i6 equals i4 + i3, so this moves i4 forward by 2 *
                        // i3 to the next block.
                        i4 = i6 + i3;
                    }
                }
                for (int i9 = 0; i9 < 256; i9++) {
                    // Each coefficient is multiplied by the fixed factor 41978 and
                    // Montgomery-reduced; this final step is part of the transform, and leaving it
                    // out would leave the result unscaled.
                    iArr[i9] = Reduction.montgomeryReduce(iArr[i9] * 41978L);
                }
                i++;
            } else {
                return;
            }
        }
    }

    // Forward number-theoretic transform of every polynomial.
    public final void forwardNtt() {
        int i = 0;
        while (true) {
            Object obj = this.value;
            if (((SerializedParameters[]) obj).length > i) {
                int[] iArr = (int[]) ((SerializedParameters[]) obj)[i].coefficients;
                int i2 = 0;
                // Layers use half-lengths 128, 64, ..., 1, which is 255 blocks in all.
                for (int i3 = 128; i3 > 0; i3 >>>= 1) {
                    int i4 = 0;
                    while (i4 < 256) {
                        // The index is raised before use, so it runs from zetas[1] to zetas[255].
                        i2++;
                        int i5 = NttConstants.zetas[i2];
                        for (int i6 = i4; i6 < i4 + i3; i6++) {
                            int i7 = i6 + i3;
                            // Cooley-Tukey butterfly: the upper half is scaled by zeta, then
                            // subtracted from and added to the lower half without reduction.
                            int i8 = Reduction.montgomeryReduce(iArr[i7] * ((long) i5));
                            iArr[i7] = iArr[i6] - i8;
                            iArr[i6] = iArr[i6] + i8;
                        }
                        i4 += i3 * 2;
                    }
                }
                i++;
            } else {
                return;
            }
        }
    }

    // Splits each coefficient into high bits (kept here) and low 13 bits (stored in the other vector).
    public final void splitPower2(TaggedValueHolder taggedClass9OrCycloPart) {
        int i = 0;
        while (true) {
            Object obj = this.value;
            if (((SerializedParameters[]) obj).length > i) {
                SerializedParameters poly = ((SerializedParameters[]) obj)[i];
                SerializedParameters otherPoly = ((SerializedParameters[]) taggedClass9OrCycloPart.value)[i];
                int[] iArr = (int[]) poly.coefficients;
                int[] iArr2 = (int[]) otherPoly.coefficients;
                for (int i2 = 0; i2 < 256; i2++) {
                    int coefficient = iArr[i2];
                    // This rounds each coefficient into a high part and a low part in (-4096,
                    // 4096]. For 12289: 12289 + 4095 = 16384, and 16384 >> 13 = 2 is kept here,
                    // while 12289 - 16384 = -4095 goes to the other vector (2 * 8192 - 4095 =
                    // 12289).
                    int i3 = coefficient + 4095;
                    iArr[i2] = i3 >> 13;
                    iArr2[i2] = coefficient - (i3 & -8192);
                }
                i++;
            } else {
                return;
            }
        }
    }

    /**
     * Brings each coefficient near zero by subtracting the nearest multiple of q, found with a
     * rounded shift instead of a division.
     */
    public final void reduceModulus() {
        for (int i = 0; i < ((SerializedParameters[]) this.value).length; i++) {
            int[] iArr = (int[]) ((SerializedParameters[]) this.value)[i].coefficients;
            for (int i2 = 0; i2 < 256; i2++) {
                int i3 = iArr[i2];
                // Adding 2^22 before the shift by 23 rounds a / q. For 8380418: (8380418 +
                // 4194304) >> 23 = 1, so 8380418 - 8380417 = 1.
                iArr[i2] = i3 - (((i3 + 4194304) >> 23) * 8380417);
            }
        }
    }

    // Fills every polynomial with coefficients in [-eta, eta] sampled from the seed and an increasing nonce.
    public final void sampleEta(byte[] seed, short nonce) {
        int i = 0;
        while (true) {
            Object obj = this.value;
            if (((SerializedParameters[]) obj).length > i) {
                SerializedParameters[] polys = (SerializedParameters[]) obj;
                SerializedParameters poly = polys[i];
                // The next polynomial's nonce is prepared here; the current nonce is still used
                // for this polynomial's input.
                short nOnce = (short) (nonce + 1);
                XofDigest digest = (XofDigest) ((TypedHolder) poly.symmetric).value;
                byte eta = ((EngineParameters) poly.params).eta;
                int blocks;
                // Eta 2 reads one 136-byte block first and eta 4 reads two. Any other eta calls
                // Failures.fail and returns, leaving the remaining polynomials unfilled.
                if (eta == 2) {
                    blocks = 1;
                } else {
                    if (eta != 4) {
                        Failures.fail("Wrong Dilithium Eta!");
                        return;
                    }
                    blocks = 2;
                }
                int i2 = blocks * 136;
                byte[] buffer = new byte[i2];
                digest.init(digest.bitLength);
                // The nonce is absorbed after the seed as two bytes, low byte first.
                byte[] nonceBytes = {(byte) nonce, (byte) (nonce >> 8)};
                digest.update(seed, 0, seed.length);
                digest.update(nonceBytes, 0, 2);
                digest.squeeze(0, i2, buffer);
                // The first pass reads the whole first squeeze of 136 or 272 bytes. Later passes
                // squeeze one more 136-byte block and fill only the coefficients still missing,
                // starting at count, until all 256 are set.
                for (int count = SerializedParameters.rejectEta(poly, 0, 256, buffer, i2, eta);
                        count < 256;
                        count += SerializedParameters.rejectEta(poly, count, 256 - count, buffer, 136, eta)) {
                    digest.squeeze(0, 136, buffer);
                }
                i++;
                nonce = nOnce;
            } else {
                return;
            }
        }
    }
}
