// Stand-in for the host's Python console: one /usr/bin/python3 process, one namespace; a command returns what it
// printed, or null (nothing printed, or failed: the traceback goes to stderr). stubs/python is on its module path.
package com.jetbrains.python.console

import com.intellij.scientific.tables.api.DSTableCommandExecutor
import java.io.File

class PythonConsole : DSTableCommandExecutor {
  private val process = ProcessBuilder("/usr/bin/python3", "-u", "-c", DRIVER).redirectError(ProcessBuilder.Redirect.INHERIT).apply {
    environment()["PYTHONPATH"] = File(PythonConsole::class.java.getResource("/datasets.py")!!.toURI()).parent
  }.start()

  @Synchronized
  override fun executeCommand(code: String): String? {
    val bytes = code.toByteArray()
    process.outputStream.apply { write("${bytes.size}\n".toByteArray() + bytes); flush() }
    val input = process.inputStream
    val size = generateSequence { input.read().takeIf { it >= 0 && it != '\n'.code } }.map { it.toChar() }.joinToString("")
    val length = size.toIntOrNull() ?: error("Python console stopped")
    return if (length <= 0) null else String(input.readNBytes(length))
  }

  fun close() = process.destroy()

  private companion object {
    val DRIVER = """
import contextlib, io, sys, traceback
namespace = {'__name__': '__console__'}
source, sink = sys.stdin.buffer, sys.stdout.buffer
while True:
    size = source.readline()
    if not size:
        break
    code = source.read(int(size)).decode()
    out = io.StringIO()
    try:
        with contextlib.redirect_stdout(out):
            exec(compile(code, '<console>', 'exec'), namespace)
        data = out.getvalue().encode()
        sink.write(b'%d\n' % len(data) + data)
    except BaseException:
        traceback.print_exc()
        sink.write(b'-1\n')
    sink.flush()
""".trimIndent()
  }
}
