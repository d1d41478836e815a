/*
 * The project's cipher: takes the transformation names the checks use and hands the work on to
 * the JDK's javax.crypto.Cipher. A bare algorithm name ("AES", "DES", "DES-EDE") means single raw
 * blocks with no padding (ECB, NoPadding). "DES-EDE" is triple DES, which the JDK calls "DESede";
 * keys named "DES-EDE" are renamed the same way before they reach the JDK.
 */
package dorlato.xcrypto;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.SecretKeySpec;

public class Cipher {

  private final javax.crypto.Cipher cipher;

  private Cipher(javax.crypto.Cipher cipher) {
    this.cipher = cipher;
  }

  /**
   * @param transformation "ALGORITHM" or "ALGORITHM/MODE/PADDING"
   * @throws IllegalArgumentException if the JDK has no such transformation
   */
  public static Cipher getInstance(String transformation) {
    String[] parts = transformation.split("/", 2);
    String jdkTransformation = jdkName(parts[0]) + (parts.length > 1 ? "/" + parts[1] : "/ECB/NoPadding");
    try {
      return new Cipher(javax.crypto.Cipher.getInstance(jdkTransformation));
    } catch (GeneralSecurityException e) {
      throw new IllegalArgumentException("unsupported transformation: " + transformation, e);
    }
  }

  /**
   * @param mode 1 = encrypt, 2 = decrypt
   */
  public void init(int mode, Key key) throws GeneralSecurityException {
    cipher.init(mode, jdkKey(key));
  }

  /**
   * @param mode 1 = encrypt, 2 = decrypt
   */
  public void init(int mode, Key key, AlgorithmParameterSpec params) throws GeneralSecurityException {
    cipher.init(mode, jdkKey(key), params);
  }

  /**
   * Returns the output for the whole blocks processed so far, or null when a block is held back.
   */
  public byte[] update(byte[] input, int offset, int length) {
    return cipher.update(input, offset, length);
  }

  public byte[] doFinal(byte[] input) throws GeneralSecurityException {
    return cipher.doFinal(input);
  }

  public byte[] doFinal(byte[] input, int offset, int length) throws GeneralSecurityException {
    return cipher.doFinal(input, offset, length);
  }

  public int getBlockSize() {
    return cipher.getBlockSize();
  }

  private static String jdkName(String algorithm) {
    return "DES-EDE".equalsIgnoreCase(algorithm) ? "DESede" : algorithm;
  }

  private static Key jdkKey(Key key) {
    String name = jdkName(key.getAlgorithm());
    return name.equals(key.getAlgorithm()) ? key : new SecretKeySpec(key.getEncoded(), name);
  }
}
