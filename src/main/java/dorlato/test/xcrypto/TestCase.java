/*
 * Base of the cipher check cases. A TestSuite runs setUp, test and tearDown on each case; a failed
 * assert ends the case with an AssertionError naming what was expected and what came.
 */
package dorlato.test.xcrypto;

public abstract class TestCase {

  final String name;

  public TestCase(String name) {
    this.name = name;
  }

  public void setUp() {
  }

  public void tearDown() {
  }

  public abstract void test() throws Exception;

  public void log(String message) {
    System.out.println(message);
  }

  public void assertNotNull(Object actual) {
    if (actual == null) {
      throw new AssertionError("expected: not null but was: null");
    }
  }

  public void assertEquals(int expected, int actual) {
    if (expected != actual) {
      fail(String.valueOf(expected), String.valueOf(actual));
    }
  }

  public void assertEquals(String expected, String actual) {
    if (expected == null ? actual != null : !expected.equals(actual)) {
      fail(expected, actual);
    }
  }

  private static void fail(String expected, String actual) {
    throw new AssertionError("expected: <" + expected + "> but was: <" + actual + ">");
  }
}
