/*
 * Thin subclass of Apache HttpClient's SSLSocketFactory that only passes the given trust store to
 * the superclass constructor, which checks server certificates against that store.
 */
package com.obvatia.app.http.ssl;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * HTTPS连接工厂，使用给定的信任库校验服务器证书。
 */
public class XSSLSocketFactory extends SSLSocketFactory {

	public XSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException,
			KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		super(truststore);
	}
}
