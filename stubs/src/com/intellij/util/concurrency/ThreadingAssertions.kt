// Stand-in for the host platform's ThreadingAssertions: read access is always held in the stand-in host.
package com.intellij.util.concurrency

object ThreadingAssertions {
  /**
   * Checks nothing, whereas the platform reports an error when read access is not held.
   */
  @JvmStatic
  fun softAssertReadAccess() {}
}
