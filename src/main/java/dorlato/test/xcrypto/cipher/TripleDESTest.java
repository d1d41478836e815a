/*
 * Runs known-answer checks on the "DES-EDE" engine from dorlato.xcrypto.Cipher with a 24-byte key:
 * a single raw block in both directions, CBC with PKCS5 padding on inputs of 4, 8 and 31 bytes,
 * and the 31-byte case split into per-block update() calls plus doFinal(). Each test method
 * creates and initialises its own engine from the key and IV fields, so no engine state passes
 * between methods, and test() calls them in a fixed order. The block size is read once in setUp
 * into blockSize for the lengths and offsets. Results are turned into hex with HexUtil and
 * compared as exact strings against stored vectors.
 */
package dorlato.test.xcrypto.cipher;

import dorlato.test.xcrypto.TestCase;
import dorlato.test.xcrypto.TestSuite;
import dorlato.util.HexUtil;
import dorlato.xcrypto.Cipher;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES EDE 암호 모듈 검증 유닛 테스트.
 *
 */
public class TripleDESTest extends TestCase {

	/**
	 * Prefix on every log line from this class, separating its output from the single-DES run.
	 */
	public static String lhead = "[Cipher:DES-EDE]";
	
	static String shortPlain = "abcd";
	static String blockPlain = "abcd1234";
	/**
	 * 62 hex digits, so 31 bytes; one short of four blocks, so CBC adds a single padding byte.
	 */
	static String longPlain = "BBE7B8B7C0C720C0E5B9CCBFA92C20B3CAB4C220BFD62E2E202878616F6C29";
	
	static String blockCipher = "8B2C79C5DE3DB5EC"; // 단일 블록
	static String shortCipherCBC = "DCE065A266EFE411"; // CBC
	/**
	 * PKCS5 lengths: 4 plaintext bytes pad to one block (8), a full 8-byte plaintext gains a
	 * padding block (16), and 31 bytes pad to 32.
	 */
	static String blockCipherCBC = "6F65E3F3A52970403E320636BBF641FB"; // CBC
	static String longCipherCBC = "33A1263DC3B598A9F4F8B9C13B21C09A2EA9CFA0E9AED11BE35D13CE02C51F71"; // CBC/PKCS5Padding
	
	/**
	 * 24 ASCII characters give 24 bytes through getBytes(), the three-key size for DES-EDE; the IV
	 * is 8 bytes to match the 8-byte block.
	 */
	byte[] key = "abcd1234efgh5678pqrs4321".getBytes(); // 암호 키 24byte
	byte[] iv = "1a2b3c5e".getBytes(); // IV 8byte

	/**
	 * Set only in setUp; if setUp is skipped, it stays 0 and every length assert fails.
	 */
	int blockSize;

	public TripleDESTest() {
		super("TripleDESTest");
	}

	public void setUp() {
		super.setUp();
		// Created only to read the block size; the tests build their own engines.
		Cipher engine = Cipher.getInstance("DES-EDE");
		blockSize = engine.getBlockSize();
	}

	public void tearDown() {
		super.tearDown();
	}

	/** Main 함수. */
	public static void main(String[] args) throws Exception {

		TestSuite suite = new TestSuite();
		// Lets the class run by itself inside a one-case suite.
		suite.addTestCase(new TripleDESTest());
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

		log(lhead + "testEncryptOneBlock() start..");

		// 초기화 (모드 1 : 암호화)
		SecretKeySpec sks = new SecretKeySpec(key, "DES-EDE");
		Cipher engine = Cipher.getInstance( "DES-EDE" );
		// Plain "DES-EDE" has no mode or padding, so one 8-byte input must give exactly one block
		// back.
		engine.init(1, sks);

		// 평문 암호화
		byte[] plain = blockPlain.getBytes();
		byte[] cipher = engine.doFinal(plain);
		assertNotNull(cipher);
		assertEquals(blockSize , cipher.length);

		// hex 문자열 비교
		String strcipher = HexUtil.toString(cipher);
		// Exact string match, so the case of the hex digits in blockCipher must equal what
		// HexUtil.toString produces.
		assertEquals(blockCipher, strcipher);

		// 결과 출력
		log(lhead + "testEncryptOneBlock() end..");
		log("==================================");
	}

	/** 복호화 검증 : 8 Byte 한 블록을 복호화한다. */
	public void testDecryptOneBlock() throws Exception {

		log(lhead + "testDecryptOneBlock() start..");

		// 초기화 (모드 2 : 복호화)
		SecretKeySpec sks = new SecretKeySpec(key, "DES-EDE");
		Cipher engine = Cipher.getInstance( "DES-EDE" );
		engine.init(2, sks);

		// hex 문자열로부터 cipher byte[] 로
		byte[] cipher = HexUtil.fromString(blockCipher);

		// cipher 를 복호화
		byte[] decrypt = engine.doFinal(cipher);
		assertNotNull(decrypt);
		// Without padding nothing is removed, so the decrypted block is the full 8 bytes.
		assertEquals(blockSize , decrypt.length);

		// 출력
		String s = new String(decrypt);
		// The platform charset is used to turn the bytes back into text, which works for this
		// ASCII plaintext.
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
		SecretKeySpec sks = new SecretKeySpec(key, "DES-EDE");
		IvParameterSpec iv_spec = new IvParameterSpec(iv);
		Cipher engine = Cipher.getInstance( "DES-EDE/CBC/PKCS5Padding" );

		// pattern 0 : 8 byte 미만인 경우
		engine.init(1, sks, iv_spec);
		byte[] shortplain = shortPlain.getBytes();
		byte[] shortcipher = engine.doFinal(shortplain);
		assertNotNull(shortcipher);
		// 4 data bytes plus 4 padding bytes: one 8-byte block.
		assertEquals(blockSize , shortcipher.length);

		// 결과 확인
		String s = HexUtil.toString(shortcipher);
		assertEquals(shortCipherCBC, s);

		// pattern 1 : 8 byte 블록의 경우
		engine.init(1, sks, iv_spec);
		byte[] blockplain = blockPlain.getBytes();
		byte[] blockcipher = engine.doFinal(blockplain);
		assertNotNull(blockcipher);
		// An input that already fills a block still gets a whole padding block, so 8 becomes 16.
		assertEquals(blockSize*2 , blockcipher.length);

		// 결과 확인
		s = HexUtil.toString(blockcipher);
		assertEquals(blockCipherCBC, s);

		// pattern 2 : 8 byte 보다 큰 경우
		engine.init(1, sks, iv_spec);
		byte[] longplain = HexUtil.fromString(longPlain);
		byte[] longcipher = engine.doFinal(longplain);
		// Integer division rounds down, so (31 + 8) / 8 * 8 = 4 * 8 = 32; for an 8-byte input the
		// same formula gives 16.
		int len = ((longplain.length + blockSize) / blockSize ) * blockSize;
		assertNotNull(longcipher);
		assertEquals(len,longcipher.length);

		// 결과 확인
		s = HexUtil.toString(longcipher);
		assertEquals(longCipherCBC, s);

		log(lhead + "testEncryptCBC() end..");
		log("==================================");
	}

