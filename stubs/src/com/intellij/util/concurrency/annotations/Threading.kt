// Stand-in for the host platform's threading annotations: they document the thread and lock a method needs.
package com.intellij.util.concurrency.annotations

annotation class RequiresBackgroundThread(val generateAssertion: Boolean)

annotation class RequiresReadLock
