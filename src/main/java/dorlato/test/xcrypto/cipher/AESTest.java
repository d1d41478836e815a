/*
 * Checks an AES implementation against fixed expected outputs for three cases: one block with no
 * mode, CBC with PKCS5 padding, and CTR with no padding, each with 128, 192 and 256-bit keys. Each
 * test method builds its own key spec and Cipher. It reuses that one Cipher for the three key
 * sizes by calling init again, and compares the hex string of each output with a stored vector.
 * The fields are only read, so the test methods share no mutable state. test() runs all six
 * methods, and main runs the case through a TestSuite.
 */
package dorlato.test.xcrypto.cipher;

import dorlato.test.xcrypto.TestCase;
import dorlato.test.xcrypto.TestSuite;
import dorlato.util.HexUtil;
import dorlato.xcrypto.Cipher;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Each key-size step below follows the same pattern. It logs a start line, asserts that the output
 * is not null, checks its exact length and its exact hex content, then logs an end line and a
 * separator.
 */
public class AESTest extends TestCase {

  //-----------------------------------------------------
  // Constant
  //-----------------------------------------------------
  private static int blockSize = 16; // 128 bits

  public static String lhead = "[Cipher:AES]";

  /**
   * Thirty-two hex characters give 16 bytes. key192 and key256 below give 24 and 32 bytes, which
   * are the three AES key sizes.
   */
  public byte[] key128 = HexUtil.fromString("00112233445566778899aabbccddeeff");

  public byte[] key192 = HexUtil.fromString("e9f065d7c13573587f7875357dfbb16c53489f6a4bd0f7cd");

  public byte[] key256 = HexUtil
      .fromString("c47b0294dbbbee0fec4757f22ffeee3587ca4730c3d33b691df38bab076bc558");

  /**
   * Sixteen bytes, one AES block. Both CBC tests use it, so decryption reverses the stored
   * ciphertext only if this value matches the one used to make it.
   */
  public byte[] iv = HexUtil.fromString("0f1e2d3c4b5a69788796a5b4c3d2e1f0");

  /**
   * Sixteen zero bytes used as the starting counter block by both the encrypt and decrypt CTR
   * tests, so the two tests derive the same keystream.
   */
  public byte[] iv_CTR = new byte[blockSize];

  /**
   * The literal pieces break in the middle of bytes, for example "...bbbbbbb" + "b2222...". This
   * is harmless because the pieces are joined before HexUtil parses them. The decrypt tests assert
   * that the result is 160 bytes, ten whole blocks.
   */
  public byte[] plainText = HexUtil
      .fromString("11111111aaaaaaaa11111111bbbbbbbb11111111"
          + "cccccccc11111111dddddddd22222222aaaaaaaa22222222bbbbbbb"
          + "b22222222cccccccc22222222dddddddd33333333aaaaaaaa333333"
          + "33bbbbbbbb33333333cccccccc33333333dddddddd444444" + "44aaaaaaaa"
          + "44444444bbbbbbbb44444444cccccccc44444444dddddddd"
          + "55555555aaaaaaaa55555555bbbbbbbb55555555cccccccc55555555dddddddd");

  /**
   * One 16-byte block, the input for the single-block tests.
   */
  public byte[] src = HexUtil.fromString("80000000000000000000000000000000");

  public int BSIZE_16 = 16;

  /**
   * Expected single-block ciphertext of src under key128; the AES192 and AES256 values follow.
   * They are compared with HexUtil.toString output by string equality, so the letter case must
   * match.
   */
  public String ENC128 = "D846631E6F8D7DC8340042C33FC941F0".toUpperCase();

  public String ENC192 = "FE1F4743FBD6AB4D0A8C2E894B96F84D".toUpperCase();

  public String ENC256 = "2407249257EE7763084A4295096E5837".toUpperCase();

