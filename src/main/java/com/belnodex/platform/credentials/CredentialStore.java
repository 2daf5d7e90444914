package com.belnodex.platform.credentials;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.security.KeyPairGeneratorSpec;
import android.text.TextUtils;
import android.util.Base64;

import com.belnodex.platform.exception.SyncException;
import com.belnodex.platform.log.AppLog;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

/**
 *
 * CredentialStore is responsible for provide RSA encryption and decryption features into the credentials stored in the device.
 *
 *
 */
public class CredentialStore {

	/**
	 * True only once the constructor has found or created the key pair. It decides whether the
	 * preferences hold RSA ciphertext or the plain values.
	 */
	private boolean keyStoreReady;

	private Context context;

	private SharedPreferences prefs;

	private final String transformation = "RSA/ECB/PKCS1Padding";
	private final String charset = "UTF-8";

	private KeyStore.PrivateKeyEntry keyEntry;
	private KeyStore keyStore;

	/**
	 * Default constructor.
	 * 
	 * @param context 
	 *            Context reference of the Activity, Service or Provider.
	 */
	public CredentialStore(Context context) {

		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		try {

			// The AndroidKeyStore must be loaded with null before it is read. The alias here must
			// match the one set in createKeyPair.
			keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyStore.load(null);
			keyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry("rcsplatform", null);

			// If any part of the entry is missing (the entry, its certificate, the public key or
			// the private key), a new pair is generated under the same alias.
			if ((keyEntry == null) 
					|| (keyEntry.getCertificate() == null) 
					|| (keyEntry.getCertificate().getPublicKey()) == null
					|| (keyEntry.getPrivateKey() == null)) {

				/* If there is no key in the keystore, we have to create one. */
				createKeyPair();
			}

			// Any exception from the lookup or the generation skips this line and leaves
			// keyStoreReady false.
			keyStoreReady = true;

		} catch (Exception e) {

			// keystore not available: credentials are stored unencrypted
			keyStoreReady = false;
			AppLog.logException("TAG_ERROR", e);
		}
	}

	/**
	 * Generates an RSA pair inside the AndroidKeyStore under "rcsplatform", with a self-signed
	 * certificate, then rereads the entry so keyEntry points at the new pair.
	 */
	public void createKeyPair() throws NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException,
			KeyStoreException, CertificateException, IOException, UnrecoverableEntryException {

		Calendar start = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		// The certificate ends exactly one year after the moment the key is created.
		end.add(Calendar.YEAR, 1);

		KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
				.setAlias("rcsplatform")
				.setSubject(new X500Principal("CN=rcsplatform"))
				.setSerialNumber(BigInteger.ONE)
				.setStartDate(start.getTime())
				.setEndDate(end.getTime())
				.build();

		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
		gen.initialize(spec);
		gen.generateKeyPair();

		// The keystore is reloaded because generateKeyPair stores the pair in the keystore, not in
		// this object's fields.
		keyStore = KeyStore.getInstance("AndroidKeyStore");
		keyStore.load(null);
		keyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry("rcsplatform", null);
	}

	/**
	 * Inside this class it is only called when keyStoreReady is true, so keyEntry is set.
	 */
	public PublicKey getPublicKey() throws SyncException {

		return (RSAPublicKey) keyEntry.getCertificate().getPublicKey();
	}

	public RSAPrivateKey getPrivateKey() throws SyncException {
		return (RSAPrivateKey) keyEntry.getPrivateKey();
	}


	/**
	 * Encrypts the text specified using a local key and returns the same text encrypted as base64.
	 *
	 * @param plain
	 *            Plain text to be encrypted.
	 * @param publicKey
	 *            PublicKey to encrypt.
	 * @param transformation
	 *            Java Cipher transformation.
	 * @param charset
	 *            Charset of the plain text.
	 * @return The encryption of the specified plain text, valid as base64.
	 * @throws IOException
	 *             If the charset is not supported
	 * @throws GeneralSecurityException
	 */
	private String encrypt(String plain, PublicKey publicKey, String transformation, String charset) throws IOException, GeneralSecurityException {

		// PKCS#1 padding caps the input at the key size in bytes minus 11. For example, a 2048-bit
		// key takes at most 256 - 11 = 245 bytes. The padding is random, so the same text encrypts
		// differently each time.
		SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
		Cipher inCipher = Cipher.getInstance(transformation);
		inCipher.init(Cipher.ENCRYPT_MODE, publicKey, random);

		// A null plain text throws NullPointerException here.
		byte[] cipherBytes = inCipher.doFinal(plain.getBytes(charset));

		// Base64.DEFAULT adds line breaks; decrypt must decode with the same flag.
		return Base64.encodeToString(cipherBytes, Base64.DEFAULT);
	}

