// Stand-in for the host's PyEvaluator: the value of a Python expression, where the stand-in can know it. Strings,
// numbers and booleans give themselves, lists and tuples a List, dicts a Map, names their value in the namespace,
// `+` joins strings, lists or numbers; anything else (None included) gives null.
package com.jetbrains.python.psi.impl

import com.jetbrains.python.psi.*

class PyEvaluator(private val namespace: Map<String, Any?> = emptyMap()) {
  fun evaluate(e: PyExpression?): Any? = when (e) {
    is PyStringLiteralExpression -> e.stringValue
    is PyNumericLiteralExpression -> e.text.replace("_", "").let { it.toIntOrNull() ?: it.toLongOrNull() ?: it.toDoubleOrNull() }
    is PyBoolLiteralExpression -> e.text == "True"
    is PyReferenceExpression -> if (e.qualifier == null) namespace[e.name] else null
    is PySequenceExpression -> e.elements.map { evaluate(it) }
    is PyDictLiteralExpression -> e.elements.associate { evaluate(it.key) to evaluate(it.value) }
    is PyParenthesizedExpression -> evaluate(e.containedExpression)
    is PyBinaryExpression -> if (e.operator == "+") plus(evaluate(e.left), evaluate(e.right)) else null
    else -> null
  }

  companion object {
    @JvmStatic
    fun <T> evaluate(expression: PyExpression?, cls: Class<T>): T? = PyEvaluator().evaluate(expression)?.takeIf { cls.isInstance(it) }?.let { cls.cast(it) }

    fun plus(a: Any?, b: Any?): Any? = when {
      a is String && b is String -> a + b
      a is List<*> && b is List<*> -> a + b
      a is Number && b is Number -> if (a is Double || b is Double) a.toDouble() + b.toDouble()
      else (a.toLong() + b.toLong()).let { if (it.toInt().toLong() == it) it.toInt() else it }
      else -> null
    }
  }
}
