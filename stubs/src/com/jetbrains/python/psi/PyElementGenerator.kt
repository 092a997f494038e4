// Stand-in for the host's PyElementGenerator and LanguageLevel: builds Python elements by parsing a text of their
// own (a file with no disk file behind it).
package com.jetbrains.python.psi

import com.intellij.openapi.project.Project
import com.intellij.psi.descendants

enum class LanguageLevel {
  PYTHON312;

  companion object {
    @JvmStatic
    fun getDefault(): LanguageLevel = PYTHON312
  }
}

class PyElementGenerator(private val project: Project) {
  fun createStringLiteralFromString(unescaped: String, preferDoubleQuotes: Boolean): PyStringLiteralExpression {
    val q = if (preferDoubleQuotes) "\"" else "'"
    val body = unescaped.replace("\\", "\\\\").replace(q, "\\" + q).replace("\n", "\\n")
    // The language level is passed on but createFromText ignores it, while the host parses the
    // text at that level.
    return createFromText(LanguageLevel.getDefault(), PyStringLiteralExpression::class.java, q + body + q)
  }

  /** The first element of the class in the parsed text (blank text parses to one PsiWhiteSpace). */
  fun <T> createFromText(languageLevel: LanguageLevel, cls: Class<T>, text: String): T =
    cls.cast(PyFile(project, null, text).descendants.first { cls.isInstance(it) })

  companion object {
    @JvmStatic
    fun getInstance(project: Project): PyElementGenerator = project.getService(PyElementGenerator::class.java)
  }
}
