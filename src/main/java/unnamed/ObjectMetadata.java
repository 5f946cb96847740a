package unnamed;

/**
 * A stored file's metadata as the storage service describes it: its name and bucket, the storage
 * it belongs to, and the HTTP-style fields and custom metadata, each a MetadataValue that tells a
 * default from a value the user set.
 */
public final class ObjectMetadata {
    public String name;
    public StorageService storage;
    public String bucket;
    public MetadataValue contentType;
    public MetadataValue cacheControl;
    public MetadataValue contentDisposition;
    public MetadataValue contentEncoding;
    public MetadataValue contentLanguage;
    public MetadataValue customMetadata;
}
