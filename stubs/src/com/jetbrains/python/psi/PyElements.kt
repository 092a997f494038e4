// Stand-in for the host's Python PSI element types, as PyParser builds them. Each element's facts come from its
// children and its own text.
package com.jetbrains.python.psi

import com.intellij.openapi.module.ModuleManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementBase
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiReference
import com.intellij.psi.descendants

interface PyElement : PsiElement

/** An expression; this class itself stands for one that the parser does not take apart. */
open class PyExpression : PsiElementBase(), PyElement

open class PySequenceExpression : PyExpression() {
  val elements: Array<PyExpression> get() = kids.filterIsInstance<PyExpression>().toTypedArray()
}

class PyListLiteralExpression : PySequenceExpression() {
  /** Adds the element after the last entry (after its trailing comma if it has one) and returns the added entry. */
  fun add(element: PsiElement): PsiElement {
    val last = kids.lastOrNull()
    val after = last?.end ?: (start + 1)
    val comma = if (last == null) null else lex(file.text.substring(after, end - 1)).firstOrNull()?.takeIf { it.text == "," }
    val at = if (comma != null) after + comma.end else after
    file.replaceText(at, at, if (last == null) element.text else if (comma != null) element.text + "," else "," + element.text)
    val offset = if (last != null && comma == null) at + 1 else at
    return file.descendants.first { it.textRange.startOffset == offset && element.javaClass.isInstance(it) }
  }
}

class PyDictLiteralExpression : PyExpression() {
  val elements: Array<PyKeyValueExpression> get() = kids.filterIsInstance<PyKeyValueExpression>().toTypedArray()
}

class PyKeyValueExpression : PyExpression() {
  val key: PyExpression get() = kids[0] as PyExpression
  val value: PyExpression get() = kids[1] as PyExpression
}

class PyStringLiteralExpression : PyExpression() {
  /** The value of the adjacent literals joined: prefixes and quotes dropped, escapes read unless raw. */
  val stringValue: String get() = lex(text).filter { it.type == 's' }.joinToString("") { unquote(it.text) }

  private fun unquote(token: String): String {
    val p = token.indexOfFirst { it == '\'' || it == '"' }
    val q = if (token.startsWith(token[p].toString().repeat(3), p)) 3 else 1
    val body = token.substring(p + q, (token.length - q).coerceAtLeast(p + q))
    if ('r' in token.substring(0, p).lowercase()) return body
    val escapes = mapOf("n" to "\n", "t" to "\t", "r" to "\r", "\n" to "", "\\" to "\\", "'" to "'", "\"" to "\"")
    return Regex("""\\(\n|.)""").replace(body) { escapes[it.groupValues[1]] ?: it.value }
  }
}

class PyNumericLiteralExpression : PyExpression()
class PyBoolLiteralExpression : PyExpression()

class PyReferenceExpression : PyExpression() {
  val qualifier: PyExpression? get() = kids.firstOrNull() as PyExpression?
  val name: String get() = text.substringAfterLast('.').trim()

  /** An import source resolves to its module; a plain name to the top-level name or function of its file. */
  override val reference: PsiReference
    get() = PsiReference {
      (parentNode as? PyFromImportStatement)?.takeIf { it.importSource === this }?.resolveImportSource()
      ?: (file as? PyFile)?.takeIf { qualifier == null }?.let { it.findTopLevelAttribute(name) ?: it.findTopLevelFunction(name) }
      ?: (file as? PyFile)?.takeIf { qualifier == null }?.fromImports?.firstNotNullOfOrNull { from -> // a name imported from a module
        from.importElements.find { it.visibleName == name }?.let { from.resolveImportSource()?.findTopLevelAttribute(it.importReferenceExpression.name) }
      }
    }
}

class PyTargetExpression : PyExpression() {
  val name: String get() = text

  fun findAssignedValue(): PyExpression? = (parentNode as? PyAssignmentStatement)?.assignedValue
}

