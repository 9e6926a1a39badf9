/*
 * Sets up OkHttp builders with a TLS context whose certificate checks are passed to the device's
 * CA store, and with the platform's default hostname verifier. The trust manager is built once,
 * when the class loads. The SSL context is created lazily under a lock the first time a builder is
 * configured, and the same trust manager instance is handed to both the context and the builder.
 */
package com.qq.reader.module.comic.utils;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class SslHelper {
	
	private static SSLContext sslContext;
	private static SystemCaTrustManager trustManager = new SystemCaTrustManager();
	private static HostnameVerifier hostnameVerifier = new HostnameVerifier() {//使用系统默认的host主机名校验
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};
	
	/**
	 * The null check under the class lock builds the context only once for all builders. Passing
	 * null key managers means no client certificate is offered.
	 */
	public static synchronized void init() {
		if(sslContext==null) {
			
			try {
				sslContext = SSLContext.getInstance("TLS");
				sslContext.init(null, new TrustManager[] {trustManager}, new SecureRandom());
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (KeyManagementException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Calls init itself, so callers need no setup order. OkHttp is given the same trust manager
	 * that the context was built with.
	 */
	public static void applySslConfig(OkHttpClient.Builder builder) {
		init();
		
		builder.sslSocketFactory(sslContext.getSocketFactory(),trustManager);
        builder.hostnameVerifier(hostnameVerifier);
	}
	
	// 使用系统CA证书校验
	private static class SystemCaTrustManager implements X509TrustManager {
	    private X509TrustManager systemTrustManager;
	    private X509Certificate[] acceptedIssuers;

	    /**
	     * Loads the platform's "AndroidCAStore" key store and keeps the first trust manager that
	     * the X509 factory returns. Any failure is printed, and both fields are left null.
	     */
	    SystemCaTrustManager() {
	       try {
	           KeyStore keystore = KeyStore.getInstance("AndroidCAStore");
	           keystore.load(null, null);
	           TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
	           trustManagerFactory.init(keystore);
	           TrustManager trustManagers[] = trustManagerFactory.getTrustManagers();


	           if (trustManagers.length > 0) {
	               systemTrustManager = (X509TrustManager) trustManagers[0];
	               acceptedIssuers = systemTrustManager.getAcceptedIssuers();
	           }
	       } catch (Exception e) {
	           e.printStackTrace();
	       }
	    }

	    @Override
	    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
	        systemTrustManager.checkClientTrusted(x509Certificates, s);
	    }

	    @Override
	    public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
	       systemTrustManager.checkServerTrusted(x509Certificates, s);
	    }

	    @Override
	    public X509Certificate[] getAcceptedIssuers() {
	        // Returns the issuer array captured at construction, not a fresh query of the store.
	        return acceptedIssuers;
	    }

	   }
	
	
}
