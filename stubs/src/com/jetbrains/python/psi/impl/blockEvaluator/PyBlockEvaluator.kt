// Stand-in for the host's PyBlockEvaluator: runs a file's module-level assignments, `+=` and from-imports (into a
// namespace of its own per imported file, each file once, so import cycles end) and keeps the values, and for the
// tracked names the expressions that declare their entries.
package com.jetbrains.python.psi.impl.blockEvaluator

import com.intellij.psi.PsiFile
import com.jetbrains.python.psi.*
import com.jetbrains.python.psi.impl.PyEvaluator

class PyBlockEvaluator private constructor(private val tracked: MutableSet<String>, val visitedFiles: MutableSet<PsiFile>) {
  private val values = mutableMapOf<String, Any?>()
  private val declarations = mutableMapOf<String, List<PyExpression>>()

  constructor() : this(mutableSetOf(), linkedSetOf())

  fun trackDeclarations(name: String) {
    tracked += name
  }

  fun evaluate(file: PyFile) {
    if (!visitedFiles.add(file)) return
    for (statement in file.statements) when (statement) {
      is PyAssignmentStatement -> for (target in statement.targets) assign(target.name, statement.assignedValue, false)
      is PyAugAssignmentStatement -> (statement.target as? PyReferenceExpression)?.takeIf { it.qualifier == null }?.let {
        // Any augmented operator other than += sets the value to null where Python would compute
        // it; for example, x = 5 then x -= 1 leaves null here, not 4.
        if (statement.operator == "+=") assign(it.name, statement.value, true) else values[it.name] = null
      }
      is PyFromImportStatement -> {
        val module = statement.importSource?.reference?.resolve() as? PyFile ?: continue
        val imported = PyBlockEvaluator(tracked, visitedFiles).also { it.evaluate(module) }
        // A star import copies every evaluated name that does not start with an underscore, even
        // when the module defines __all__, which Python would follow instead.
        val names = if (statement.isStarImport) imported.values.keys.filter { !it.startsWith("_") }.associateWith { it }
        else statement.importElements.associate { it.importReferenceExpression.name to it.visibleName }
        for ((name, asName) in names) {
          if (name in imported.values) values[asName] = imported.values[name]
          imported.declarations[name]?.let { declarations[asName] = it }
        }
      }
    }
  }

  private fun assign(name: String, value: PyExpression?, add: Boolean) {
    val v = PyEvaluator(values).evaluate(value)
    values[name] = if (add) PyEvaluator.plus(values[name], v) else v
    if (name in tracked) declarations[name] = (if (add) declarations[name].orEmpty() else emptyList()) + declared(value)
  }

  /** The entries that a value declares: a sequence's elements, both sides of `+`, a tracked name's own entries. */
  private fun declared(e: PyExpression?): List<PyExpression> = when {
    e == null -> emptyList()
    e is PySequenceExpression -> e.elements.toList()
    e is PyParenthesizedExpression -> declared(e.containedExpression)
    e is PyBinaryExpression && e.operator == "+" -> declared(e.left) + declared(e.right)
    e is PyReferenceExpression && e.qualifier == null && e.name in declarations -> declarations.getValue(e.name)
    else -> listOf(e)
  }

  fun getValueAsString(name: String): String? = values[name] as? String
  fun getValueAsStringList(name: String): List<String?> = (values[name] as? List<*>)?.map { it as? String }.orEmpty()
  @Suppress("UNCHECKED_CAST")
  fun <T> getValueAsList(name: String): List<T>? = values[name] as? List<T>
  fun getDeclarations(name: String): List<PyExpression> = declarations[name].orEmpty()
}
