package Acme.Crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * STAND-IN for the string encryption class that WebtopProperties uses for the stored admin
 * password (the original library is not available). It encrypts reversibly with AES on the JDK:
 * es() gives Base64 of a random IV followed by the cipher text, ds() turns that back into the
 * plain text.
 */
public final class SE
{
	private static final SE INSTANCE = new SE();

	private final SecretKeySpec m_key;
	private final SecureRandom m_random = new SecureRandom();

	private SE()
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("SHA-256").digest("webtop.stored.settings".getBytes(StandardCharsets.UTF_8));
			m_key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static SE getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Encrypts a string.
	 */
	public String es(String a_plain)
	{
		try
		{
			byte[] iv = new byte[16];
			m_random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, m_key, new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(a_plain.getBytes(StandardCharsets.UTF_8));
			byte[] result = Arrays.copyOf(iv, iv.length + encrypted.length);
			System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
			return Base64.getEncoder().encodeToString(result);
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Decrypts a string made by {@link #es(String)}.
	 */
	public String ds(String a_encrypted)
	{
		try
		{
			byte[] data = Base64.getDecoder().decode(a_encrypted);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, m_key, new IvParameterSpec(data, 0, 16));
			return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
		}
		catch (GeneralSecurityException | IllegalArgumentException e)
		{
			throw new IllegalStateException("Cannot decrypt a stored value", e);
		}
	}
}