class PyCallExpression : PyExpression() {
  val callee: PyExpression get() = kids[0] as PyExpression
  val arguments: List<PyExpression> get() = kids.drop(1).map { it as PyExpression }
}

class PyKeywordArgument : PyExpression() {
  val keyword: String get() = text.substringBefore('=').trim()
  val valueExpression: PyExpression get() = kids[0] as PyExpression
}

class PyBinaryExpression : PyExpression() {
  val left: PyExpression get() = kids[0] as PyExpression
  val right: PyExpression get() = kids[1] as PyExpression
  /**
   * Gives the operator's text, such as "+", where the host's getOperator returns an element type.
   */
  val operator: String get() = operatorBetween(left, right)
}

/** The operator token between two operands. */
private fun PsiElementBase.operatorBetween(a: PsiElementBase, b: PsiElementBase): String = lex(file.text.substring(a.end, b.start)).first().text

class PyParenthesizedExpression : PyExpression() {
  val containedExpression: PyExpression get() = kids[0] as PyExpression
}

open class PyStatement : PsiElementBase(), PyElement

/** `a = b = value`, or `a: annotation [= value]`. */
class PyAssignmentStatement : PyStatement() {
  val targets: List<PyTargetExpression> get() = kids.filterIsInstance<PyTargetExpression>()
  val assignedValue: PyExpression? get() = kids.last().takeIf { it !is PyTargetExpression } as PyExpression?
}

class PyAugAssignmentStatement : PyStatement() {
  val target: PyExpression get() = kids[0] as PyExpression
  val value: PyExpression get() = kids[1] as PyExpression
  val operator: String get() = operatorBetween(target, value)
}

class PyExpressionStatement : PyStatement() {
  val expression: PyExpression get() = kids[0] as PyExpression
}

class PyImportElement : PsiElementBase(), PyElement {
  val importReferenceExpression: PyReferenceExpression get() = kids[0] as PyReferenceExpression
  val visibleName: String get() = (kids.getOrNull(1) as PyTargetExpression?)?.name ?: importReferenceExpression.text.substringBefore('.')
}

class PyFromImportStatement : PyStatement() {
  val importSource: PyReferenceExpression? get() = kids.firstOrNull() as? PyReferenceExpression
  val importElements: List<PyImportElement> get() = kids.filterIsInstance<PyImportElement>()
  val isStarImport: Boolean get() = importElements.isEmpty()
  val relativeLevel: Int get() = text.substringAfter("from").substringBefore("import").count { it == '.' } - (importSource?.text?.count { it == '.' } ?: 0)

  /** The module the source names: relative to this file's directory, else absolute from the modules' content roots. */
  fun resolveImportSource(): PyFile? {
    val path = importSource?.text?.filterNot { it.isWhitespace() }?.replace('.', '/') ?: return null
    val level = relativeLevel
    val dirs = if (level > 0) listOfNotNull(generateSequence(file.virtualFile?.parent) { it.parent }.elementAtOrNull(level - 1))
    else ModuleManager.getInstance(project).modules.flatMap { it.contentRoots }
    val found = dirs.firstNotNullOfOrNull { it.findFileByRelativePath("$path.py") ?: it.findFileByRelativePath("$path/__init__.py") }
    return found?.let { PsiManager.getInstance(project).findFile(it) as? PyFile }
  }
}

/** A top-level `def` with its decorators (the decorator expressions are its children); the body is not parsed. */
class PyFunction : PsiElementBase(), PyElement {
  private val nameMatch get() = Regex("""def\s+(\w+)""").find(file.text.substring(0, end), kids.lastOrNull()?.end ?: start)
  val name: String? get() = nameMatch?.groupValues?.get(1)
  val decorators: List<PyExpression> get() = kids.map { it as PyExpression }
  override val textOffset: Int get() = nameMatch?.groups?.get(1)?.range?.first ?: start
}
