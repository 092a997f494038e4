/*
 * Finds a Django module's settings Python file, reads selected settings from it with a block
 * evaluator, and caches the results on that file. getSettingsFile tries the path from
 * DjangoCoreUtil first and otherwise uses findSettingsFile, which searches the facet's project
 * root and then the module's content roots; asPyFile turns a file or package directory into a
 * PyFile. getCachedData keeps a CachedValue in the PyFile's user data, and each public getter
 * reads one field of that snapshot, or of the empty NO_SETTINGS when no file is found.
 * insertAppToInstalledApps edits INSTALLED_APPS inside a write command and reports every failure
 * as a warning notification.
 */
package com.jetbrains.django.codeInsight;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.concurrency.ThreadingAssertions;
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread;
import com.intellij.util.concurrency.annotations.RequiresReadLock;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.model.applications.DjangoAppConfig;
import com.jetbrains.django.model.applications.DjangoAppConfigClassUtil;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.django.util.DjangoCoreUtil;
import com.jetbrains.python.codeInsight.PyCustomMember;
import com.jetbrains.python.psi.LanguageLevel;
import com.jetbrains.python.psi.PsiQuery;
import com.jetbrains.python.psi.PyDictLiteralExpression;
import com.jetbrains.python.psi.PyElementGenerator;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFromImportStatement;
import com.jetbrains.python.psi.PyKeyValueExpression;
import com.jetbrains.python.psi.PyListLiteralExpression;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PySequenceExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.PyEvaluator;
import com.jetbrains.python.psi.impl.PyPsiUtils;
import com.jetbrains.python.psi.impl.blockEvaluator.PyBlockEvaluator;
import com.jetbrains.python.psi.resolve.PyResolveContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DjangoSettingsPy {
  /**
   * Holds one evaluation of the settings file; every field is assigned once in the constructor,
   * and the string fields may be null, as they are in NO_SETTINGS.
   */
  private static final class DjangoSettingsCache {
    private final List<String> myInstalledApps;
    private final List<String> myMiddleware;
    private final List<String> myTemplateLoaders;
    private final List<String> myOldTemplateDirs;
    private final Collection<PyDictLiteralExpression> myTemplateDicts;
    private final List<PyExpression> myStaticfilesDirs;
    private final String myRootUrlconf;
    private final String myMediaUrl;
    private final String myTestRunner;
    private final String myStaticRoot;
    private final String myMediaRoot;

    /**
     * The parameter order differs from the field order: templateDicts comes tenth and mediaRoot
     * comes last, so callers must match this order and not the order of the fields.
     */
    private DjangoSettingsCache(List<String> apps, List<String> templateLoaders,
                                List<String> oldTemplateDirs, List<PyExpression> staticfilesDirs,
                                List<String> middleware, String rootUrlconf, String mediaUrl, String testRunner,
                                String staticRoot, Collection<PyDictLiteralExpression> templateDicts,
                                String mediaRoot) {
      myInstalledApps = apps;
      myTemplateDicts = templateDicts;
      myTemplateLoaders = templateLoaders;
      myOldTemplateDirs = oldTemplateDirs;
      myStaticfilesDirs = staticfilesDirs;
      myMiddleware = middleware;
      myRootUrlconf = rootUrlconf;
      myMediaUrl = mediaUrl;
      myTestRunner = testRunner;
      myStaticRoot = staticRoot;
      myMediaRoot = mediaRoot;
    }
  }

  /**
   * Returned when no settings file is found, so list getters give empty lists and string getters
   * give null without a separate check.
   */
  private static final DjangoSettingsCache NO_SETTINGS =
    new DjangoSettingsCache(Collections.emptyList(), Collections.emptyList(),
                            Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), null, null, null, null,
      Collections.emptyList(), null);

  /**
   * Key under which the CachedValue is stored in the settings PyFile's user data, so each file
   * carries its own cache.
   */
  private static final Key<CachedValue<DjangoSettingsCache>> DJANGO_SETTINGS_CACHE_KEY =
    Key.create("DjangoSettingsPy.DjangoSettingsCache");

  private DjangoSettingsPy() {
  }

  /**
   * Gives members only when the project has exactly one module; with zero or several modules the
   * result is empty. Top-level names of the settings file are collected first, then those of files
   * it imports from.
   */
  public static Collection<PyCustomMember> getSettingsMembers(Project project) {
    final Module[] modules = ModuleManager.getInstance(project).getModules();
    if (modules.length != 1) return Collections.emptyList();

    final PyFile settingsFile = getSettingsFile(modules[0]);
    if (settingsFile == null) return Collections.emptyList();

    final List<PyCustomMember> members = new ArrayList<>();
    collectAllMembers(settingsFile, members, new HashSet<>());
    return members;
  }

  @Nullable
  @RequiresBackgroundThread(generateAssertion = false)
  @RequiresReadLock
  public static PyFile getSettingsFile(@Nullable final Module module) {
    ThreadingAssertions.softAssertReadAccess();
    if (module == null) {
      return null;
    }
    final VirtualFile settingsFile = DjangoCoreUtil.getSettingsFile(module);
    if (settingsFile != null) {
      return asPyFile(module.getProject(), settingsFile);
    }
    return findSettingsFile(module);
  }

  @Nullable
  @RequiresBackgroundThread(generateAssertion = false)
  public static PyFile findSettingsFile(@Nullable final Module module) {
    if (module == null) return null;
    final DjangoFacet facet = DjangoFacet.getInstance(module);
    if (facet == null) return null;

    final String settings = facet.getConfiguration().getSettingsFilePath();

    final VirtualFile projectRootFolderFile = facet.getConfiguration().getProjectRootFolderFile();
    if (projectRootFolderFile == null) return null;
    // findChild matches a single child name, while the content-root loop uses
    // findFileByRelativePath and so can follow a path with subdirectories.
    VirtualFile settingsVFile = projectRootFolderFile.findChild(settings);
    if (settingsVFile != null) {
      return asPyFile(module.getProject(), settingsVFile);
    }
    final ModuleRootManager moduleRootManager = ModuleRootManager.getInstance(module);
    final VirtualFile[] contentRoots = moduleRootManager.getContentRoots();
    for (VirtualFile contentRoot : contentRoots) {
      settingsVFile = contentRoot.findFileByRelativePath(settings);
      if (settingsVFile != null) {
        return asPyFile(module.getProject(), settingsVFile);
      }
    }
    return null;
  }

  /**
   * Inserts app to INSTALLED_APPS list in settings.py. Shows a warning notification if settings.py or a suitable
   * INSTALLED_APPS list cannot be found.
   *
   * @param appName app name to add to the INSTALLED_APPS
   */
  public static void insertAppToInstalledApps(@NotNull String appName, @NotNull Module module) {
    // The whole edit runs inside one write command, so the change is made under the write lock and
    // can be undone as one step.
    WriteCommandAction.writeCommandAction(module.getProject()).run(() -> {
      final PyFile settingsFile = getSettingsFile(module);

      if (settingsFile == null) {
        notifyInsertAppFailed(null, DjangoBundle.message("notification.manage.install.app.failed.settings"), appName, module);
        return;
      }

      final PyTargetExpression installedAppsTargetExpression = settingsFile.findTopLevelAttribute("INSTALLED_APPS");
      if (installedAppsTargetExpression == null) {
        notifyInsertAppFailed(settingsFile, DjangoBundle.message("notification.manage.install.app.failed.installed.apps"), appName, module);
        return;
      }

      // findAssignedValue gives null when the name exists but no value expression can be found,
      // which has its own failure message.
      final PyExpression assignedValue = installedAppsTargetExpression.findAssignedValue();
      if (assignedValue == null) {
        notifyInsertAppFailed(settingsFile, DjangoBundle.message("notification.manage.install.app.failed.installed.apps.value"),
                              appName, module);
        return;
      }

      if (assignedValue instanceof PyListLiteralExpression pyListLiteralExpression) {

        final PyElementGenerator pyElementGenerator = PyElementGenerator.getInstance(module.getProject());

        // Worked example: appName "blog_posts" is lowercased, capitalized per underscore-separated
        // word as "Blog_Posts", and then stripped of underscores to "BlogPosts", giving
        // "blog_posts.apps.BlogPostsConfig". The prefix keeps the original case of appName.
        final String appNameLowercase = StringUtil.toLowerCase(appName);
        final String appConfigName = StringUtil.replace(
          StringUtil.capitalizeWords(appNameLowercase, "_", true, true), "_", "");
        final String pathToAppConfig = appName + ".apps." + appConfigName + "Config";
        boolean preferDoubleQuotes = false;
        PyExpression[] elements = pyListLiteralExpression.getElements();
        // The quote style follows the first existing entry; an empty list keeps preferDoubleQuotes
        // false.
        if (elements.length > 0) {
          preferDoubleQuotes = elements[0].getText().startsWith("\"");
        }
        // The new string literal is appended at the end of the list, and the returned element is
        // the one actually placed in the tree.
        PsiElement addedElement =
          pyListLiteralExpression.add(pyElementGenerator.createStringLiteralFromString(pathToAppConfig, preferDoubleQuotes));

        // A newline whitespace element is added around the new entry's node so that the entry ends
        // up on its own line inside the list.
        PsiElement newLine = pyElementGenerator.createFromText(LanguageLevel.getDefault(), PsiWhiteSpace.class, "\n");
        PyUtil.addListNode(addedElement.getParent(), newLine, addedElement.getNode(), true, true, false);

        // Moves the editor to the inserted entry so the user can check or change the generated
        // config path.
        if (addedElement instanceof Navigatable) {
          ((Navigatable)addedElement).navigate(true);
        }
        return;
      }

      // Reached when INSTALLED_APPS holds something other than a list literal, such as a tuple or
      // a concatenation.
      notifyInsertAppFailed(settingsFile, DjangoBundle.message("notification.manage.install.app.failed.installed.apps.not.list"),
                            appName, module);
    });
  }

  /**
   * Builds a warning in the "Django Notifications" group whose title names the app; the
   * open-settings action is added only when a settings file was found.
   */
  private static void notifyInsertAppFailed(@Nullable PyFile settingsFile,
                                            @NlsContexts.NotificationContent @NotNull String text,
                                            @NotNull String appName,
                                            @NotNull Module module) {
    Notification notification = new Notification(
      "Django Notifications",
      DjangoBundle.message("notification.manage.install.app.failed.title", appName),
      text, NotificationType.WARNING);

    if (settingsFile != null) {
      notification.addAction(NotificationAction.createSimple(
        DjangoBundle.message("notification.manage.install.app.failed.open.settings.file.button"),
        () -> settingsFile.navigate(true)
      ));
    }

    notification.notify(module.getProject());
  }

  @Nullable
  @RequiresReadLock
  private static PyFile asPyFile(@NotNull final Project project, @NotNull VirtualFile settingsVFile) {
    ThreadingAssertions.softAssertReadAccess();
    if (!settingsVFile.isValid()) {
      return null;
    }

    if (settingsVFile.isDirectory()) {
      final VirtualFile initFile = settingsVFile.findChild("__init__.py");
      if (initFile == null || !initFile.isValid()) {
        return null;
      }
      final PsiFile settingsFile = PsiManager.getInstance(project).findFile(initFile);
      if (settingsFile instanceof PyFile) {
        return (PyFile)settingsFile;
      }
    }

    final PsiFile settingsFile = PsiManager.getInstance(project).findFile(settingsVFile);
    if (settingsFile instanceof PyFile) {
      return (PyFile)settingsFile;
    }

    return null;
  }

  /**
   * Scans the members in order and resolves the first one whose name matches, so a top-level name
   * in the settings file wins over the same name in an imported file.
   */
  @Nullable
  public static PsiElement resolveSettingsMember(@NotNull final PsiElement element,
                                                 @NotNull final String name,
                                                 @NotNull final PyResolveContext resolveContext) {
    final Project project = element.getProject();
    final Collection<PyCustomMember> settings = getSettingsMembers(project);
    for (PyCustomMember setting : settings) {
      if (setting.getName().equals(name)) {
        return setting.resolve(element, resolveContext);
      }
    }
    return null;
  }

  @NotNull
  public static List<DjangoAppConfig> getInstalledApps(@NotNull Module module){
    List<DjangoAppConfig> result = new ArrayList<>();
    for (String app : getCachedData(module).myInstalledApps) {
      if (app == null) continue;
      DjangoAppConfig djangoAppConfig = DjangoAppConfigClassUtil.getApplicationInfo(module, app);
      result.add(djangoAppConfig);
    }
    return result;
  }

  @NotNull
  public static List<String> getMiddleware(@Nullable Module module) {
    return getCachedData(module).myMiddleware;
  }

  /**
   * The CachedValue is created once per PyFile and stored on it; getValue recomputes the snapshot
   * only after its dependencies change.
   */
  private static DjangoSettingsCache getCachedData(@Nullable Module module) {
    final PyFile file = getSettingsFile(module);
    if (file == null) {
      return NO_SETTINGS;
    }
    CachedValue<DjangoSettingsCache> data = file.getUserData(DJANGO_SETTINGS_CACHE_KEY);
    if (data == null) {
      data = buildCachedData(file);
      file.putUserData(DJANGO_SETTINGS_CACHE_KEY, data);
    }
    return data.getValue();
  }

  @NotNull
  public static List<String> getOldTemplateDirs(@NotNull PyFile settingsPy) {
    PyBlockEvaluator evaluator = new PyBlockEvaluator();
    evaluator.trackDeclarations("TEMPLATE_DIRS");
    evaluator.evaluate(settingsPy);
    List<String> result = evaluator.getValueAsList("TEMPLATE_DIRS");
    return result != null ? result : Collections.emptyList();
  }

  /**
   * The provider evaluates the whole file in one pass and names every file the evaluator visited
   * as a dependency. An edit to the settings file or to any file it pulled in therefore clears the
   * snapshot.
   */
  private static CachedValue<DjangoSettingsCache> buildCachedData(final PyFile settingsFile) {
    return CachedValuesManager.getManager(settingsFile.getProject()).createCachedValue(() -> {
      PyBlockEvaluator evaluator = new PyBlockEvaluator();
      evaluator.trackDeclarations("STATICFILES_DIRS");
      evaluator.trackDeclarations("TEMPLATES");

      evaluator.evaluate(settingsFile);

      // A second evaluation pass, done through getOldTemplateDirs, fills the old-style template
      // directories; the result is copied into a new list.
      List<String> oldTemplateDirs = new ArrayList<>(getOldTemplateDirs(settingsFile));

      // Only TEMPLATES declarations that are dict literals are kept; any other kind of declaration
      // is dropped.
      List<PyDictLiteralExpression> declarations = ContainerUtil.filterIsInstance(evaluator.getDeclarations("TEMPLATES"),
                                                                                  PyDictLiteralExpression.class);


      // Finds key-value pairs anywhere in the file whose key evaluates to the string "loaders",
      // then the sequence expressions beneath them, so nested tuples of loaders are reached as
      // well.
      final PsiQuery<PySequenceExpression> newSyntaxTemplateLoaders =
        new PsiQuery<>(settingsFile)
          .descendants(PyKeyValueExpression.class)
          .filter((expression) -> "loaders".equals(PyEvaluator.evaluate(expression.getKey(), String.class)))
          .descendants(PySequenceExpression.class);

      final PsiQuery<PyExpression> loadersQuery = PsiQuery.createFromQueries(Arrays.asList(newSyntaxTemplateLoaders));
      final PsiQuery<PyStringLiteralExpression> innerLoadersQuery
        = loadersQuery.descendants(new PsiQuery.PsiFilter<>(PyStringLiteralExpression.class));
      // The sequences and their nested string literals are joined and each is evaluated as a
      // string into a set, so duplicate loader names collapse and list order is lost.
      Set<String> templateLoaders = loadersQuery.addElements(innerLoadersQuery)
                                                .asStream()
                                                .map(e -> PyEvaluator.evaluate(e, String.class))
                                                .collect(Collectors.toSet());

      // Argument order follows the constructor: template dicts come tenth and MEDIA_ROOT comes
      // last.
      DjangoSettingsCache cache = new DjangoSettingsCache(evaluator.getValueAsStringList("INSTALLED_APPS"),
                                                          new ArrayList<>(templateLoaders),
                                                          oldTemplateDirs,
                                                          evaluator.getDeclarations("STATICFILES_DIRS"),
                                                          evaluator.getValueAsStringList("MIDDLEWARE"),
                                                          evaluator.getValueAsString("ROOT_URLCONF"),
                                                          evaluator.getValueAsString("MEDIA_URL"),
                                                          evaluator.getValueAsString("TEST_RUNNER"),
                                                          evaluator.getValueAsString("STATIC_ROOT"),
                                                          declarations,
                                                          evaluator.getValueAsString("MEDIA_ROOT")

      );
      return new CachedValueProvider.Result<>(cache, evaluator.getVisitedFiles().toArray());
    }, false);
  }


  @NotNull
  public static List<PyExpression> getStaticfilesDirs(@NotNull Module module) {

    final List<PyExpression> dirs = getCachedData(module).myStaticfilesDirs;
    // Checks that the stored PSI expressions are still valid, but only when verbose checking is
    // on.
    PyUtil.verboseOnly(() -> dirs.forEach(PyPsiUtils::assertValid));
    return dirs;
  }

  @NotNull
  public static List<String> getOldTemplateDirs(@NotNull Module module) {
    // Reads the cached snapshot, unlike the overload above that takes a PyFile and evaluates it on
    // every call.
    return getCachedData(module).myOldTemplateDirs;
  }

  @NotNull
  public static List<String> getTemplateLoaders(Module module) {
    // Takes the loader names collected from every "loaders" key in the file, not only those inside
    // TEMPLATES.
    return getCachedData(module).myTemplateLoaders;
  }

  @NotNull
  public static Collection<PyDictLiteralExpression> getTemplateDicts(@NotNull Module module) {
    return getCachedData(module).myTemplateDicts;
  }

  @Nullable
  public static String getRootUrlconf(final Module module) {
    return getCachedData(module).myRootUrlconf;
  }

  @Nullable
  public static String getMediaUrl(final Module module) {
    return getCachedData(module).myMediaUrl;
  }

  @Nullable
  public static String getTestRunner(final Module module) {
    return getCachedData(module).myTestRunner;
  }

  @Nullable
  public static String getStaticRoot(final Module module) {
    return getCachedData(module).myStaticRoot;
  }

  @Nullable
  public static String getMediaRoot(final Module module) {
    return getCachedData(module).myMediaRoot;
  }

  /**
   * processedFiles stops the recursion when files import each other, so each file is visited only
   * once. Only from-imports whose source resolves to a PyFile are followed, depth first, after the
   * file's own top-level names.
   */
  private static void collectAllMembers(PyFile settingsFile, List<PyCustomMember> result, Set<@Nullable PyFile> processedFiles) {
    if (processedFiles.contains(settingsFile)) {
      return;
    }
    processedFiles.add(settingsFile);
    for (PyTargetExpression expression : settingsFile.getTopLevelAttributes()) {
      String name = expression.getName();
      if (name != null) {
        result.add(new PyCustomMember(name, expression));
      }
    }
    final List<PyFromImportStatement> imports = settingsFile.getFromImports();
    for (PyFromImportStatement element : imports) {
      PyReferenceExpression expression = element.getImportSource();
      if (expression == null) {
        continue;
      }
      PsiElement resolved = expression.getReference().resolve();
      if (resolved instanceof PyFile) {
        collectAllMembers((PyFile)resolved, result, processedFiles);
      }
    }
  }
}
