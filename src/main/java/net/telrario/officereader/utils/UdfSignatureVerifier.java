/*
 * Checks whether the content.xml entry of a ZIP-packaged document matches a detached CMS signature
 * stored in its sign.sgn entry, and reports one advisory Status instead of throwing for bad input.
 * verify opens the archive, screens every entry name and copies sign.sgn into memory under a size
 * cap. It then passes control to verifySignature, which checks the BER structure, parses the CMS
 * and streams content.xml through SHA-256 while the CMS verifier reads it. verifySignature then
 * compares that digest with the caller's value and checks each signer's algorithms, certificate
 * and key. Read-limit and interruption exceptions always propagate, every other failure maps to an
 * UNVERIFIED status, and checkCancelled is polled between read steps.
 */
package net.telrario.officereader.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.telrario.office.fc.openxml4j.util.ZipFileZipEntrySource;
import net.telrario.office.util.DocumentReadLimitException;
import net.telrario.office.util.DocumentReadMemoryGuard;

import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataParser;
import org.bouncycastle.cms.CMSTypedStream;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import unnamed.Limits;
import unnamed.Cancellation;
import unnamed.BerStructureValidator;
import unnamed.BerException;

/** Bounded advisory verifier for UDF sign.sgn/content.xml CMS integrity. */
public final class UdfSignatureVerifier {
	
	/**
	 * Buffer size for every copy and drain loop, and also the slack added to the signature memory
	 * estimate.
	 */
	private static final int VALIDATION_UNIT_BYTES = 8192;
	/**
	 * Fixed per-object cost given to the memory guard, charged once for the archive and once more
	 * for each entry on top of the bytes of its name.
	 */
	private static final long BASELINE_ALLOCATION_BYTES = 256L;

	/**
	 * INVALID means some signer failed verification, and CONTENT_CHANGED means content.xml's
	 * digest differs from the expected one; the UNVERIFIED values mean no verdict was reached.
	 */
	public enum Status { UNSIGNED, INTEGRITY_VERIFIED, INVALID, CONTENT_CHANGED, UNVERIFIED_UNSUPPORTED, UNVERIFIED_MALFORMED }

	/**
	 * Immutable outcome: the digest array is copied on the way in and again on every read, so no
	 * caller can alter the stored value.
	 */
	public static final class Result {
		public final Status status;
		public final int signerCount;
		public final int verifiedCount;
		public final byte[] contentDigest;
		public Result(Status status, int signerCount, int verifiedCount, byte[] digest) {
			this.status = status;
			this.signerCount = signerCount;
			this.verifiedCount = verifiedCount;
			this.contentDigest = digest == null ? null : digest.clone();
		}
		/**
		 * Returns a fresh copy on each call, or null when no digest was computed, as in every
		 * result built by r.
		 */
		public byte[] getContentSha256() { return contentDigest == null ? null : contentDigest.clone(); }
	}