  //-----------------------------------------------------
  // CBC, iv = 0f1e2d3c4b5a69788796a5b4c3d2e1f0
  //-----------------------------------------------------
  public String ENC128_CBC = "09E55EAA8CE8F61E819BF7414DE45B5FD9163EC7" +
      "13343253DFD9FC17AEF8EA5D851FBB9BC99CA272B4878D0FBE50BBD9643A" +
      "E19E2161F6C1ED22781CEB64EFAE9E320E999A1DE6C3BC6CCD26ACDC613" +
      "E89246E8A3B20624406A6A856B488C0F2369C70C5831D1B2223BE41223C" +
      "AC60EAE53C1C0E383A300240DB9BD2DE0A790C136E5B2B5C77F51E33864" +
      "5E2540BBF922A2C074D1877FE88C53727ADCC50EF4F0C76CC327AB48A61" +
      "B636B9A2D96C489A";

  public String ENC192_CBC = "20A60F1B7BC55739730FED38F785ECFFFBE5E1B7" +
      "1E5857DCF451167CE8D1262752CD160146C602954389F630FCAEF71BA5" +
      "738FD27AC90EBEA2D4B841BD9EA48101AE3739AE26B17FA7B261CD89F3" +
      "52801CBA80BE1BC20B0CD95C0DE9B0B1AC2F3C5AB56F950025D40C9771" +
      "7A01C21FA3594F06540DBE6EF8BE24DA96FEA6B3A5C4A319FB40618AD9" +
      "20D35FF35FACD188DACF24CA5BCD29F6B8B4261F7FB4B0E0BF8206D1C4" +
      "4DC41BC7FB942D11C488AA";

  public String ENC256_CBC = "723FCFEA8458E0D7B5BD2295D8CB07C062C2E730" +
      "8B088696254CDBCA437A13FDCDD7CAFABAF27E1A657AB990AA0E882755" +
      "0233D70418164B7754797513D6CFD9AE6E10F1EABC3C2BEE7F860BB621" +
      "A087F3BB1C9A970ABAE03CF03FD20256FE10F2A218C6452D4D0256A52E" +
      "960D75D704D36A1C20E70619B15CEADE301E1DF6DE3E5EA88B30CB26D3" +
      "F5240EA05D06F979C73FDFD2B1F927A4D264748C725FE46A1E5A9B9356" +
      "71EDB1066F7B0C03E5CBDC";

  //-----------------------------------------------------
  // CTR
  //-----------------------------------------------------
  public String ENC128_CTR = "ECF5EABFE0A34A8AFEE633872438389095C5D8D1" +
      "478384E470F2B8D71E8619043FDB0515EFB9157EBD6149F58489E93EF8" +
      "CD6DD52DF18A6AF9E93E2093AF8E5A35DB56840A9C8785F29265087958" +
      "BE3FB70BD7F82D3D740435FBFEB3F93EE14CE53508CFABFB2F3BF19040" +
      "E973FE57509AEE84F55C0C146A2AA1190A320FA9FF0252E038A31BB369" +
      "0BCFB92AF8D0B0A0CA7972A459A72D8D7A6CF1D0B8ED223E";

  public String ENC192_CTR = "1847348D367F657A090DDB4283B765BD02AE31F67C" +
      "4BD796433CC1F6F0946A6F760E0B264E0BB52F7ABF1E7BCB7D135D274A" +
      "7EADA544F128EED60A62E08E224A451DB4F4D7E9C1FFF2EAFF58A72982" +
      "1DE4F6706E79C108277880F83070E31099917508592902AD15A94B2E71" +
      "3D38ECD7C92CD5FFA541B7A4D31786E7F38458745B8679FAF66AE0E6C9" +
      "4D64E9B7F40A3BF144A6304D265333D91372DA93627119";

  public String ENC256_CTR = "57E3EA2587C5A01E66567ED4BA9F97E4A212B676" +
      "932C0384791A35096A7E9E3AC0B88D6CFA8E49D003C8E564B3D5B97C8F" +
      "5633DA01504411D7C9DB44D67AEFCE9B23E681A68F7D5217694B5B9357" +
      "6D6124B85834254E673E7A941D6210EFFD290B527BAF5E7426CF5FC1F0" +
      "2EE373CAE7D211413F6ABFFB599CFAF1FDF3C4927BCC39FA753CC681DD" +
      "39C8E153D666E5B58EF0A6284AE0C1FFD114DC2D854DF35A";

