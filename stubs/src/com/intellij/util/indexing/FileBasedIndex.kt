// Stand-in for the host platform's FileBasedIndex: runs a registered index extension over the files under the
// project's module content roots when asked, and answers its keys and the files that hold a key.
package com.intellij.util.indexing

import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import java.nio.file.Files

fun interface DataIndexer<K, V, I> {
  fun map(inputData: I): Map<K, V>
}

class FileContent(val file: VirtualFile, val project: Project) {
  val psiFile: PsiFile? get() = PsiManager.getInstance(project).findFile(file)
}

abstract class FileBasedIndexExtension<K, V> {
  abstract fun getName(): ID<K, V>
  abstract fun getIndexer(): DataIndexer<K, V, FileContent>
  open fun acceptInput(file: VirtualFile): Boolean = true
}

class FileBasedIndex private constructor() {
  private val extensions = java.util.concurrent.ConcurrentHashMap<ID<*, *>, FileBasedIndexExtension<*, *>>()

  fun registerExtension(extension: FileBasedIndexExtension<*, *>) {
    extensions[extension.getName()] = extension
  }

  fun <K, V> getAllKeys(id: ID<K, V>, project: Project): Collection<K> = indexed(id, project).values.flatMap { it.keys }.distinct()

  fun <K, V> getContainingFiles(id: ID<K, V>, key: K, scope: GlobalSearchScope): Collection<VirtualFile> =
    indexed(id, scope.project).filter { (file, map) -> key in map && scope.contains(file) }.keys

  @Suppress("UNCHECKED_CAST")
  private fun <K, V> indexed(id: ID<K, V>, project: Project): Map<VirtualFile, Map<K, V>> {
    // Every query walks the content roots on disk again and runs the indexer on every accepted
    // file, with no cache, whereas the platform answers from an index it has already built and
    // stored.
    val extension = extensions[id] as FileBasedIndexExtension<K, V>? ?: return emptyMap()
    val files = ModuleManager.getInstance(project).modules.flatMap { it.contentRoots }.flatMap { root ->
      Files.walk(root.toNioPath()).use { paths -> paths.filter { Files.isRegularFile(it) }.sorted().map { VirtualFile(it) }.toList() }
    }
    return files.distinct().filter { extension.acceptInput(it) }.associateWith { extension.getIndexer().map(FileContent(it, project)) }
  }

  companion object {
    private val instance = FileBasedIndex()

    fun getInstance(): FileBasedIndex = instance
  }
}
