// Stand-in for the host's URL Authority: only the exact-authority type that the callers name; it holds nothing.
package com.intellij.microservices.url

sealed interface Authority {
  class Exact : Authority
}
