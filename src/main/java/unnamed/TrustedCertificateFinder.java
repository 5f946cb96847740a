package unnamed;

import java.security.cert.X509Certificate;

/**
 * Declares a lookup from a certificate to a matching trusted certificate.
 */
public interface TrustedCertificateFinder {
    X509Certificate findTrustedCertificate(X509Certificate cert);
}
