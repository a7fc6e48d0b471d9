/*
 * An exception that carries the certificate; its message is the X.500 name of the certificate's
 * subject.
 */
package com.apptimize;

import java.security.cert.X509Certificate;

// The report of a debuggable build signed with a certificate the library doesn't expect: the certificate's subject.
class CertificateHolder extends Exception {
    final X509Certificate certificate;

    CertificateHolder(X509Certificate certificate) {
        super(certificate.getSubjectX500Principal().getName());
        this.certificate = certificate;
    }
}
