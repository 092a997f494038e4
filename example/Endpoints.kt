// `endpoints DIR`: plays a web framework that uses the endpoints library, with a tiny routing convention in DIR's
// Python files: `app = App()` makes a root router, `api = Router(prefix="/api", mount="/m")` a router (mounted at
// "/m" where an include gives no path), `@api.get("/items")` (get, post, put, delete) on a def a handler, and
// `app.include(api, "/v1")` attaches a router, also one imported from another file.
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.python.endpoints.HandlerDefinition
import com.intellij.python.endpoints.PsiFileAnchor
import com.intellij.python.endpoints.ResolvedObject
import com.intellij.python.endpoints.RouterAttachment
import com.intellij.python.endpoints.RouterChangeset
import com.intellij.python.endpoints.RouterDefinition
import com.intellij.python.endpoints.RouterIndexHttpRouterProvider
import com.intellij.python.endpoints.WebApplication
import com.intellij.util.indexing.DataIndexer
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.FileBasedIndexExtension
import com.intellij.util.indexing.FileContent
import com.intellij.util.indexing.ID
import com.jetbrains.python.psi.*
import com.jetbrains.python.psi.resolve.QualifiedNameFinder
import java.nio.file.Path

/**
 * The one index ID that RoutesIndex fills and RoutesProvider reads through its superclass; keys
 * are changesets, and values are unused nulls.
 */
private val ROUTES = ID.create<RouterChangeset, Void?>("example.routes")

/** Indexes the convention's module-level statements of each Python file into changesets. */
class RoutesIndex : FileBasedIndexExtension<RouterChangeset, Void?>() {
  override fun getName() = ROUTES
  // Only files with the "py" extension are indexed, so other files give no keys.
  override fun acceptInput(file: VirtualFile) = file.extension == "py"
  // Each top-level statement gives at most one changeset key, and statements that fit none of the
  // three forms are dropped. Content that is not a PyFile gives an empty map.
  override fun getIndexer() = DataIndexer<RouterChangeset, Void?, FileContent> { content ->
    (content.psiFile as? PyFile)?.statements.orEmpty().mapNotNull(::changeset).associateWith { null }
  }

  // Reads a string literal argument. With a keyword, it reads that keyword argument's value.
  // Without one, it reads the non-keyword argument at position at. A missing argument or a
  // non-literal value gives "". For example, `include(api, "/v1")` with at = 1 gives "/v1".
  private fun PyCallExpression.string(keyword: String? = null, at: Int = 0): String =
    ((if (keyword == null) arguments.filter { it !is PyKeywordArgument }.getOrNull(at)
      else arguments.filterIsInstance<PyKeywordArgument>().find { it.keyword == keyword }?.valueExpression) as? PyStringLiteralExpression)
      ?.stringValue.orEmpty()

  // `app = App()` gives a root definition under UID "app". `api = Router(prefix="/api",
  // mount="/m")` gives a non-root one with defaultMountPath "/m" and prefixPath "/api"; note that
  // mount comes before prefix in RouterDefinition.
  private fun changeset(statement: PsiElement): RouterChangeset? = when (statement) {
    is PyAssignmentStatement -> (statement.assignedValue as? PyCallExpression)?.takeIf { it.callee.text in setOf("App", "Router") }?.let {
      // The callee text must be exactly App or Router, so a qualified call such as `m.Router()` is
      // not matched. The UID is the name of the first assignment target.
      RouterChangeset(statement.targets.first().name, RouterDefinition(PsiFileAnchor(statement), it.callee.text == "App", it.string("mount"), it.string("prefix")))
    }
    is PyFunction -> statement.decorators.filterIsInstance<PyCallExpression>().firstNotNullOfOrNull { call ->
      val callee = call.callee as? PyReferenceExpression
      // Only the first decorator that is a qualified get/post/put/delete call counts. Its
      // qualifier text ("api") is the UID, the method is uppercased ("GET"), and the path is the
      // first positional string. A bare `@api.get` without a call is not a call expression, so it
      // is skipped.
      if (callee?.qualifier == null || callee.name !in setOf("get", "post", "put", "delete")) null
      else RouterChangeset(callee.qualifier!!.text, handlers = listOf(HandlerDefinition(PsiFileAnchor(statement), callee.name.uppercase(), call.string())))
    }
    is PyExpressionStatement -> (statement.expression as? PyCallExpression)?.let { call ->
      val callee = call.callee as? PyReferenceExpression
      // The first argument, keyword or not, is the attached router. Its text is the UID to look
      // for in this file, and its anchor lets an imported router be resolved instead.
      val target = call.arguments.firstOrNull()
      // The objectContext is always "" here. The path comes from the second positional argument,
      // and "" there means the router's default mount path.
      if (callee?.qualifier == null || callee.name != "include" || target == null) null
      else RouterChangeset(callee.qualifier!!.text, routerAttachments = listOf(
        RouterAttachment(target.text, "", PsiFileAnchor(target), PsiFileAnchor(statement), call.string(at = 1))))
    }
    else -> null
  }
}

/** Each object of a file is named by its file's module and its UID there. */
class RoutesProvider : RouterIndexHttpRouterProvider(ROUTES) {
  override fun resolveObjects(module: Module, indexedObjects: Map<PyFile, List<RouterChangeset>>) = indexedObjects.flatMap { (file, changesets) ->
    changesets.groupBy { it.objectUID }.map { (uid, own) -> ResolvedObject("${QualifiedNameFinder.getQualifiedName(file)}.$uid", own.map { file to it }) }
  }
}

/** Prints each root router's title and its endpoints. */
fun endpoints(dir: Path) {
  // single() needs exactly one module, which openProject creates.
  val module = ModuleManager.getInstance(openProject(dir)).modules.single()
  // The index has to be registered before findRouters reads it.
  FileBasedIndex.getInstance().registerExtension(RoutesIndex())
  val provider = RoutesProvider()
  // Only routers made by `App()` become applications; attached routers contribute through the
  // endpoints of the application they are attached to.
  provider.findRouters(module).filter { it.isRoot }.map { WebApplication(provider, it) }.forEach { app ->
    println(app.title)
    app.endpoints.forEach { println("  ${it.method} ${it.path}") }
  }
}