  /**
   * Constructor
   */
  public AESTest() {
    // The name passed to the TestCase base.
    super("AESTest");
  }

  /**
   * Test case method
   * @throws Exception
   */
  public void test() throws Exception {

    // Each call creates its own Cipher and reads only fields, so no method depends on state left
    // by the one before it.
    testEncryptOneBlock();
    testDecryptOneBlock();
    testEncryptCBC();
    testDecryptCBC();
    testEncryptCTR();
    testDecryptCTR();
  }

  /**
   * Standalone entry point: wraps one AESTest in a TestSuite and runs it.
   */
  public static void main(String args[]) throws Exception {
    TestSuite suite = new TestSuite();
    suite.addTestCase(new AESTest());
    suite.testAll();
  }

  /**
   * setUp and tearDown only delegate to the base class; all test data is set up as field
   * initialisers when the object is constructed.
   */
  public void setUp() {
    super.setUp();
  }

  public void tearDown() {
    super.tearDown();
  }

  public void testEncryptOneBlock() throws Exception {

    log(lhead + "testEncryptOneBlock() AES128 start..");
    
    SecretKeySpec key = new SecretKeySpec(key128, "AES");
    // Asks for "AES" with no mode or padding. The length assertion below requires exactly one
    // 16-byte block back for a 16-byte input, so this transformation must add no padding.
    Cipher cipher = Cipher.getInstance("AES");
    cipher.init(1, key); // 1 = encrypt mode
    byte result[] = cipher.doFinal(src);
    assertNotNull(result);
    assertEquals(blockSize, result.length);
    assertEquals(ENC128, HexUtil.toString(result));

    log(lhead + "testEncryptOneBlock() AES128 end..");
    log("==================================");

    log(lhead + "testEncryptOneBlock() AES192 start..");
    
    // Calling init again on the same Cipher with a new key makes the next doFinal use that key,
    // which is why one instance can serve all three key sizes.
    key = new SecretKeySpec(key192, "AES");
    cipher.init(1, key);
    result = cipher.doFinal(src);
    assertNotNull(result);
    assertEquals(blockSize, result.length);
    assertEquals(ENC192, HexUtil.toString(result));

    log(lhead + "testEncryptOneBlock() AES192 end..");
    log("==================================");

    log(lhead + "testEncryptOneBlock() AES256 start..");

    key = new SecretKeySpec(key256, "AES");
    cipher.init(1, key);
    result = cipher.doFinal(src);
    assertNotNull(result);
    assertEquals(blockSize, result.length);
    assertEquals(ENC256, HexUtil.toString(result));

    log(lhead + "testEncryptOneBlock() AES256 end..");
    log("==================================");

  }

  public void testDecryptOneBlock() throws Exception {

    log(lhead + "testDecryptOneBlock() AES128 start..");

    SecretKeySpec key = new SecretKeySpec(key128, "AES");
    Cipher cipher = Cipher.getInstance("AES");
    cipher.init(2, key); // 2 = decrypt mode
    // Parses the expected ciphertext back to bytes, so decryption must reproduce src exactly. The
    // comparison is made on hex strings of both arrays.
    byte result[] = cipher.doFinal(HexUtil.fromString(ENC128));
    assertNotNull(result);
    assertEquals(blockSize, result.length);
    assertEquals(HexUtil.toString(src), HexUtil.toString(result));

    log(lhead + "testDecryptOneBlock() AES128 end..");
    log("==================================");

    log(lhead + "testDecryptOneBlock() AES192 start..");

    key = new SecretKeySpec(key192, "AES");
    cipher.init(2, key);
    result = cipher.doFinal(HexUtil.fromString(ENC192));
    assertNotNull(result);
    assertEquals(blockSize, result.length);
    assertEquals(HexUtil.toString(src), HexUtil.toString(result));

    log(lhead + "testDecryptOneBlock() AES192 end..");
    log("==================================");

    log(lhead + "testDecryptOneBlock() AES256 start..");

    key = new SecretKeySpec(key256, "AES");
    cipher.init(2, key);
    result = cipher.doFinal(HexUtil.fromString(ENC256));
    assertNotNull(result);
    assertEquals(blockSize, result.length);
    assertEquals(HexUtil.toString(src), HexUtil.toString(result));

    log(lhead + "testDecryptOneBlock() AES256 end..");
    log("==================================");
  }

