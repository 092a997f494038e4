// Stand-in for the host IDE's application: one instance, the Swing event thread as the UI thread, a thread pool,
// write actions that run their block at once, and the plug-in descriptor read from META-INF/plugin.xml.
package com.intellij.openapi.application

import com.intellij.openapi.util.Computable
import org.w3c.dom.Element
import java.util.concurrent.Executors
import java.util.concurrent.Future
import javax.swing.SwingUtilities

class Application {
  private val pool = Executors.newCachedThreadPool { r -> Thread(r, "pooled").apply { isDaemon = true } }

  /** The elements of META-INF/plugin.xml, read once from the class path. */
  val pluginXml: Element by lazy {
    val stream = javaClass.classLoader.getResourceAsStream("META-INF/plugin.xml") ?: error("META-INF/plugin.xml not found")
    javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream).documentElement
  }

  /** Every element of plugin.xml with this tag name, in document order. */
  fun pluginElements(tag: String): List<Element> = pluginXml.getElementsByTagName(tag).let { l -> (0 until l.length).map { l.item(it) as Element } }

  /**
   * True whenever the JVM runs headless, whereas the platform reports unit test mode only when a
   * test framework has set it up.
   */
  fun isUnitTestMode(): Boolean = System.getProperty("java.awt.headless") == "true"
  fun invokeLater(runnable: Runnable) = SwingUtilities.invokeLater(runnable)
  fun executeOnPooledThread(runnable: Runnable): Future<*> = pool.submit(runnable)
  fun <T> runWriteAction(computable: Computable<T>): T = computable.compute()
}

object ApplicationManager {
  private val instance by lazy { Application() }

  fun getApplication(): Application = instance
}

fun <T> runWriteAction(block: () -> T): T = block()
