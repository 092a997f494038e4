package com.intellij.python.profiler

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.python.profiler.callgraph.CallGraphView
import com.jetbrains.python.psi.PyFile
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private val FUNCTION_STAT = DataKey.create<FunctionStat>("FunctionStat")
internal val CALL_GRAPH_VIEW = DataKey.create<CallGraphView>("CallGraphView")

/**
 * One target per local source found for the call: the top-level function of that name in a Python
 * file, else the recorded line at column 0.
 */
fun findNavigatables(project: Project, callStat: CallStat, localPathFunction: (Path) -> Path): Array<out Navigatable> {
  return findSources(project, callStat.file, localPathFunction).map {
    val psiFile: PsiFile? = PsiManager.getInstance(project).findFile(it)
    val function = (psiFile as? PyFile)?.findTopLevelFunction(callStat.name)
    function ?: OpenFileDescriptor(project, it, callStat.line, 0)
  }.toTypedArray()
}

/**
 * Only the first target that can navigate is opened, with focus; an empty array does nothing.
 */
fun navigate(navigatables: Array<out Navigatable>, scope: CoroutineScope) {
  scope.launch {
    for (navigatable in navigatables) {
      if (navigatable.canNavigate()) {
        navigatable.navigate(true)
        break
      }
    }
  }
}
