// Stand-in for the host's Python lexer and parser, for the subset that the callers read: module-level assignments
// (also `+=`), imports, `def` with decorators and expression statements; other blocks are skipped by indentation.
// Expressions: strings, numbers, True/False/None, names, attributes, calls with keyword arguments, lists, tuples,
// dicts, binary operators; anything else becomes one plain PyExpression.
package com.jetbrains.python.psi

import com.intellij.psi.PsiElementBase

/** A token: type 'n' name, '1' number, 's' string, 'o' operator, ';' end of a logical line, 'e' end of text. */
internal class Tok(val type: Char, val text: String, val start: Int, val end: Int, val indent: Int)

private val NUMBER = Regex("""0[xXoObB][\da-fA-F_]+|(\d[\d_]*)?\.?\d[\d_]*([eE][+-]?\d+)?[jJ]?""")
private val AUG = setOf("**=", "//=", ">>=", "<<=", "+=", "-=", "*=", "/=", "%=", "&=", "|=", "^=", "@=")
private val OPS = AUG + listOf("...", "**", "//", "==", "!=", "<=", ">=", "->", ":=", "<<", ">>")
private val BLOCKS = setOf("class", "if", "elif", "else", "for", "while", "try", "except", "finally", "with", "async")
private val ENDS = setOf(",", ")", "]", "}", ":", "=")
/**
 * Only these operators are split into PyBinaryExpression: | binds loosest, then + and -, then * /
 * // % @. Comparisons, and, or, not, &, ^, shifts and ** fail the isEnd check in expr, so the
 * whole expression falls back to one plain PyExpression. The host's parser builds binary nodes for
 * all of them.
 */
private val LEVELS = listOf(setOf("|"), setOf("+", "-"), setOf("*", "/", "//", "%", "@"))

/** The tokens of a text; the first token of each logical line carries its indentation, the others -1. */
internal fun lex(s: String): List<Tok> {
  val out = mutableListOf<Tok>()
  var i = 0
  var depth = 0
  var indent = 0
  var fresh = true
  var lineStart = true
  fun add(type: Char, end: Int) {
    out += Tok(type, s.substring(i, end), i, end, if (fresh) indent else -1)
    fresh = false
    i = end
  }
  while (i < s.length) {
    if (lineStart) {
      indent = 0
      while (i < s.length && (s[i] == ' ' || s[i] == '\t')) { indent++; i++ }
      lineStart = false
      continue
    }
    val c = s[i]
    var j = i
    while (j < s.length && j - i < 2 && s[j] in "rRbBuUfF") j++
    when {
      c == '\n' -> {
        if (depth == 0 && !fresh) out += Tok(';', "", out.last().end, out.last().end, -1).also { fresh = true }
        lineStart = fresh
        i++
      }
      c == '\\' && s.startsWith("\n", i + 1) -> i += 2
      c == '#' -> while (i < s.length && s[i] != '\n') i++
      c.isWhitespace() -> i++
      j < s.length && (s[j] == '\'' || s[j] == '"') && (j == i || c.isLetter()) -> {
        // An f-string is lexed as one plain string token, so its {...} parts stay in the text and
        // in stringValue, whereas the host parses the expressions embedded in it.
        val q = s[j]
        val triple = s.startsWith("$q$q$q", j)
        var k = j + if (triple) 3 else 1
        while (k < s.length) {
          if (s[k] == '\\') k += 2
          else if (triple && s.startsWith("$q$q$q", k)) { k += 3; break }
          else if (!triple && s[k] == q) { k++; break }
          else if (!triple && s[k] == '\n') break
          else k++
        }
        add('s', k.coerceAtMost(s.length))
      }
      c.isDigit() || c == '.' && s.getOrNull(i + 1)?.isDigit() == true -> add('1', NUMBER.matchAt(s, i)!!.range.last + 1)
      c.isLetter() || c == '_' -> {
        j = i
        while (j < s.length && (s[j].isLetterOrDigit() || s[j] == '_')) j++
        add('n', j)
      }
      else -> {
        val op = OPS.firstOrNull { s.startsWith(it, i) } ?: c.toString()
        if (op in "([{") depth++ else if (op in ")]}") depth = (depth - 1).coerceAtLeast(0)
        add('o', i + op.length)
      }
    }
  }
  if (!fresh) out += Tok(';', "", out.last().end, out.last().end, -1)
  return out + Tok('e', "", s.length, s.length, 0)
}