	/**
	 * Decrypts the base64 encrypted text using a local key and returns it unencrypted.
	 * 
	 * @param enc
	 *            Base64 valid text to be decrypted.
	 * @return Unencrypted text.
	 * @throws IOException
	 *             If the charset is not supported
	 * @throws GeneralSecurityException
	 */
	private String decrypt(String enc, PrivateKey privateKey, String transformation, String charset) throws IOException, GeneralSecurityException {

		SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
		Cipher inCipher = Cipher.getInstance(transformation);
		inCipher.init(Cipher.DECRYPT_MODE, privateKey, random);

		// Uses the same Base64 flag as encrypt.
		byte[] cipherBytes = Base64.decode(enc, Base64.DEFAULT);
		byte[] plainBytes = inCipher.doFinal(cipherBytes);

		return new String(plainBytes, charset);
	}

	/**
	 * Saves the credentials into the app, encrypted when the keystore is available.
	 *
	 * @param credentials
	 *            Credentials of the api.
	 */
	public void saveCredentials(Credentials credentials) throws SyncException {

		try {

			String encryptedUsername;
			String encryptedPassword;

			// loadCredentials can only read these values back if keyStoreReady has the same value
			// when it runs.
			if (keyStoreReady) {

				encryptedUsername = encrypt(credentials.getUsername(), getPublicKey(), transformation, charset);
				encryptedPassword = encrypt(credentials.getPassword(), getPublicKey(), transformation, charset);
			} else {

				encryptedUsername = credentials.getUsername();
				encryptedPassword = credentials.getPassword();
			}

			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("storedCredentialsUsername", encryptedUsername);
			editor.putString("storedCredentialsPassword", encryptedPassword);

			// commit writes to disk before returning.
			editor.commit();

		} catch (IOException e) {
			// Encryption failures are only logged. Nothing is saved and no exception reaches the
			// caller.
			AppLog.logException("TAG_ERROR", e);

		} catch (GeneralSecurityException e) {
			AppLog.logException("TAG_ERROR", e);
		}

	}

	/**
	 * Checks if the device has the encrypted credentials stored.
	 * 
	 * @return true if the app has saved credentials, false otherwise.
	 */
	public boolean hasCredentials() {

		String encryptedUsername = prefs.getString("storedCredentialsUsername", null);
		String encryptedPassword = prefs.getString("storedCredentialsPassword", null);

		// Only presence is checked, not whether the values decrypt. Empty strings count as
		// present.
		return encryptedUsername != null && encryptedPassword != null;
	}


	/**
	 * Load the encrypted credentials from the app.
	 * 
	 * @return Credentials of the api.
	 */
	public Credentials loadCredentials() throws SyncException {

		try {

			String encryptedUsername = prefs.getString("storedCredentialsUsername", null);
			String encryptedPassword = prefs.getString("storedCredentialsPassword", null);

			Credentials credentials = new Credentials();

			// Without the keystore, a Credentials object is returned even when nothing is stored,
			// with null fields.
			if (!keyStoreReady) {

				credentials.setUsername(encryptedUsername);
				credentials.setPassword(encryptedPassword);

			} else {

				// With the keystore, missing or empty values give null instead of a Credentials
				// object.
				if (TextUtils.isEmpty(encryptedUsername) || TextUtils.isEmpty(encryptedPassword)) {
					credentials = null;
				} else {
					// If either decryption fails, a SyncException is thrown and no partial
					// credentials are returned.
					String username = decrypt(encryptedUsername, getPrivateKey(), transformation, charset);
					credentials.setPassword(decrypt(encryptedPassword, getPrivateKey(), transformation, charset));
					credentials.setUsername(username);
				}
			}

			return credentials;

		} catch (IOException e) {
			AppLog.logException("TAG_ERROR", e);
			throw new SyncException(e);

		} catch (GeneralSecurityException e) {
			AppLog.logException("TAG_ERROR", e);
			throw new SyncException(e);
		}
	}

}
