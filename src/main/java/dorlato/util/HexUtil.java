/*
 * Converts between byte arrays and hex strings. Parsing accepts either letter case, since keys and
 * IVs are written in lower case; output is upper case, since stored vectors are compared with it
 * as exact strings.
 */
package dorlato.util;

import java.util.HexFormat;

public class HexUtil {

  private static final HexFormat HEX = HexFormat.of().withUpperCase();

  private HexUtil() {
  }

  /**
   * Parses a hex string of even length into bytes.
   * @throws IllegalArgumentException if the length is odd or a character is not a hex digit
   */
  public static byte[] fromString(String hex) {
    return HEX.parseHex(hex);
  }

  /**
   * Writes the bytes as upper-case hex, two characters a byte.
   */
  public static String toString(byte[] bytes) {
    return HEX.formatHex(bytes);
  }
}
