package as.arc.aivideos.com;

import as.arc.aivideos.mediaStation.MediaStationDefine;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Connections to the NAS. Its https port serves a self-signed certificate, so https connections
 * made here trust any certificate and any host name.
 */
public class HttpsFunc {

    private static SSLSocketFactory trustAllFactory;

    private static final HostnameVerifier ACCEPT_ALL_HOSTS = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    };

    private static synchronized SSLSocketFactory getTrustAllFactory() throws IOException {
        if (trustAllFactory == null) {
            TrustManager[] trustAll = new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }};
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, trustAll, new SecureRandom());
                trustAllFactory = sslContext.getSocketFactory();
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        return trustAllFactory;
    }

    /**
     * Opens (does not connect) a connection with the app's timeouts; for https with the
     * trust-all certificate and host name checks.
     */
    public HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (conn instanceof HttpsURLConnection) {
            ((HttpsURLConnection) conn).setSSLSocketFactory(getTrustAllFactory());
            ((HttpsURLConnection) conn).setHostnameVerifier(ACCEPT_ALL_HOSTS);
        }
        conn.setConnectTimeout(MediaStationDefine.int_timeout);
        conn.setReadTimeout(MediaStationDefine.int_timeout);
        return conn;
    }

    /**
     * A connection ready for a form POST: the caller writes the url-encoded body to
     * getOutputStream() and then reads the reply.
     */
    public HttpURLConnection getConnection(String url) throws IOException {
        HttpURLConnection conn = openConnection(url);
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        return conn;
    }
}
