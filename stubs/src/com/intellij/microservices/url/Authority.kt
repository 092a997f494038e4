// Stand-in for the host's URL Authority: here only an exact host[:port].
package com.intellij.microservices.url

sealed interface Authority {
  class Exact : Authority
}
