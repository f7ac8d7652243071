/*
 * Pins the certificate of an HttpsURLConnection that is already connected. validatePinning builds
 * the platform's default X509 trust manager and uses trustedChain to validate the server's
 * certificates for the URL host and get the resulting chain. It then hashes each certificate's
 * public key with SHA-256 and compares the Base64 form against the single pin from
 * AppConfig.getPin(). It returns on the first match; otherwise it throws
 * SSLPeerUnverifiedException listing every hash, and setup failures are thrown as SSLException.
 * getServerCertificates throws IllegalStateException if the connection has not been made yet.
 */
package com.obmevio.luxuryvpn.utilities.app;

import android.net.http.X509TrustManagerExtensions;
import android.util.Base64;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class AppPinning {
    private static List<X509Certificate> trustedChain(X509TrustManagerExtensions trustManagerExt, HttpsURLConnection conn)
            throws SSLException {
        Certificate[] serverCerts = conn.getServerCertificates();
        // Copying into an X509Certificate[] casts each element, and throws ArrayStoreException if
        // any server certificate is not X.509.
        X509Certificate[] untrustedCerts = Arrays.copyOf(serverCerts, serverCerts.length,
                X509Certificate[].class);
        String host = conn.getURL().getHost();
        try {
            // Passing the host applies the platform's host-specific trust rules. The returned
            // chain is the one built up to a trusted root, so its order and members can differ
            // from what the server sent.
            return trustManagerExt.checkServerTrusted(untrustedCerts, "RSA", host);
        } catch (CertificateException e) {
            throw new SSLException(e);
        }
    }

    public static void validatePinning(HttpsURLConnection conn) throws SSLException {

        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trust anchors.
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager x509TrustManager = null;
            for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    x509TrustManager = (X509TrustManager) trustManager;
                    break;
                }
            }
            X509TrustManagerExtensions x509TrustManagerExtension = new X509TrustManagerExtensions(x509TrustManager);
            Set<String> pins = Collections.singleton(AppConfig.getPin());
            String certChainMsg = "";

            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Accept the connection as soon as one certificate's public key hash matches the pin
            for (X509Certificate cert : trustedChain(x509TrustManagerExtension, conn)) {
                byte[] publicKey = cert.getPublicKey().getEncoded();
                // getEncoded gives the DER SubjectPublicKeyInfo bytes. digest() resets the
                // MessageDigest, so each loop pass hashes only its own certificate's key.
                digest.update(publicKey, 0, publicKey.length);
                String pin = Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
                certChainMsg += "    sha256/" + pin + " : " + cert.getSubjectDN().toString() + "\n";
                if (pins.contains(pin)) {
                    return;
                }
            }
            throw new SSLPeerUnverifiedException("Certificate pinning failure\n" + "  Peer certificate chain:\n"
                    + certChainMsg);

        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            throw new SSLException(e);
        }
    }
}
