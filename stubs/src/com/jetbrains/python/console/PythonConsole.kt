// Stand-in for the host's Python console: one persistent /usr/bin/python3 process whose commands share one
// namespace. executeCommand returns what the code printed, or null when it printed nothing or failed (the
// traceback goes to stderr). stubs/python (the `datasets` stand-in) is on its module path.
package com.jetbrains.python.console

import com.intellij.scientific.tables.api.DSTableCommandExecutor
import java.nio.file.Files

class PythonConsole : DSTableCommandExecutor {
  private val process = ProcessBuilder("/usr/bin/python3", "-u", "-c", DRIVER).redirectError(ProcessBuilder.Redirect.INHERIT).apply {
    val dir = Files.createTempDirectory("py-stubs").toFile().apply { deleteOnExit() }
    PythonConsole::class.java.getResourceAsStream("/datasets.py")!!.use { input -> dir.resolve("datasets.py").apply { deleteOnExit() }.outputStream().use { input.copyTo(it) } }
    environment()["PYTHONPATH"] = dir.path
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
