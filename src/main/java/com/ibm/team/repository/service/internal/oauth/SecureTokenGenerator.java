/*
 * Produces random tokens by asking the JCE for a fresh AES key on each call and Base64-encoding
 * the key's raw bytes as ASCII. One KeyGenerator is created per instance and shared by all its
 * calls, which are serialized on the instance.
 */
package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.common.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * A utility class for creating secure, Base64-encoded random bit strings.
 */
public class SecureTokenGenerator {
	private static final String ALGORITHM = "AES"; //$NON-NLS-1$
	private KeyGenerator secretGenerator;

	public SecureTokenGenerator() {
		try {
			secretGenerator = KeyGenerator.getInstance(ALGORITHM);
			// Fixing the key size at 256 bits makes every token encode 32 random bytes.
			secretGenerator.init(256);

		} catch (NoSuchAlgorithmException e) {
			// A missing AES provider makes construction fail with an unchecked exception, so no
			// instance exists that cannot produce tokens.
			throw new RuntimeException(MessageFormat.format("The required cipher algorithm \"{0}\" was not available",
					ALGORITHM), e);
		}
	}

	public String getNextToken() {
		// KeyGenerator is not documented as thread-safe, so calls sharing one instance are made
		// one at a time.
		synchronized (this) {
			SecretKey key = secretGenerator.generateKey();
			byte[] keyBytes = key.getEncoded();
			return getBase64Encoded(keyBytes);
		}
	}

	private String getBase64Encoded(byte[] bytes) {
		try {
			return new String(Base64.encode(bytes), "ASCII"); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("The ASCII character encoding was not available", e);
		}
	}
}
