/*
 * Checks a DES engine from dorlato.xcrypto.Cipher against fixed known-answer vectors: one raw
 * block encrypted and decrypted, then CBC with PKCS5 padding on 4-, 8- and 31-byte inputs, then
 * the 31-byte case again fed through update() calls and a final doFinal(). Every test method
 * builds its own engine from the shared key and IV fields, so no engine state passes between them,
 * and test() only fixes the order they run in. setUp asks an engine for its block size and stores
 * it in blockSize for the lengths and offsets. Expected ciphertexts are kept as uppercase hex and
 * compared as exact strings after HexUtil.toString.
 */
package dorlato.test.xcrypto.cipher;

import dorlato.test.xcrypto.TestCase;
import dorlato.test.xcrypto.TestSuite;
import dorlato.util.HexUtil;
import dorlato.xcrypto.Cipher;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES 암호 모듈 검증 유닛 테스트.
 *
 */
public class DESTest extends TestCase {

	/**
	 * Prefix put on each log line so this class's output can be told apart in a combined run.
	 */
	public static String lhead = "[Cipher:DES]";

	static String shortPlain = "abcd";
	static String blockPlain = "abcd1234";
	/**
	 * Kept as hex because it is compared byte-for-byte through HexUtil; it is 62 hex digits, so 31
	 * bytes, which is not a multiple of 8, so the last CBC block needs 1 padding byte.
	 */
	static String longPlain = "BBE7B8B7C0C720C0E5B9CCBFA92C20B3CAB4C220BFD62E2E202878616F6C29";

	static String blockCipher = "6319223A35A97016"; // 단일 블록
	/**
	 * Block counts follow from PKCS5: the 4-byte input plus 4 padding bytes fills one block, while
	 * the full 8-byte input gets a whole extra padding block, so blockCipherCBC is 16 bytes and
	 * longCipherCBC is 32.
	 */
	static String shortCipherCBC = "4656C2112F6C73CF"; // CBC
	static String blockCipherCBC = "8C07ED30B3E75DAF6D072BDEA9B7EDCD"; // CBC
	static String longCipherCBC = "F92DB58D5771684FC9BC2566FA65205BF0A9C178E15E90448CCC8D7761EB4789"; // CBC/PKCS5Padding
	
	/**
	 * getBytes() uses the platform charset; for these ASCII characters it yields exactly 8 bytes,
	 * the DES key length, and the IV likewise matches the 8-byte block.
	 */
	byte[] key = "abcd1234".getBytes(); // 암호 키 8byte
	byte[] iv = "1a2b3c4d".getBytes(); // IV 8byte

	/**
	 * Filled only in setUp; the length asserts compare against it, so setUp must run before any
	 * test method or they compare against 0.
	 */
	int blockSize;

	public DESTest() {
		super("DESTest");
	}

	public void setUp() {
		super.setUp();
		// A throwaway engine used only to ask the block size; each test creates its own engine.
		Cipher engine = Cipher.getInstance("DES");
		blockSize = engine.getBlockSize();
	}

	public void tearDown() {
		super.tearDown();
	}


	/** Main 함수. */
	public static void main(String[] args) throws Exception {

		TestSuite suite = new TestSuite();
		// Wraps this class in a one-case suite so it can be run on its own.
		suite.addTestCase(new DESTest());
		suite.testAll(); 
	}

	public void test() throws Exception {

		testEncryptOneBlock();
		testDecryptOneBlock();
		testEncryptCBC();
		testDecryptCBC();
		testEncryptCBC_withUpdate();
		testDecryptCBC_withUpdate();
	}

	/** 암호화 검증 : 8 Byte 한 블록을 암호화한다. */
	public void testEncryptOneBlock() throws Exception {

		log(""); 
		log(lhead + "testEncryptOneBlock() start..");

		// 초기화 (모드 1 : 암호화)
		SecretKeySpec sks = new SecretKeySpec(key, "DES");
		Cipher engine = Cipher.getInstance( "DES" );
		// Plain "DES" with no mode or padding is given exactly one block, so the result must be
		// exactly blockSize bytes.
		engine.init(1, sks);

		// 평문 암호화
		byte[] plain = blockPlain.getBytes();
		byte[] cipher = engine.doFinal(plain);
		assertNotNull(cipher);
		assertEquals(blockSize , cipher.length);

		// hex 문자열 비교
		String strcipher = HexUtil.toString(cipher);
		// Exact string compare, so the uppercase digits in blockCipher must match
		// HexUtil.toString's output character for character.
		assertEquals(blockCipher, strcipher);

		// 결과 출력
		log(lhead + "testEncryptOneBlock() end..");
		log("==================================");
	}

