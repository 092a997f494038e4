/*
 * Holds one router's fixed data (title, whether it roots an application, default mount path,
 * prefix and own handlers), all set once in the constructor. It also holds a routing table that
 * can be replaced after construction through setRoutingTable. Getters return the stored values as
 * they are.
 */
package com.intellij.python.endpoints;

import com.intellij.psi.PsiElement;
import com.intellij.psi.SmartPsiElementPointer;
import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * A router of a web application: its own endpoint handlers, a prefix before all of its paths, the path it is mounted
 * at when an attachment gives none, and the routers attached to it. Routers may form cycles, so equality is identity.
 */
@ApiStatus.Internal
public class HttpRouter {
  private final String title;
  private final boolean root;
  private final String defaultMountPath;
  private final String prefixPath;
  private final List<HttpEndpointHandler> endpointHandlers;
  /**
   * The routing table starts empty, so before setRoutingTable runs, the router shows no attached
   * routers.
   */
  private List<RoutingTableRecord> routingTable = List.of();

  public HttpRouter(@Nullable SmartPsiElementPointer<PsiElement> pointer, @NotNull String title, @NotNull String qualifiedName,
                    boolean root, @NotNull String defaultMountPath, @NotNull String prefixPath,
                    @NotNull List<HttpEndpointHandler> endpointHandlers) {
    this.title = title;
    this.root = root;
    this.defaultMountPath = defaultMountPath;
    this.prefixPath = prefixPath;
    this.endpointHandlers = endpointHandlers;
  }

  public @NotNull String getTitle() { return title; }

  public boolean isRoot() { return root; }

  public @NotNull String getDefaultMountPath() { return defaultMountPath; }

  public @NotNull String getPrefixPath() { return prefixPath; }

  public @NotNull List<HttpEndpointHandler> getEndpointHandlers() { return endpointHandlers; }

  public @NotNull List<RoutingTableRecord> getRoutingTable() { return routingTable; }

  /**
   * Replaces the whole table with the given list rather than adding to it.
   */
  public void setRoutingTable(@NotNull List<RoutingTableRecord> routingTable) { this.routingTable = routingTable; }
}
