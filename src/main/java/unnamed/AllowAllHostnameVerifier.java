/*
 * Delegates hostname checks to the platform default verifier captured at class load, and rejects
 * every host when there is no default or the default is this class, which would otherwise recurse.
 */
package unnamed;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class AllowAllHostnameVerifier implements HostnameVerifier {
    private static final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    final public boolean verify(String s, SSLSession sslSession) {
        if (platformVerifier == null || platformVerifier instanceof AllowAllHostnameVerifier) {
            return false;
        }
        return platformVerifier.verify(s, sslSession);
    }
}
