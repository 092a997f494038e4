// Stand-in for the host platform's PsiFile: the parsed text of a file. A change rewrites the text (on disk when the
// file has one) and parses it again; where the new tree has the same shape, the old elements stay, with new ranges.
package com.intellij.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

abstract class PsiFile(override val project: Project, val virtualFile: VirtualFile?, text: String) : PsiElementBase() {
  private var content = text
  override val text: String get() = content
  override val isValid: Boolean get() = virtualFile?.isValid ?: true

  /** Grows by one each time the text changes; reads the file from disk first. */
  private var stamp = 0L
  /**
   * The platform's PsiFile does not reread the disk when its stamp is read.
   */
  val modificationStamp: Long get() = refresh().let { stamp }

  init {
    file = this
  }

  protected abstract fun parse(text: String): List<PsiElementBase>

  /** Parses the text again when the file on disk no longer holds it. */
  fun refresh() {
    val disk = virtualFile?.takeIf { it.isValid }?.contentsToByteArray()?.toString(Charsets.UTF_8) ?: return
    if (disk != content) reparse(disk)
  }

  fun replaceText(from: Int, to: Int, replacement: String) {
    val newText = content.substring(0, from) + replacement + content.substring(to)
    virtualFile?.setBinaryContent(newText.toByteArray())
    reparse(newText)
  }

  protected fun reparse(newText: String) {
    content = newText
    end = newText.length
    stamp++
    val fresh = parse(newText)
    if (adopt(kids, fresh, false)) adopt(kids, fresh, true)
    else {
      kids.clear()
      kids += fresh
    }
    kids.forEach { it.parentNode = this }
  }

  private fun adopt(old: List<PsiElementBase>, new: List<PsiElementBase>, copy: Boolean): Boolean = old.size == new.size &&
    old.indices.all { i ->
      old[i].javaClass == new[i].javaClass && adopt(old[i].kids, new[i].kids, copy).also {
        if (copy) {
          old[i].start = new[i].start
          old[i].end = new[i].end
        }
      }
    }
}
