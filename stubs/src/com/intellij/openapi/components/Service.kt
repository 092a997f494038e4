// Stand-in for the host platform's @Service: marks a class that ComponentManager.getService creates on first use.
package com.intellij.openapi.components

@Target(AnnotationTarget.CLASS)
annotation class Service(vararg val value: Level) {
  enum class Level { PROJECT }
}
