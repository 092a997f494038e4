// Stand-in for the host platform's VirtualFileUtil: file helpers.
package com.intellij.openapi.vfs

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager

object VirtualFileUtil {
  @JvmStatic
  fun findPsiFile(file: VirtualFile, project: Project): PsiFile? = PsiManager.getInstance(project).findFile(file)
}