internal class PyParser(private val file: PyFile, text: String) {
  private class ParseError : RuntimeException()

  private val toks = lex(text)
  private var pos = 0
  private var prevEnd = 0
  private val tok get() = toks[pos]

  private fun next(): Tok = toks[pos].also { prevEnd = it.end; if (pos < toks.size - 1) pos++ }
  private fun at(text: String) = tok.type != 's' && tok.text == text
  private fun expect(text: String) = if (at(text)) next() else throw ParseError()
  private fun name() = if (tok.type == 'n') next() else throw ParseError()
  private fun endLine() = if (tok.type == ';') next() else throw ParseError()
  private fun isEnd() = tok.type == ';' || tok.type == 'e' || tok.type == 'o' && (tok.text in ENDS || tok.text in AUG)

  private fun skipBlock() {
    do {
      while (tok.type != ';' && tok.type != 'e') next()
      if (tok.type == ';') next()
    } while (tok.indent > 0)
  }

  private fun <T : PsiElementBase> node(n: T, start: Int, vararg kids: PsiElementBase?, end: Int = prevEnd): T {
    n.file = file
    n.start = start
    n.end = end
    for (kid in kids.filterNotNull()) {
      n.kids += kid
      kid.parentNode = n
    }
    return n
  }

  fun parseFile(): List<PsiElementBase> {
    val out = mutableListOf<PsiElementBase>()
    val decorators = mutableListOf<PyExpression>()
    var decoratorStart = 0
    while (tok.type != 'e') {
      val first = pos
      val t = tok
      try {
        when {
          t.indent > 0 -> skipBlock()
          at("@") -> {
            if (decorators.isEmpty()) decoratorStart = t.start
            next()
            decorators += expr()
            endLine()
            continue
          }
          at("def") || at("async") && toks[pos + 1].text == "def" -> {
            skipBlock()
            out += node(PyFunction(), if (decorators.isEmpty()) t.start else decoratorStart, *decorators.toTypedArray())
          }
          t.type == 'n' && t.text in BLOCKS -> skipBlock()
          at("from") -> out += fromImport()
          // A plain import becomes a bare PyStatement that holds its import elements, where the
          // host builds a PyImportStatement.
          at("import") -> out += node(PyStatement(), next().start, *importElements()).also { endLine() }
          else -> out += simpleStatement()
        }
      }
      catch (e: ParseError) {
        // A statement that fails to parse is dropped from the tree, together with the indented
        // lines that follow it, whereas the host keeps an error element in their place.
        pos = first
        skipBlock()
      }
      decorators.clear()
    }
    return out
  }

  private fun simpleStatement(): PsiElementBase {
    val start = tok.start
    val first = exprList()
    val statement = when {
      at("=") -> {
        val parts = mutableListOf(first)
        while (at("=")) parts += next().let { exprList() }
        node(PyAssignmentStatement(), start, *parts.dropLast(1).map(::target).toTypedArray(), parts.last())
      }
      tok.type == 'o' && tok.text in AUG -> node(PyAugAssignmentStatement(), start, first, next().let { exprList() })
      at(":") && first is PyReferenceExpression && first.qualifier == null -> {
        next()
        expr()
        // An annotation with no value still gives a PyAssignmentStatement, whose assignedValue is
        // then null; the host builds a PyTypeDeclarationStatement for such a line.
        node(PyAssignmentStatement(), start, target(first), if (at("=")) next().let { exprList() } else null)
      }
      else -> node(PyExpressionStatement(), start, first)
    }
    endLine()
    return statement
  }

  /**
   * Only a bare name becomes a PyTargetExpression. A left side such as a.b or x[0] stays an
   * ordinary expression, so it is missing from targets and from the file's top-level attributes.
   * The host makes a.b a qualified PyTargetExpression.
   */
  private fun target(e: PyExpression): PyExpression =
    if (e is PyReferenceExpression && e.qualifier == null) node(PyTargetExpression(), e.start, end = e.end) else e

  private fun fromImport(): PyFromImportStatement {
    val start = next().start
    while (at(".") || at("...")) next()
    val source = if (tok.type == 'n' && !at("import")) dotted() else null
    expect("import")
    val elements = if (at("*")) next().let { emptyArray() } else importElements()
    return node(PyFromImportStatement(), start, source, *elements).also { endLine() }
  }

