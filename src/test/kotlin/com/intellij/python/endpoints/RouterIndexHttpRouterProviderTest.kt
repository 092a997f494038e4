/*
 * Tests that a router provider built on a file-based index turns each file's router changesets
 * into router trees and web applications. Each test writes Python files into a temporary folder
 * and indexes the given changesets by file name. It resolves every object as file name dot UID, so
 * names like m.app key the routers map. Routers are checked by their routing tables, handlers and
 * rendered endpoint lists.
 */
package com.intellij.python.endpoints

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.util.indexing.DataIndexer
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.FileBasedIndexExtension
import com.intellij.util.indexing.FileContent
import com.intellij.util.indexing.ID
import com.jetbrains.python.psi.PyFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/** A framework's provider: the changesets of each file are given; an object's qualified name is "file.UID". */
class RouterIndexHttpRouterProviderTest {
  @TempDir lateinit var dir: Path

  /**
   * All definitions share one anchor, since the tests check positions only through attachment
   * references.
   */
  private val anchor = PsiFileAnchor(0, 1)

  private fun router(prefix: String = "", mount: String = "", root: Boolean = false) = RouterDefinition(anchor, root, mount, prefix)
  private fun get(path: String, method: String = "GET") = HandlerDefinition(anchor, method, path)
  private fun attach(uid: String, prefix: String = "", context: String = "", reference: PsiFileAnchor? = null) =
    RouterAttachment(uid, context, reference, anchor, prefix)

  /**
   * Returns the provider and its routers keyed by title. Changesets are keyed by file name without
   * .py, so the list under m applies to m.py.
   */
  private fun routers(files: Map<String, String>, changesets: Map<String, List<RouterChangeset>>): Pair<HttpRouterProvider, Map<String, HttpRouter>> {
    files.forEach { (name, text) -> Files.writeString(dir.resolve("$name.py"), text) }
    val id = ID.create<RouterChangeset, Void?>("test")
    // The test index's keys are the changesets themselves with no values, so the provider reads a
    // file's changesets back from its key set.
    FileBasedIndex.getInstance().registerExtension(object : FileBasedIndexExtension<RouterChangeset, Void?>() {
      override fun getName() = id
      override fun getIndexer() = DataIndexer<RouterChangeset, Void?, FileContent> { c ->
        changesets[c.file.nameWithoutExtension].orEmpty().associateWith { null }
      }
    })
    // Changesets with the same UID in one file form one object named file.UID; for example, app in
    // m.py becomes m.app.
    val provider = object : RouterIndexHttpRouterProvider(id) {
      override fun resolveObjects(module: Module, indexedObjects: Map<PyFile, List<RouterChangeset>>) =
        indexedObjects.flatMap { (file, list) ->
          list.groupBy { it.objectUID }.map { (uid, own) -> ResolvedObject(file.virtualFile!!.nameWithoutExtension + "." + uid, own.map { file to it }) }
        }
    }
    val module = ModuleManager.getInstance(Project(dir)).newModule("m", LocalFileSystem.getInstance().findFileByNioFile(dir)!!)
    return provider to provider.findRouters(module).associateBy { it.title }
  }

  /**
   * Lists each endpoint of the application rooted at the given router as its method and full path.
   */
  private fun render(provider: HttpRouterProvider, root: HttpRouter) = WebApplication(provider, root).endpoints.map { "${it.method} ${it.path}" }

  @Test
  fun `builds router trees from the changesets of each file`() {
    // One file holds two objects: app is the root and attaches api under /v1, and api has prefix
    // /api and one GET /items handler.
    val (_, routers) = routers(mapOf("m" to "x = 1\n"), mapOf("m" to listOf(
      RouterChangeset("app", router(root = true), routerAttachments = listOf(attach("api", "/v1"))),
      RouterChangeset("api", router("/api"), listOf(get("/items"))),
    )))
    assertEquals(setOf("m.app", "m.api"), routers.keys)
    val record = routers.getValue("m.app").routingTable.single()
    assertEquals("/v1", record.path)
    assertSame(routers["m.api"], record.nextRouter)
    assertEquals(listOf("/items"), routers.getValue("m.api").endpointHandlers.map { it.path })
  }

