package kz.tv7.boom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the encrypted fields of the backend's answers: AES-128 in CBC mode with PKCS#5
 * padding, which the cipher strips. The IV comes with each answer as "iv"; the IV and every
 * field travel as hex.
 */
public class ApiCrypter {

	public final static String SECRET_KEY = "YOUR_API_SECRET!";

	private IvParameterSpec m_iv;

	public void set_iv(String iv) {
		m_iv = new IvParameterSpec(hexToBytes(iv));
	}

	public byte[] decrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(SECRET_KEY.getBytes("UTF-8"), "AES"), m_iv);
		return cipher.doFinal(hexToBytes(text));
	}

	private static byte[] hexToBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