  private fun dotted(): PyReferenceExpression {
    val start = name().start
    var ref = node(PyReferenceExpression(), start)
    while (at(".")) ref = node(PyReferenceExpression(), start, ref.also { next(); name() })
    return ref
  }

  private fun importElements(): Array<PsiElementBase> {
    val paren = at("(")
    if (paren) next()
    val out = mutableListOf<PsiElementBase>()
    while (!(paren && at(")"))) {
      val start = tok.start
      val ref = dotted()
      out += node(PyImportElement(), start, ref, if (at("as")) next().let { node(PyTargetExpression(), name().start) } else null)
      if (!at(",")) break
      next()
    }
    if (paren) expect(")")
    return out.toTypedArray()
  }

  /** A comma-separated list without brackets is a tuple. */
  private fun exprList(): PyExpression {
    val start = tok.start
    val first = expr()
    if (!at(",")) return first
    val items = mutableListOf(first)
    while (at(",") && next().let { !isEnd() }) items += expr()
    // A tuple becomes a plain PySequenceExpression, where the host uses PyTupleExpression.
    return node(PySequenceExpression(), start, *items.toTypedArray())
  }

  private fun expr(): PyExpression {
    val first = pos
    val start = tok.start
    try {
      val e = binary(0)
      if (isEnd()) return e
    }
    catch (e: ParseError) {
    }
    pos = first
    var depth = 0
    while (tok.type != 'e' && tok.type != ';' && !(depth == 0 && isEnd())) {
      if (tok.type == 'o' && tok.text in "([{") depth++ else if (tok.type == 'o' && tok.text in ")]}") depth--
      next()
    }
    if (pos == first) throw ParseError()
    return node(PyExpression(), start)
  }

  private fun binary(level: Int): PyExpression {
    if (level == LEVELS.size) return primary()
    val start = tok.start
    var left = binary(level + 1)
    while (tok.type == 'o' && tok.text in LEVELS[level]) left = node(PyBinaryExpression(), start, left, next().let { binary(level + 1) })
    return left
  }

  private fun items(close: String, item: () -> PyExpression): Array<PyExpression> {
    val out = mutableListOf<PyExpression>()
    while (!at(close)) {
      out += item()
      if (!at(close)) expect(",")
    }
    next()
    return out.toTypedArray()
  }

  private fun primary(): PyExpression {
    val t = tok
    val start = t.start
    var e: PyExpression = when {
      t.type == 's' -> {
        while (tok.type == 's') next()
        node(PyStringLiteralExpression(), start)
      }
      t.type == '1' -> node(PyNumericLiteralExpression(), next().start)
      // None becomes a plain PyExpression, while the host gives a PyNoneLiteralExpression.
      t.type == 'n' -> when (next().text) {
        "True", "False" -> node(PyBoolLiteralExpression(), start)
        "None" -> node(PyExpression(), start)
        else -> node(PyReferenceExpression(), start)
      }
      // A tuple in parentheses becomes the sequence node itself, so (1, 2) is a
      // PySequenceExpression with two children; the host wraps a PyTupleExpression in a
      // PyParenthesizedExpression.
      at("(") -> {
        next()
        val first = if (at(")")) null else expr()
        if (first != null && at(")")) node(PyParenthesizedExpression(), start.also { next() }, first)
        else node(PySequenceExpression(), start, first, *(if (first == null) items(")") { expr() } else expect(",").let { items(")") { expr() } }))
      }
      at("[") -> node(PyListLiteralExpression(), start, *next().let { items("]") { expr() } })
      at("{") -> node(PyDictLiteralExpression(), start, *next().let { items("}") { entry() } })
      else -> throw ParseError()
    }
    // Only attribute access and calls are taken as trailers. For a[0], the loop returns at the
    // bracket, isEnd in expr fails, and the whole expression becomes one plain PyExpression
    // instead of the host's PySubscriptionExpression.
    while (true) {
      e = when {
        at(".") -> node(PyReferenceExpression(), start, e.also { next(); name() })
        at("(") -> node(PyCallExpression(), start, e, *next().let { items(")") { argument() } })
        else -> return e
      }
    }
  }

  private fun entry(): PyExpression = node(PyKeyValueExpression(), tok.start, expr(), expect(":").let { expr() })

  private fun argument(): PyExpression =
    if (tok.type == 'n' && toks[pos + 1].text == "=") node(PyKeywordArgument(), next().start, next().let { expr() }) else expr()
}
