// Stand-in for the host's Python profiler agent: runs a script under Python's own cProfile (/usr/bin/python3) and
// hands back each function's figures (times in seconds) with the calls from each of its callers.
package com.jetbrains.python.profiler

import java.nio.file.Files
import java.nio.file.Path

object PyProfilerAgent {
  data class Function(val file: String, val line: Int, val name: String, val calls: Int, val totalTime: Double,
                      val ownTime: Double, val callers: MutableList<Caller> = mutableListOf())
  data class Caller(val file: String, val line: Int, val name: String, val calls: Int)

  /** Runs the script (its output goes to this process's output) and reads back what the profiler recorded. */
  fun run(script: Path, vararg args: String): List<Function> {
    val out = Files.createTempFile("profile", ".tsv")
    val helper = javaClass.getResource("/profiler_agent.py")!!.readText()
    val process = ProcessBuilder("/usr/bin/python3", "-c", helper, out.toString(), script.toString(), *args)
      .directory(script.toAbsolutePath().parent.toFile()).inheritIO().start()
    val exit = process.waitFor()
    val functions = mutableListOf<Function>()
    Files.readAllLines(out).map { it.split('\t') }.forEach { f ->
      if (f[0] == "F") functions += Function(f[1], f[2].toInt(), f[3], f[4].toInt(), f[5].toDouble(), f[6].toDouble())
      else functions.last().callers += Caller(f[1], f[2].toInt(), f[3], f[4].toInt())
    }
    Files.delete(out)
    if (functions.isEmpty()) error("profiler agent: python3 exited with $exit and recorded nothing")
    return functions
  }
}
