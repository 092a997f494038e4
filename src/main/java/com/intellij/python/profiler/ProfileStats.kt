/*
 * Converts the profiler agent's records into the figures the profiler views read. of() shifts each
 * function's line and each caller's line from 1-based to 0-based, so a caller key equals the
 * CallStat of the profiled function it names. ProfileStats then orders functions by own time.
 * findSources maps a recorded path through the session's path function, resolves it against the
 * project base path, and gives an empty list when no local file exists there.
 */
package com.intellij.python.profiler

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.python.profiler.PyProfilerAgent
import java.nio.file.Path

/** A profiled function as the profiler recorded it: its file path, name and 0-based line. */
data class CallStat(val file: String, val name: String, val line: Int)

/** One function's figures (times in seconds) and the number of calls from each of its callers. */
data class FunctionStat(val callStat: CallStat, val calls: Int, val totalTime: Double, val ownTime: Double,
                        val callers: Map<CallStat, Int>)

/** The figures of one profiler run, heaviest (own time) first. */
class ProfileStats(functions: List<FunctionStat>) {
  /**
   * Sorting happens once at construction; sortedByDescending is stable, so functions with equal
   * own time keep their input order.
   */
  val functions: List<FunctionStat> = functions.sortedByDescending { it.ownTime }

  companion object {
    /** From the agent's records, whose lines are 1-based. */
    fun of(records: List<PyProfilerAgent.Function>): ProfileStats = ProfileStats(records.map { f ->
      FunctionStat(CallStat(f.file, f.name, f.line - 1), f.calls, f.totalTime, f.ownTime,
                   f.callers.associate { CallStat(it.file, it.name, it.line - 1) to it.calls })
    })
  }
}

/** The local file for a recorded path, mapped through localPathFunction; relative paths are under the project. */
fun findSources(project: Project, file: String, localPathFunction: (Path) -> Path): List<VirtualFile> =
  listOfNotNull(LocalFileSystem.getInstance().findFileByNioFile(project.basePath.resolve(localPathFunction(Path.of(file)))))