  public void testEncryptCBC() throws Exception {

    log(lhead + "testEncryptCBC() Key128 start..");

    SecretKeySpec key = new SecretKeySpec(key128, "AES");
    // The same IvParameterSpec is passed to every init call, so all three key sizes start from the
    // same IV, matching how the stored vectors are compared.
    IvParameterSpec ivPS = new IvParameterSpec(iv);
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(1, key, ivPS); // 1 = encrypt mode
    byte result[] = cipher.doFinal(plainText);
    assertNotNull(result);
    // Ten plaintext blocks plus one padding block: 16 * 10 + 16 = 176 bytes. A wrong padding
    // scheme would change this length before the content check runs.
    assertEquals(BSIZE_16 * 10 + BSIZE_16, result.length);
    assertEquals(ENC128_CBC.toUpperCase(), HexUtil.toString(result));

    log(lhead + "testEncryptCBC() Key128 end..");
    log("==================================");
    log(lhead + "testEncryptCBC() Key192 start..");

    key = new SecretKeySpec(key192, "AES");
    cipher.init(1, key, ivPS);
    result = cipher.doFinal(plainText);
    assertNotNull(result);
    assertEquals(BSIZE_16 * 10 + BSIZE_16, result.length);
    assertEquals(ENC192_CBC.toUpperCase(), HexUtil.toString(result));
    
    log(lhead + "testEncryptCBC() Key192 end..");
    log("==================================");
    log(lhead + "testEncryptCBC() Key256 start..");

    key = new SecretKeySpec(key256, "AES");
    cipher.init(1, key, ivPS);
    result = cipher.doFinal(plainText);
    assertNotNull(result);
    assertEquals(BSIZE_16 * 10 + BSIZE_16, result.length);
    assertEquals(ENC256_CBC.toUpperCase(), HexUtil.toString(result));
    
    log(lhead + "testEncryptCBC() Key256 end..");
    log("==================================");
  }

  public void testDecryptCBC() throws Exception {

    log(lhead + "testDecryptCBC() Key128 start..");

    SecretKeySpec key = new SecretKeySpec(key128, "AES");
    // Must be built from the same iv as the encrypt test. A different IV would change the first
    // decrypted block, and the plaintext comparison would fail.
    IvParameterSpec ivPS = new IvParameterSpec(iv);
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(2, key, ivPS); // 2 = decrypt mode
    byte result[] = cipher.doFinal(HexUtil.fromString(ENC128_CBC));
    assertNotNull(result);
    // Decryption removes the padding, so 176 ciphertext bytes give back 160 plaintext bytes.
    assertEquals(BSIZE_16 * 10, result.length);
    assertEquals(HexUtil.toString(plainText), HexUtil.toString(result));

    log(lhead + "testDecryptCBC() Key128 end..");
    log("==================================");
    log(lhead + "testDecryptCBC() Key192 start..");

    key = new SecretKeySpec(key192, "AES");
    cipher.init(2, key, ivPS);
    result = cipher.doFinal(HexUtil.fromString(ENC192_CBC));
    assertNotNull(result);
    assertEquals(BSIZE_16 * 10, result.length);
    assertEquals(HexUtil.toString(plainText), HexUtil.toString(result));

    log(lhead + "testDecryptCBC() Key192 end..");
    log("==================================");
    log(lhead + "testDecryptCBC() Key256 start..");

    key = new SecretKeySpec(key256, "AES");
    cipher.init(2, key, ivPS);
    result = cipher.doFinal(HexUtil.fromString(ENC256_CBC));
    assertNotNull(result);
    assertEquals(BSIZE_16 * 10, result.length);
    assertEquals(HexUtil.toString(plainText), HexUtil.toString(result));

    log(lhead + "testDecryptCBC() Key256 end..");
    log("==================================");

  }