	/** 복호화 검증 : 8 Byte 한 블록을 복호화한다. */
	public void testDecryptOneBlock() throws Exception {

		log(lhead + "testDecryptOneBlock() start..");

		// 초기화 (모드 2 : 복호화)
		SecretKeySpec sks = new SecretKeySpec(key, "DES");
		Cipher engine = Cipher.getInstance( "DES" );
		engine.init(2, sks);

		// hex 문자열로부터 cipher byte[] 로
		byte[] cipher = HexUtil.fromString(blockCipher);

		// cipher 를 복호화
		byte[] decrypt = engine.doFinal(cipher);
		assertNotNull(decrypt);
		// Without a padding scheme nothing is stripped, so all 8 decrypted bytes come back.
		assertEquals(blockSize , decrypt.length);

		// 출력
		String s = new String(decrypt);
		// new String uses the platform charset, which is enough for the ASCII plaintext.
		assertEquals(blockPlain, s);

		// 결과 출력
		log(lhead + "testDecryptOneBlock() end..");
		log("==================================");
	}


	/** 암호화 CBC 검증 
	 * 참고 : PKCS5Padding 은 항상 padding 을 추가하므로,
	 *  암호문 길이는 입력 길이보다 큰 다음 8 의 배수가 된다.
	 * */

	public void testEncryptCBC() throws Exception {

		log(lhead + "testEncryptCBC() start..");

		// 초기화
		SecretKeySpec sks = new SecretKeySpec(key, "DES");
		IvParameterSpec iv_spec = new IvParameterSpec(iv);
		Cipher engine = Cipher.getInstance( "DES/CBC/PKCS5Padding" );

		// pattern 0 : 8 byte 미만인 경우
		engine.init(1, sks, iv_spec);
		byte[] shortplain = shortPlain.getBytes();
		byte[] shortcipher = engine.doFinal(shortplain);
		assertNotNull(shortcipher);
		// 4 input bytes + 4 padding bytes = 8, one block.
		assertEquals(blockSize , shortcipher.length);

		// 결과 확인
		String s = HexUtil.toString(shortcipher);
		assertEquals(shortCipherCBC, s);

		// pattern 1 : 8 byte 블록의 경우
		engine.init(1, sks, iv_spec);
		byte[] blockplain = blockPlain.getBytes();
		byte[] blockcipher = engine.doFinal(blockplain);
		assertNotNull(blockcipher);
		// 8 input bytes already fill a block, so a full 8-byte padding block is added: 16.
		assertEquals(blockSize*2 , blockcipher.length);

		// 결과 확인
		s = HexUtil.toString(blockcipher);
		assertEquals(blockCipherCBC, s);

		// pattern 2 : 8 byte 보다 큰 경우
		engine.init(1, sks, iv_spec);
		byte[] longplain = HexUtil.fromString(longPlain);
		byte[] longcipher = engine.doFinal(longplain);
		// Next multiple of 8 strictly above the input length: (31 + 8) / 8 = 4 by integer
		// division, times 8 = 32; an exact multiple such as 8 gives 16.
		int len = ((longplain.length + blockSize) / blockSize ) * blockSize;
		assertNotNull(longcipher);
		assertEquals(len, longcipher.length);

		// 결과 확인
		s = HexUtil.toString(longcipher);
		assertEquals(longCipherCBC, s);

		log(lhead + "testEncryptCBC() end..");
		log("==================================");
	}

	/** 복호화 CBC 검증 */
	public void testDecryptCBC() throws Exception {

		log(lhead + "testDecryptCBC() start..");
		SecretKeySpec sks = new SecretKeySpec(key, "DES");
		IvParameterSpec iv_spec = new IvParameterSpec(iv);
		Cipher engine = Cipher.getInstance( "DES/CBC/PKCS5Padding" );

		// pattern 0 : 8Byte 미만인 경우
		engine.init(2, sks, iv_spec);
		// doFinal removes the padding, so the 8-byte ciphertext yields the original 4 characters.
		byte[] shortcipher  = HexUtil.fromString(shortCipherCBC);
		byte[] shortplain = engine.doFinal(shortcipher);
		assertNotNull(shortplain);

		// 평문 비교
		String s = new String(shortplain);
		assertEquals(shortPlain, s);

		// pattern 1 : 8Byte 배수인 경우
		engine.init(2, sks, iv_spec);
		byte[] blockcipher  = HexUtil.fromString(blockCipherCBC);
		byte[] blockplain = engine.doFinal(blockcipher);
		assertNotNull(blockplain);

		// 평문 비교
		s = new String(blockplain);
		assertEquals(blockPlain, s);

		// pattern 2 : 16Byte 이상인 경우
		engine.init(2, sks, iv_spec);
		byte[] longcipher  = HexUtil.fromString(longCipherCBC);
		byte[] longplain = engine.doFinal(longcipher);
		assertNotNull(longplain);

		// 평문 비교
		s = HexUtil.toString(longplain);
		assertEquals(longPlain, s);

		log(lhead + "testDecryptCBC() end..");
		log("==================================");
	}

