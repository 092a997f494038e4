// Stand-in for the host platform's Navigatable: something the IDE can open or show.
package com.intellij.pom

interface Navigatable {
  fun navigate(requestFocus: Boolean)
  fun canNavigate(): Boolean
}
