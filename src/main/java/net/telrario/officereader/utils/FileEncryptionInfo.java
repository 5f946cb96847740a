package net.telrario.officereader.utils;

/** How one entry of an encrypted ODF package is encrypted, as its manifest states. */
public final class FileEncryptionInfo {
    public long size;
    public boolean aes;
    public int keyLength;
    public int iterationCount;
    public byte[] iv;
    public byte[] salt;
    public String startKeyAlgorithm;
    public String checksumAlgorithm;
    public byte[] checksum;
}
