/*
 * Runs a list of TestCases in order: setUp, test, then tearDown for each. Prints each case's name
 * with OK or FAILED and the reason, then a closing count, and throws when any case failed so that
 * a main calling testAll ends with a non-zero exit status.
 */
package dorlato.test.xcrypto;

import java.util.ArrayList;
import java.util.List;

public class TestSuite {

  private final List<TestCase> testCases = new ArrayList<>();

  public void addTestCase(TestCase testCase) {
    testCases.add(testCase);
  }

  /**
   * @throws AssertionError naming the failed cases, if any case failed
   */
  public void testAll() {
    List<String> failed = new ArrayList<>();
    for (TestCase testCase : testCases) {
      try {
        testCase.setUp();
        try {
          testCase.test();
        } finally {
          testCase.tearDown();
        }
        System.out.println(testCase.name + ": OK");
      } catch (Exception | AssertionError e) {
        failed.add(testCase.name);
        System.out.println(testCase.name + ": FAILED " + e);
      }
    }
    System.out.println("TestSuite: " + (testCases.size() - failed.size()) + " passed, "
        + failed.size() + " failed");
    if (!failed.isEmpty()) {
      throw new AssertionError(failed.size() + " of " + testCases.size()
          + " test cases failed: " + String.join(", ", failed));
    }
  }
}
