// Stand-in for the host platform's VirtualFileUtil: a file's PSI and its text, read as UTF-8.
package com.intellij.openapi.vfs

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager

object VirtualFileUtil {
  fun findPsiFile(file: VirtualFile, project: Project): PsiFile? = PsiManager.getInstance(project).findFile(file)

  fun readText(file: VirtualFile): String = String(file.contentsToByteArray())
}