	public static Result verify(File file, byte[] expectedContentSha256) throws IOException {
		checkCancelled();
		if (file == null) return resultOf(Status.UNVERIFIED_MALFORMED);
		// Anything other than exactly 32 bytes, including null, becomes null, which later yields
		// UNVERIFIED_UNSUPPORTED carrying the computed digest instead of a verdict.
		final byte[] expected = expectedContentSha256 != null && expectedContentSha256.length == 32 ? expectedContentSha256.clone() : null;
		final ZipFile zip;
		// An archive that cannot be opened is reported as malformed, but read limits and
		// interruption are rethrown so the caller's whole read stops.
		try { zip = new ZipFile(file); } catch (DocumentReadLimitException | InterruptedIOException fatal) { throw fatal; } catch (IOException e) { return resultOf(Status.UNVERIFIED_MALFORMED); }
		try (zip) {
			ZipEntry content = null, sign = null;
			final ZipFileZipEntrySource zipSource = new ZipFileZipEntrySource(zip);
			final DocumentReadMemoryGuard memoryGuard = new DocumentReadMemoryGuard();
			memoryGuard.checkAllocation(BASELINE_ALLOCATION_BYTES);
			long estimatedZipState = BASELINE_ALLOCATION_BYTES;
			final HashSet<String> seenNames = new HashSet<>();
			for (Enumeration<? extends ZipEntry> entries = zipSource.getEntries(); entries.hasMoreElements();) {
				checkCancelled();
				final ZipEntry entry = entries.nextElement();
				final String name = entry.getName();
				// Adds the baseline plus two bytes per name character, e.g. "content.xml" adds 256
				// + 22 = 278, and the check below allows one more baseline of headroom.
				estimatedZipState += BASELINE_ALLOCATION_BYTES + (((long) name.length()) << 1);
				memoryGuard.checkAllocation(estimatedZipState + BASELINE_ALLOCATION_BYTES);
				// Duplicate names, and absolute, backslash or parent-directory paths, make the
				// archive ambiguous, so the check is refused as malformed rather than picking one
				// entry.
				if (!seenNames.add(name) || name.startsWith("/") || name.contains("\\")
						|| "..".equals(name) || name.startsWith("../") || name.endsWith("/..") || name.contains("/../")) {
					return resultOf(Status.UNVERIFIED_MALFORMED);
				}
				// Only entries with exactly these root-level names count, and directory entries
				// with the same name are ignored.
				if ("content.xml".equals(name) && !entry.isDirectory()) content = entry;
				if ("sign.sgn".equals(name) && !entry.isDirectory()) sign = entry;
			}
			// A missing content.xml is malformed, but content without a sign.sgn is simply
			// unsigned.
			if (content == null) return resultOf(Status.UNVERIFIED_MALFORMED);
			if (sign == null) return resultOf(Status.UNSIGNED);
			final byte[] signature;
			try (InputStream input = zipSource.getInputStream(sign)) {
				final DocumentReadMemoryGuard signatureMemoryGuard = new DocumentReadMemoryGuard();
				final ByteArrayOutputStream output = new ByteArrayOutputStream();
				final byte[] buf = new byte[VALIDATION_UNIT_BYTES];
				int n;
				boolean exceeded = false;
				while ((n = input.read(buf)) != -1) {
					checkCancelled();
					final long next = (long) output.size() + n;
					// Caps sign.sgn at 33554432 bytes (32 MiB). If Limits.reject returns instead
					// of throwing, the flag ends the loop and signature stays null.
					if (next > 33554432L) {
						Limits.reject(DocumentReadLimitException.Kind.BINARY_RECORD_BYTES, next, 33554432L);
						exceeded = true;
						break;
					}
					// Charges three times the bytes held so far plus one buffer, e.g. after 10000
					// bytes the guard checks 38192.
					signatureMemoryGuard.checkAllocation(next * 3L + VALIDATION_UNIT_BYTES);
					output.write(buf, 0, n);
				}
				signature = exceeded ? null : output.toByteArray();
			}
			return verifySignature(zipSource, content, signature, expected);
		} catch (DocumentReadLimitException | InterruptedIOException fatal) { throw fatal; } catch (IOException e) { return resultOf(Status.UNVERIFIED_MALFORMED); }
	}

