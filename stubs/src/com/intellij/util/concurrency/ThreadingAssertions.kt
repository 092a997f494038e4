// Stand-in for the host platform's ThreadingAssertions. Read actions run at once in the stand-in host, so read
// access is always held and there is nothing to report.
package com.intellij.util.concurrency

object ThreadingAssertions {
  @JvmStatic
  fun softAssertReadAccess() {}
}