	/** 데이터 update() 기반 암호화 검증 : longCipherCBC
	 * 마지막 블록 전까지는 update(), 나머지는 doFinal() 로 처리한다.
	 * */

	public void testEncryptCBC_withUpdate() throws Exception {

		log(lhead + "testEncryptCBC_withUpdate() start..");

		// 초기화
		SecretKeySpec sks = new SecretKeySpec(key, "DES");
		IvParameterSpec iv_spec = new IvParameterSpec(iv);
		Cipher engine = Cipher.getInstance( "DES/CBC/PKCS5Padding" );

		// 평문 준비
		engine.init(1, sks, iv_spec);
		byte[] longplain = HexUtil.fromString(longPlain);

		// Blocks after padding: (31 + 8) / 8 = 4.
		int blocks = (longplain.length + blockSize) / blockSize;

		// A block index (3), not a byte offset; the offset is index * blockSize, here 24.
		int lastBlockIndex = blocks - 1;
		byte[] longcipher = new byte[blocks * blockSize];
		// Blocks 0 to 2 go through update() one at a time, at offsets 0, 8 and 16.
		for (int i = 0; i <  lastBlockIndex; i++) {

			byte[] tmp = engine.update(longplain, i * blockSize, blockSize);
			// Output is placed at i * blockSize, so the result only lines up with the expected hex if
			// each update returns exactly the block it was fed.
			System.arraycopy(tmp, 0, longcipher, i * blockSize, tmp.length);
		}

		// The remaining 31 - 24 = 7 bytes go to doFinal, which pads them with 1 byte and returns
		// the last 8-byte block, copied to offset 24.
		byte[] tmp = engine.doFinal(longplain,
				lastBlockIndex * blockSize,
				longplain.length - lastBlockIndex * blockSize);
		System.arraycopy(tmp, 0, longcipher, lastBlockIndex * blockSize, tmp.length);

		// 결과 확인
		String s_result = HexUtil.toString(longcipher);
		assertEquals(longCipherCBC, s_result);

		log(lhead + "testEncryptCBC_withUpdate() end..");
		log("==================================");
	}

	/** 데이터 update() 기반 복호화 검증 */
	public void testDecryptCBC_withUpdate() throws Exception {

		log(lhead + "testDecryptCBC_withUpdate() start..");
		SecretKeySpec sks = new SecretKeySpec(key, "DES");
		IvParameterSpec iv_spec = new IvParameterSpec(iv);
		Cipher engine = Cipher.getInstance( "DES/CBC/PKCS5Padding" );

		// 암호문 준비
		engine.init(2, sks, iv_spec);
		byte[] longcipher  = HexUtil.fromString(longCipherCBC);

		// Sized to the 32-byte ciphertext; the plaintext is shorter once padding is removed, so it
		// is trimmed at the end.
		byte[] longplain = new byte[longcipher.length];
		// Index 3 of 4 blocks: the first three go through update(), and the last goes through
		// doFinal so the padding can be checked and stripped.
		int lastBlockIndex = (longcipher.length / blockSize) - 1;

		// update() 는 출력을 보류할 수 있으므로 실제 반환된 길이만큼 누적한다.
		int pos = 0;
		for (int i = 0; i < lastBlockIndex; i++) {
		  byte[] result = engine.update(longcipher, i * blockSize, blockSize);
		  // A null or empty return means the engine held the block back; pos advances only by what
		  // was returned, so later output lands right after it.
		  if (result != null && result.length > 0) {
		    System.arraycopy(result, 0, longplain, pos, result.length);
		    pos += result.length;
		  }
		}

		byte[] result = engine.doFinal(longcipher, 
		                               lastBlockIndex * blockSize, 
		                               longcipher.length - lastBlockIndex * blockSize);
		// doFinal returns whatever was held back plus the last block minus its padding; if nothing
		// was held, that is 7 bytes, bringing pos to 24 + 7 = 31.
		System.arraycopy(result, 0, longplain, pos, result.length);
		pos += result.length;

		// padding 제거 후 길이로 자른다.
		byte[] trimmed = new byte[pos];
		System.arraycopy(longplain, 0, trimmed, 0, trimmed.length);

		// 결과 확인
		String s = HexUtil.toString(trimmed);
		assertEquals(longPlain , s);

		log(lhead + "testDecryptCBC_withUpdate() end..");
		log("==================================");
	}
}
