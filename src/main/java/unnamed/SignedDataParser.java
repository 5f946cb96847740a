/*
 * Streams a CMS SignedData ContentInfo out of a byte array. The constructor checks the [0] content
 * tag, reads the digest algorithm set and creates a digest for each algorithm the helper supports.
 * It then keeps either the caller's detached content or the encapsulated content. getContentStream
 * wraps the content so that reading it feeds every digest. getSignerInfos finishes those digests
 * and pairs each signer info with the digest for its algorithm, caching the list. Certificate sets
 * are parsed lazily, at most once, by parseCertificateSets. Checked exceptions leave through
 * sneakyThrow without being declared.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.TreeSet;

public final class SignedDataParser
{
    public static final SignedHelper DEFAULT_HELPER = SignedHelper.INSTANCE;
    
    /**
     * Starts as the caller's detached content, which may be null. It is replaced by the
     * encapsulated content only when no detached content was given.
     */
    public BufferCleaner content;
    /**
     * Keyed by algorithm identifier; a repeated identifier overwrites the earlier digest, so the
     * map size counts distinct algorithms.
     */
    public final HashMap digests;
    /**
     * Set by parseCertificateSets from the [0] certificates field; stays null when that field is
     * absent.
     */
    public AlgorithmIdentifier generalNameList;
    public final ByteArrayInputStream inputStream;
    /**
     * Set before any parsing is done, so parseCertificateSets runs at most once, even if its first
     * run throws.
     */
    public boolean parsed;
    public final CmsWrapper signedData;
    public ResourceSet signerInfoCache;
    public final Key2 contentType;
    
    public SignedDataParser(final TaggedValueHolder taggedValueHolder, final BufferCleaner bufferCleaner, final byte[] array) {
        try {
            this.inputStream = new ByteArrayInputStream(array);

            final TaggedParser contentParser = getContent(this.inputStream);
            try {
                this.content = bufferCleaner;
                EncodableValue signedDataObject;
                if (contentParser != null) {
                    // ContentInfo content must be context-specific tag [0]; 128 is the
                    // context-specific tag class used to describe the expected tag in the message.
                    if (!contentParser.isContextTag(0)) {
                        String expected = TagFormatter.describe(128, 0);
                        String found = TagFormatter.describe(contentParser.tagClass(), contentParser.tagNumber());
                        throw new IllegalArgumentException("Expected " + expected + " tag but found " + found);
                    }
                    signedDataObject = contentParser.readBaseObject();
                } else {
                    signedDataObject = null;
                }
                // Both an absent [0] element and one whose base object reads as null end here.
                if (signedDataObject == null) {
                    throw new SignedDataException("Missing content.");
                }
                this.signedData = CmsWrapper.fromAsn1Object(signedDataObject);
                this.digests = new HashMap<>();
                final ReadableObject readableObject = this.signedData.getDigestAlgorithms();
                final boolean derEncoded = readableObject instanceof DerSetParser;
                final ASN1Builder algorithmVector = new ASN1Builder((byte) 0);
                final TreeSet algorithmSet = new TreeSet<>(AlgorithmComparators.DEFAULT);
                // Read from a system property with a default of 0; a value of 0 or below turns the
                // limit off.
                final int maxDigestAlgorithms = PropertyReader.readInt(0, "org.bouncycastle.cms.max_digest_algorithms");
                while (true) {
                    final EncodableValue entry = readableObject.readObject();
                    if (entry == null) {
                        break;
                    }
                    ASN1Primitive delegate;
                    // Lazy parsers are fully loaded so that a complete primitive is stored and
                    // decoded.
                    if (entry instanceof LoadableParser) {
                        delegate = ((LoadableParser) entry).getLoadedObject();
                    }
                    else {
                        delegate = entry.getDelegate();
                    }
                    algorithmVector.add(delegate);
                    final DigestAlgorithm digestAlgorithm = DigestAlgorithm.fromObject(delegate);
                    algorithmSet.add(digestAlgorithm);
                    // Algorithms the helper cannot create a digest for are skipped without error;
                    // signers that use them later get a null digest.
                    try {
                        final DigestHolder digest = taggedValueHolder.createDigest(digestAlgorithm);
                        this.digests.put(digestAlgorithm.algorithm, digest);
                        final int size = this.digests.size();
                        // Checked after each put, so with a limit of 2 the third distinct
                        // algorithm throws.
                        if (maxDigestAlgorithms > 0 && size > maxDigestAlgorithms) {
                            throw new SignedDataException("number of digest algorithms exceeds the limit of " + maxDigestAlgorithms);
                        }
                    }
                    catch (final DigestCreationException ignored) {}
                }
                Collections.unmodifiableSet(algorithmSet);
                if (derEncoded) {
                    algorithmVector.toSet();
                }
                else {
                    new SequenceSizer(algorithmVector).cachedSize = -1;
                }
                final BufferCleaner contentInfo = this.signedData.getEncapContentInfo();
                final EncodableValue encapContent = contentInfo.readContent();
                // Octet-string content becomes a typed stream. When detached content was supplied,
                // that stream is read to its end and closed instead of being kept.
                if (encapContent instanceof OctetStringParser) {
                    final OctetStringParser octets = (OctetStringParser) encapContent;
                    final BufferCleaner typedStream = new BufferCleaner((Key2) contentInfo.type, octets.getOctetStream(), 0);
                    if (this.content == null) {
                        this.content = typedStream;
                    }
                    else {
                        // drain the embedded content when detached content was supplied
                        final InspectableBufferedStream stream = (InspectableBufferedStream) typedStream.source;
                        final byte[] buffer = new byte[4096];
                        // Reads in 4096-byte chunks until read returns -1, discarding the bytes.
                        while (stream.read(buffer, 0, 4096) >= 0) {}
                        stream.close();
                    }
                }
                else if (encapContent != null) {
                    final DecodedContent decoded = new DecodedContent((Key2) contentInfo.type, encapContent);
                    if (this.content == null) {
                        this.content = decoded;
                    }
                    else {
                        encapContent.getDelegate();
                    }
                }
                // The content type follows whichever content was kept, falling back to the
                // encapContentInfo type when there is no content.
                this.contentType = (Key2) (this.content != null ? this.content.type : contentInfo.type);
            }
            catch (final IOException ex) {
                throw new SignedDataException("io exception: " + ex.getMessage(), ex);
            }
            catch (final ClassCastException ex2) {
                throw new SignedDataException("Malformed content.", ex2);
            }
            catch (final IllegalArgumentException ex3) {
                throw new SignedDataException("Malformed content.", ex3);
            }
        }
        catch (final Throwable thrown) {
            // Exceptions already wrapped above, and any others, are rethrown here unchanged; they
            // are not wrapped a second time.
            throw sneakyThrow(thrown);
        }
    }
    
    /**
     * Reads the outer ContentInfo sequence. The first element must be the content type, and a
     * second element, if present, must be tagged. Returns null when there is no second element,
     * which the constructor reports as missing content.
     */
    private static TaggedParser getContent(final InputStream inputStream) throws SignedDataException {
        try {
            // A first object that is not a sequence raises ClassCastException, which is reported
            // as an unexpected object.
            final SequenceReader contentInfo = (SequenceReader) new StreamParser(inputStream).readNext();
            if (contentInfo == null) {
                throw new SignedDataException("No content found.");
            }
            if ((Key2) contentInfo.readObject() == null) {
                throw new IOException("ContentInfo missing contentType");
            }
            final EncodableValue element = contentInfo.readObject();
            if (element != null && !(element instanceof TaggedParser)) {
                throw new IOException("ContentInfo has an unexpected element where content [0] is expected");
            }
            return (TaggedParser) element;
        }
        catch (final IOException ex) {
            throw new SignedDataException("IOException reading content.", ex);
        }
        catch (final ClassCastException ex2) {
            throw new SignedDataException("Unexpected object reading content.", ex2);
        }
    }
    
    /**
     * Only elements whose primitive is an ASN.1 sequence become CertificateHolder entries; others
     * are skipped. With no certificates field an empty set is returned, not null.
     */
    public final ResourceSet getCertificates() {
        this.parseCertificateSets();
        final AlgorithmIdentifier generalNameList = this.generalNameList;
        if (generalNameList == null) {
            return new ResourceSet(new ArrayList(), (byte)0);
        }
        final EncodableValue[] elements = generalNameList.elements;
        final ArrayList list = new ArrayList(elements.length);
        for (int i = 0; i < elements.length; ++i) {
            if (i >= elements.length) {
                AppLogger.logFailure();
                return null;
            }
            final ASN1Primitive delegate = elements[i].getDelegate();
            if (delegate instanceof ASN1Sequence) {
                final CertificateStructure certificate = CertificateStructure.fromObject(delegate);
                final CertificateHolder holder = new CertificateHolder();
                holder.certificate = certificate;
                holder.subject = certificate.body.subject;
                list.add(holder);
            }
        }
        return new ResourceSet(list, (byte)0);
    }
    
    /**
     * Each digest wraps the stream before it, so a single read passes through all of them. With
     * digests for two algorithms, reading 10 bytes updates both with the same 10 bytes. Each call
     * opens the content again through openStream.
     */
    public final BufferCleaner getContentStream() {
        final BufferCleaner content = this.content;
        if (content == null) {
            return null;
        }
        final Collection values = this.digests.values();
        InputStream inputStream = content.openStream();
        for (final DigestHolder digest : (Collection<DigestHolder>) values) {
            inputStream = new DigestingInputStream(inputStream, digest.output);
        }
        return new BufferCleaner((Key2) content.type, inputStream, 0);
    }
    
    public final ResourceSet getSignerInfos() {
        try {
            final ResourceSet cached = this.signerInfoCache;
            if (cached == null) {
                this.parseCertificateSets();
                final ArrayList list = new ArrayList();
                final HashMap hashMap = new HashMap();
                final HashMap digests = this.digests;
                for (final Object next : digests.keySet()) {
                    // MessageDigest.digest() finishes and resets the digest, so each value covers
                    // only the bytes read through getContentStream before this point. The cache
                    // below makes this step run only once.
                    hashMap.put(next, ((MessageDigest) ((DigestHolder) digests.get(next)).output.digest).digest());
                }
                try {
                    // keeps the IOException handler legal; readers may still throw it undeclared
                    if (false) {
                        throw (IOException) null;
                    }
                    final SignerSetReader signerInfos = this.signedData.getSignerInfos();
                    EncodableValue entry;
                    while ((entry = signerInfos.readObject()) != null) {
                        final SignerInfoStructure signerInfo = SignerInfoStructure.fromObject(entry.getDelegate());
                        // Matched by the signer's digest algorithm identifier; if no digest was
                        // created for that algorithm, the signer gets null.
                        final byte[] digest = (byte[]) hashMap.get(signerInfo.digestAlgorithm.algorithm);
                        list.add(new utils(signerInfo, this.contentType, null, digest, null));
                    }
                }
                catch (final IOException ex) {
                    throw new SignedDataException("io exception: " + ex.getMessage(), ex);
                }
                catch (final IllegalStateException ex2) {
                    throw new SignedDataException("io exception: " + ex2.getMessage(), ex2);
                }
                catch (final ClassCastException ex3) {
                    throw new SignedDataException("Malformed content.", ex3);
                }
                catch (final IllegalArgumentException ex4) {
                    throw new SignedDataException("Malformed content.", ex4);
                }
                // Later calls return this same set without reading signer infos again.
                return this.signerInfoCache = new ResourceSet(list, (byte)2);
            }
            return cached;
        }
        catch (final Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    
    /**
     * Enables the wrapper, then reads its next element. If that element is context tag [0], it is
     * the certificate set and is decoded into generalNameList. Otherwise the element stays in
     * signedData.extra.
     */
    public final void parseCertificateSets() {
        try {
            final CmsWrapper signedData = this.signedData;
            if (this.parsed) {
                return;
            }
            this.parsed = true;
            try {
                signedData.enabled = true;
                final EncodableValue next = ((SequenceReader) signedData.payload).readObject();
                signedData.extra = next;
                LoadableParser certificateSet;
                if (next instanceof TaggedParser && ((TaggedParser) next).hasContextTag(0)) {
                    certificateSet = (ReadableObject) ((TaggedParser) next).getBaseParser();
                    signedData.extra = null;
                }
                else {
                    certificateSet = null;
                }
                this.generalNameList = certificateSet != null
                        ? AlgorithmIdentifier.fromObject(certificateSet.getLoadedObject()) : null;
                final LoadableParser certificates = signedData.getCertificates();
                if (certificates == null) {
                    return;
                }
                AlgorithmIdentifier.fromObject(certificates.getLoadedObject());
            }
            catch (final IOException ex) {
                throw new SignedDataException("problem parsing cert/crl sets", ex);
            }
        }
        catch (final Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates unchanged.
        // The return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
