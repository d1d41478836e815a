/*
 * Runs the AES, DES and triple-DES check cases under JUnit through a TestSuite, so a failing case
 * fails its JUnit test through the AssertionError that testAll throws.
 */
package dorlato.test.xcrypto.cipher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import dorlato.test.xcrypto.TestCase;
import dorlato.test.xcrypto.TestSuite;
import org.junit.Test;

/**
 * Runs each check program's case through a TestSuite as its main does; testAll throws when a case
 * fails.
 */
public class CipherChecksTest {

  @Test
  public void aesVectorsHold() {
    suiteOf(new AESTest()).testAll();
  }

  @Test
  public void desVectorsHold() {
    suiteOf(new DESTest()).testAll();
  }

  @Test
  public void tripleDesVectorsHold() {
    suiteOf(new TripleDESTest()).testAll();
  }

  @Test
  public void wrongVectorFailsOnlyItsCaseAndTheSuite() {
    AESTest wrong = new AESTest();
    wrong.ENC128 = "00000000000000000000000000000000";
    TestSuite suite = suiteOf(wrong);
    suite.addTestCase(new DESTest());
    // testAll catches each case's failure and goes on, so DESTest still runs after the altered
    // AESTest fails. The closing error then reports 1 of 2 and names only that case.
    AssertionError failure = assertThrows(AssertionError.class, suite::testAll);
    assertEquals("1 of 2 test cases failed: AESTest", failure.getMessage());
  }

  /**
   * A new suite per call keeps the cases of one JUnit test out of the others.
   */
  private static TestSuite suiteOf(TestCase testCase) {
    TestSuite suite = new TestSuite();
    suite.addTestCase(testCase);
    return suite;
  }
}
