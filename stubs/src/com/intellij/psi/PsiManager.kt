// Stand-in for the host platform's PsiManager: one parsed file per Python file of the project, kept and parsed
// again when the file's text changes. The stand-in knows Python files only.
package com.intellij.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.python.PythonFileType
import com.jetbrains.python.psi.PyFile
import java.util.concurrent.ConcurrentHashMap

class PsiManager(private val project: Project) {
  private val files = ConcurrentHashMap<VirtualFile, PsiFile>()

  fun findFile(file: VirtualFile): PsiFile? {
    // Files that are not Python give null here, where the platform would give a plain-text PsiFile
    // or one of another kind.
    if (file.isDirectory || !file.isValid || file.fileType !is PythonFileType) return null
    return files.computeIfAbsent(file) { PyFile(project, it, it.contentsToByteArray().toString(Charsets.UTF_8)) }.also { it.refresh() }
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): PsiManager = project.getService(PsiManager::class.java)
  }
}