	/** 복호화 CBC 검증 */
	public void testDecryptCBC() throws Exception {

		log(lhead + "testDecryptCBC() start..");
		SecretKeySpec sks = new SecretKeySpec(key, "DES-EDE");
		IvParameterSpec iv_spec = new IvParameterSpec(iv);
		Cipher engine = Cipher.getInstance( "DES-EDE/CBC/PKCS5Padding" );

		// pattern 0 : 8Byte 미만인 경우
		engine.init(2, sks, iv_spec);
		byte[] shortcipher  = HexUtil.fromString(shortCipherCBC);
		// Padding is stripped by doFinal, so only the 4 original bytes remain.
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

	/** 데이터 update() 기반 암호화 검증
	 * 마지막 블록 전까지는 update(), 나머지는 doFinal() 로 처리한다.
	 * */

	public void testEncryptCBC_withUpdate() throws Exception {

		log(lhead + "testEncryptCBC_withUpdate() start..");

		// 초기화
		SecretKeySpec sks = new SecretKeySpec(key, "DES-EDE");
		IvParameterSpec iv_spec = new IvParameterSpec(iv);
		Cipher engine = Cipher.getInstance( "DES-EDE/CBC/PKCS5Padding" );

		// 평문 준비
		engine.init(1, sks, iv_spec);
		byte[] longplain = HexUtil.fromString(longPlain);

		// 4 blocks once padding is counted: (31 + 8) / 8.
		int blocks = (longplain.length + blockSize) / blockSize;

		// A block index (3), turned into a byte offset by multiplying by blockSize: 24.
		int lastBlockIndex = blocks - 1;
		byte[] longcipher = new byte[blocks * blockSize];
		// Three update() calls, each given one block at offsets 0, 8 and 16.
		for (int i = 0; i <  lastBlockIndex; i++) {

			byte[] tmp = engine.update(longplain, i * blockSize, blockSize);
			// Written at i * blockSize, which matches the expected ciphertext only if each update
			// returns the whole block it was given.
			System.arraycopy(tmp, 0, longcipher, i * blockSize, tmp.length);
		}

		// The last 7 bytes (31 - 24) go to doFinal, which pads them to one 8-byte block written at
		// offset 24.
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
		SecretKeySpec sks = new SecretKeySpec(key, "DES-EDE");
		IvParameterSpec iv_spec = new IvParameterSpec(iv);
		Cipher engine = Cipher.getInstance( "DES-EDE/CBC/PKCS5Padding" );

		// 암호문 준비
		engine.init(2, sks, iv_spec);
		byte[] longcipher  = HexUtil.fromString(longCipherCBC);

		// Same size as the 32-byte ciphertext; padding removal makes the plaintext shorter, so the
		// buffer is cut to pos bytes later.
		byte[] longplain = new byte[longcipher.length];
		// Block 3 of 4 is left for doFinal so the engine can check and remove padding there.
		int lastBlockIndex = (longcipher.length / blockSize) - 1;

		// update() 는 출력을 보류할 수 있으므로 실제 반환된 길이만큼 누적한다.
		int pos = 0;
		for (int i = 0; i < lastBlockIndex; i++) {
		  byte[] result = engine.update(longcipher, i * blockSize, blockSize);
		  // The engine may return null or nothing for a block it holds back; pos moves only by the
		  // bytes actually returned.
		  if (result != null && result.length > 0) {
		    System.arraycopy(result, 0, longplain, pos, result.length);
		    pos += result.length;
		  }
		}

		byte[] result = engine.doFinal(longcipher, 
		                               lastBlockIndex * blockSize, 
		                               longcipher.length - lastBlockIndex * blockSize);
		// doFinal returns any held-back bytes plus the unpadded last block; with nothing held,
		// that is 7 bytes and pos ends at 31.
		System.arraycopy(result, 0, longplain, pos, result.length);
		pos += result.length;

		// padding 제거 후 길이로 자른다.
		byte[] trimmed = new byte[pos];
		// Keeps the first pos bytes and drops the unused tail of the buffer.
		System.arraycopy(longplain, 0, trimmed, 0, trimmed.length);
		// 결과 확인
		String s = HexUtil.toString(trimmed);
		assertEquals(longPlain , s);

		log(lhead + "testDecryptCBC_withUpdate() end..");
		log("==================================");
	}
}
