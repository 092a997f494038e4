// Stand-in for the host's QualifiedNameFinder: a file's module name (its path below a content root of the project's
// modules, dotted), and a file's top-level name or function as module.name.
package com.jetbrains.python.psi.resolve

import com.intellij.openapi.module.ModuleManager
import com.jetbrains.python.psi.PyElement
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.PyTargetExpression

object QualifiedNameFinder {
  @JvmStatic
  fun getQualifiedName(element: PyElement): String? {
    val path = element.containingFile.virtualFile?.toNioPath() ?: return null
    // Only module content roots count, so SDK and library files give null, unlike PyCharm, which
    // also names them.
    val root = ModuleManager.getInstance(element.project).modules.flatMap { it.contentRoots }.map { it.toNioPath() }
      .firstOrNull { path.startsWith(it) } ?: return null
    val module = root.relativize(path).joinToString(".").removeSuffix(".py").removeSuffix(".__init__")
    return when (element) {
      is PyFile -> module
      is PyTargetExpression -> "$module.${element.name}"
      is PyFunction -> element.name?.let { "$module.$it" }
      else -> null
    }
  }
}