	public static Result verifySignature(final ZipFileZipEntrySource zip, final ZipEntry content, final byte[] signature, final byte[] expectedDigest) {
		try {
			// A BerException means an encoding the validator does not accept and is reported as
			// unsupported, while other IOExceptions count as malformed.
			BerStructureValidator.validate(signature);
		} catch (BerException e) {
			return resultOf(Status.UNVERIFIED_UNSUPPORTED);
		} catch (DocumentReadLimitException | InterruptedIOException fatal) {
			// sneakyThrow lets the checked InterruptedIOException leave a method that declares no
			// checked exceptions; the throw keyword only satisfies the compiler.
			throw sneakyThrow(fatal);
		} catch (IOException e) {
			return resultOf(Status.UNVERIFIED_MALFORMED);
		}
		// Parsing is budgeted at six bytes per signature byte, e.g. a 4000-byte sign.sgn requires
		// 24000.
		new DocumentReadMemoryGuard().checkAllocation(signature.length * 6L);
		try {
			final CMSSignedData cms = new CMSSignedData(signature);
			// Only a detached signature is accepted: embedded signed content, or any content type
			// other than this literal, is unsupported.
			if (cms.getSignedContent() != null || !"1.2.840.113549.1.7.1".equals(cms.getSignedContentTypeOID())) return resultOf(Status.UNVERIFIED_UNSUPPORTED);
			int signerCount = cms.getSignerInfos().size();
			// Zero signers is malformed and more than 64 is unsupported, which bounds the
			// per-signer work below.
			if (signerCount == 0) return resultOf(Status.UNVERIFIED_MALFORMED);
			if (signerCount > 64) return resultOf(Status.UNVERIFIED_UNSUPPORTED);
			final MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
			// The digest stream sits between the zip entry and the verifier, so content.xml is
			// read only once and hashed exactly as the verifier consumes it.
			try (InputStream raw = zip.getInputStream(content);
				 DigestInputStream digestInput = new DigestInputStream(raw, sha256)) {
				final CMSSignedDataParser verifier = new CMSSignedDataParser(new JcaDigestCalculatorProviderBuilder().build(),
						new CMSTypedStream(CMSObjectIdentifiers.data, digestInput), signature);
				try (java.io.Closeable verifierInput = verifier::close) {
					final CMSTypedStream signedContent = verifier.getSignedContent();
					if (signedContent == null) return resultOf(Status.UNVERIFIED_MALFORMED);
					final InputStream detachedContent = signedContent.getContentStream();
					byte[] buf = new byte[VALIDATION_UNIT_BYTES];
					while (detachedContent.read(buf) != -1) checkCancelled();
					byte[] digest = digestInput.getMessageDigest().digest();
					// The digest is compared before any signer is checked, so a mismatch reports
					// CONTENT_CHANGED with zero verified even when the signatures would pass.
					if (expectedDigest == null || expectedDigest.length != 32) return new Result(Status.UNVERIFIED_UNSUPPORTED, signerCount, 0, digest);
					if (!MessageDigest.isEqual(expectedDigest, digest)) return new Result(Status.CONTENT_CHANGED, signerCount, 0, digest);
					boolean invalid = false, unsupported = false;
					int verified = 0;
					for (Object signer : new ArrayList<>(verifier.getSignerInfos().getSigners())) {
						final SignerInformation s = (SignerInformation) signer;
						checkCancelled();
						if (!isSupportedAlgorithms(s)) { unsupported = true; continue; }
						ArrayList chain = new ArrayList<>(verifier.getCertificates().getMatches(s.getSID()));
						// Exactly one matching certificate is required, and none or several count
						// as unsupported.
						if (chain.size() != 1) { unsupported = true; continue; }
						final X509CertificateHolder certificate = (X509CertificateHolder) chain.iterator().next();
						final JcaX509CertificateConverter certificateConverter = new JcaX509CertificateConverter();
						PublicKey key = certificateConverter.getCertificate(certificate).getPublicKey();
						if (key instanceof RSAPublicKey) {
							RSAPublicKey rk = (RSAPublicKey) key;
							int bits = rk.getModulus().bitLength();
							BigInteger exponent = rk.getPublicExponent();
							// RSA keys need a 2048–8192-bit modulus and a positive odd exponent of
							// at most 32 bits, e.g. 65537 (bitLength 17, bit 0 set) passes, while
							// an exponent of 2 fails the odd test.
							if (bits < 2048 || bits > 8192 || exponent.signum() <= 0 || !exponent.testBit(0) || exponent.bitLength() > 32) {
								unsupported = true;
								continue;
							}
						} else if (key instanceof ECPublicKey) {
							int fieldBits = ((ECPublicKey) key).getParams().getCurve().getField().getFieldSize();
							// EC keys are accepted only on 256-, 384- or 521-bit fields, and any
							// other key type is unsupported.
							if (fieldBits != 256 && fieldBits != 384 && fieldBits != 521) {
								unsupported = true;
								continue;
							}
						} else { unsupported = true; continue; }
						try {
							// A fresh verifier context is built for each signer, so no state
							// carries over between signers.
							if (s.verify(new JcaSimpleSignerInfoVerifierBuilder().build(key))) verified++; else invalid = true;
						} catch (CMSException | OperatorCreationException cryptoFailure) {
							// JCA provider/algorithm absence is advisory-unavailable, but malformed CMS remains invalid.
							if (isUnsupportedAlgorithm(cryptoFailure)) unsupported = true; else invalid = true;
						}
					}
					// Any invalid signer takes priority, then any unsupported or unverified one,
					// e.g. 3 signers with 2 verified and 1 unsupported gives
					// UNVERIFIED_UNSUPPORTED with verifiedCount 2.
					return new Result(invalid ? Status.INVALID : unsupported || verified != signerCount ? Status.UNVERIFIED_UNSUPPORTED : Status.INTEGRITY_VERIFIED, signerCount, verified, digest);
				}
			}
		} catch (DocumentReadLimitException | InterruptedIOException fatal) { throw sneakyThrow(fatal); } catch (Exception e) {
			// A limit exception wrapped inside another exception is found and rethrown, so a
			// wrapped limit breach still aborts the read.
			DocumentReadLimitException limit = DocumentReadLimitException.find(e);
			if (limit != null) {
				throw sneakyThrow(limit);
			}
			// Everything else, including failed casts above, is unsupported when a missing
			// algorithm or provider is in the cause chain and malformed otherwise.
			return resultOf(isUnsupportedAlgorithm(e) ? Status.UNVERIFIED_UNSUPPORTED : Status.UNVERIFIED_MALFORMED);
		}
	}