  public void testEncryptCTR() throws Exception {

    log(lhead + "testEncryptCTR() Key128 start..");

    SecretKeySpec key = new SecretKeySpec(key128, "AES");
    // Both CTR tests build their spec from iv_CTR, so encryption and decryption start from the
    // same counter.
    IvParameterSpec ivPS = new IvParameterSpec(iv_CTR);
    Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
    cipher.init(1, key, ivPS); // 1 = encrypt mode
    byte result[] = cipher.doFinal(plainText);
    assertNotNull(result);
    // 160 bytes in, 160 bytes out, because counter mode without padding keeps the input length.
    assertEquals(BSIZE_16 * 10, result.length);
    assertEquals(ENC128_CTR.toUpperCase(), HexUtil.toString(result));

    log(lhead + "testEncryptCTR() Key128 end..");
    log("==================================");
    log(lhead + "testEncryptCTR() Key192 start..");

    key = new SecretKeySpec(key192, "AES");
    cipher.init(1, key, ivPS);
    result = cipher.doFinal(plainText);
    assertNotNull(result);
    assertEquals(BSIZE_16 * 10, result.length);
    assertEquals(ENC192_CTR.toUpperCase(), HexUtil.toString(result));

    log(lhead + "testEncryptCTR() Key192 end..");
    log("==================================");
    log(lhead + "testEncryptCTR() Key256 start..");

    key = new SecretKeySpec(key256, "AES");
    cipher.init(1, key, ivPS);
    result = cipher.doFinal(plainText);
    assertNotNull(result);
    assertEquals(BSIZE_16 * 10, result.length);
    assertEquals(ENC256_CTR.toUpperCase(), HexUtil.toString(result));
    
    log(lhead + "testEncryptCTR() Key256 end..");
    log("==================================");

  }

  public void testDecryptCTR() throws Exception {

    log(lhead + "testDecryptCTR() Key128 start..");

    SecretKeySpec key = new SecretKeySpec(key128, "AES");
    IvParameterSpec ivPS = new IvParameterSpec(iv_CTR);
    Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
    // In CTR, decryption XORs in the same keystream as encryption, so the output must match
    // plainText byte for byte.
    cipher.init(2, key, ivPS); // 2 = decrypt mode
    byte result[] = cipher.doFinal(HexUtil.fromString(ENC128_CTR));
    assertNotNull(result);
    assertEquals(BSIZE_16 * 10, result.length);
    assertEquals(HexUtil.toString(plainText), HexUtil.toString(result));

    log(lhead + "testDecryptCTR() Key128 end..");
    log("==================================");
    log(lhead + "testDecryptCTR() Key192 start..");

    key = new SecretKeySpec(key192, "AES");
    cipher.init(2, key, ivPS);
    // The same Cipher and counter spec are reused with the 192-bit key. init restarts the counter,
    // so the stored vector must decrypt from its first block.
    result = cipher.doFinal(HexUtil.fromString(ENC192_CTR));
    assertNotNull(result);
    assertEquals(BSIZE_16 * 10, result.length);
    assertEquals(HexUtil.toString(plainText), HexUtil.toString(result));

    log(lhead + "testDecryptCTR() Key192 end..");
    log("==================================");
    log(lhead + "testDecryptCTR() Key256 start..");

    key = new SecretKeySpec(key256, "AES");
    cipher.init(2, key, ivPS);
    result = cipher.doFinal(HexUtil.fromString(ENC256_CTR));
    assertNotNull(result);
    assertEquals(BSIZE_16 * 10, result.length);
    assertEquals(HexUtil.toString(plainText), HexUtil.toString(result));

    log(lhead + "testDecryptCTR() Key256 end..");
    log("==================================");

  }

}