  @Test
  fun `renders the full paths of a web application sorted by path then method`() {
    // A full path is the root prefix, the mount path, api's prefix and the handler path. For
    // example, GET /a under api mounted at /v1 becomes GET /root/v1/api/a.
    val (provider, routers) = routers(mapOf("m" to ""), mapOf("m" to listOf(
      RouterChangeset("app", router("/root", root = true), listOf(get("/z")), listOf(attach("api", "/v1"), attach("api", "/v2"))),
      RouterChangeset("api", router("/api"), listOf(get("/b"), get("/a", "POST"), get("/a"))),
    )))
    // Sorted by full path, then by method, so both /root/v1/api/a entries precede /root/v1/api/b,
    // and /root/z comes last.
    assertEquals(listOf("GET /root/v1/api/a", "POST /root/v1/api/a", "GET /root/v1/api/b",
                        "GET /root/v2/api/a", "POST /root/v2/api/a", "GET /root/v2/api/b", "GET /root/z"),
                 render(provider, routers.getValue("m.app")))
  }

  @Test
  fun `an attachment resolves through the index first, else through its reference`() {
    val m = "from n import r\napp.include(r)\n"
    // The reference covers the last r in m's text, the argument passed to include.
    val reference = PsiFileAnchor(m.lastIndexOf('r'), m.lastIndexOf('r') + 1)
    val (_, routers) = routers(mapOf("m" to m, "n" to "r = Router()\n"), mapOf(
      "m" to listOf(RouterChangeset("app", router(root = true), routerAttachments = listOf(attach("api", "/1", reference = reference),
                                                                                          attach("r", "/2", reference = reference))),
                    RouterChangeset("api", router())),
      "n" to listOf(RouterChangeset("r", router())),
    ))
    // api is an object in m, so the index wins even though a reference is given. There is no r in
    // m, so that attachment follows its reference to n.r.
    assertEquals(listOf("/1" to "m.api", "/2" to "n.r"), routers.getValue("m.app").routingTable.map { it.path to it.nextRouter.title })
  }

  @Test
  fun `the object context refines the match, and objects without a router definition are left out`() {
    // Attachments to app with context sub or plain target app.sub and app.plain. helper has
    // handlers but no router definition.
    val (_, routers) = routers(mapOf("m" to ""), mapOf("m" to listOf(
      RouterChangeset("app", router(root = true), routerAttachments = listOf(attach("app", "/sub", "sub"), attach("app", "/plain", "plain"),
                                                                            attach("helper", "/helper"))),
      RouterChangeset("app.sub", router()), RouterChangeset("app.plain", handlers = listOf(get("/x"))),
      RouterChangeset("helper", handlers = listOf(get("/y"))),
    )))
    // app.plain and helper have only handlers, so they get no router, and the attachments to them
    // drop out of app's table.
    assertEquals(setOf("m.app", "m.app.sub"), routers.keys)
    assertEquals(listOf("/sub"), routers.getValue("m.app").routingTable.map { it.path })
  }

  @Test
  fun `a cycle builds each router once, and rendering skips attachments back onto the route`() {
    // app attaches a, a attaches b, and b attaches back to both a and app, forming cycles.
    val (provider, routers) = routers(mapOf("m" to ""), mapOf("m" to listOf(
      RouterChangeset("app", router(root = true), routerAttachments = listOf(attach("a", "/a"))),
      RouterChangeset("a", router(), listOf(get("/h")), listOf(attach("b", "/b"))),
      RouterChangeset("b", router(), listOf(get("/h")), listOf(attach("a", "/x"), attach("app", "/y"))),
    )))
    assertSame(routers["m.a"], routers.getValue("m.b").routingTable.first().nextRouter)
    assertSame(routers["m.app"], routers.getValue("m.b").routingTable.last().nextRouter)
    // From app the route runs through /a and then /b. b's attachments lead back onto routers
    // already on that route, so rendering stops there. /a/b/h sorts before /a/h.
    assertEquals(listOf("GET /a/b/h", "GET /a/h"), render(provider, routers.getValue("m.app")))
  }

  @Test
  fun `an attachment without a path mounts the router at its default mount path`() {
    // Without a path, the attachment takes api's mount path /m, and api's own prefix /p still
    // applies, giving GET /m/p/h.
    val (provider, routers) = routers(mapOf("m" to ""), mapOf("m" to listOf(
      RouterChangeset("app", router(root = true), routerAttachments = listOf(attach("api"))),
      RouterChangeset("api", router("/p", mount = "/m"), listOf(get("/h"))),
    )))
    assertEquals("/m", routers.getValue("m.app").routingTable.single().path)
    assertEquals(listOf("GET /m/p/h"), render(provider, routers.getValue("m.app")))
  }
}