	// Accepts SHA-256/384/512 digests combined with RSA or ECDSA signature algorithms.
	public static boolean isSupportedAlgorithms(SignerInformation s) {
		// Digest and signature OIDs are matched separately, so any listed digest paired with any
		// listed signature algorithm passes.
		String da = s.getDigestAlgOID(), sa = s.getEncryptionAlgOID();
		return ("2.16.840.1.101.3.4.2.1".equals(da) || "2.16.840.1.101.3.4.2.2".equals(da) || "2.16.840.1.101.3.4.2.3".equals(da))
			&& ("1.2.840.113549.1.1.1".equals(sa) || "1.2.840.113549.1.1.11".equals(sa)
				|| "1.2.840.113549.1.1.12".equals(sa) || "1.2.840.113549.1.1.13".equals(sa)
				|| "1.2.840.10045.4.3.2".equals(sa) || "1.2.840.10045.4.3.3".equals(sa) || "1.2.840.10045.4.3.4".equals(sa));
	}

	public static boolean isUnsupportedAlgorithm(Exception e) {
		Throwable current = e;
		// Walks at most eight levels of causes, which also ends the walk on a cyclic cause chain.
		for (int depth = 0; current != null && depth < 8; depth++, current = current.getCause()) {
			if (current instanceof NoSuchAlgorithmException
					|| current instanceof NoSuchProviderException
					|| current instanceof OperatorCreationException) return true;
		}
		return false;
	}

	/**
	 * Only reads the interrupt flag and never clears it, calling Cancellation.cancel when it is
	 * set.
	 */
	public static void checkCancelled() { if (Thread.currentThread().isInterrupted()) Cancellation.cancel("UYAP security check cancelled"); }

	public static Result resultOf(Status s) { return new Result(s, 0, 0, null); }

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast to T is erased, so the original throwable is thrown unchanged and the
		// method never returns normally.
		throw (T) thrown;
	}
}
