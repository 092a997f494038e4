// Stand-in for the host platform's Notification, NotificationAction and NotificationType: notify(project) keeps the
// notification on the project (see shownNotifications) and prints it.
package com.intellij.notification

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key

enum class NotificationType { WARNING }

class NotificationAction private constructor(val text: String, private val action: Runnable) {
  fun actionPerformed() = action.run()

  companion object {
    @JvmStatic
    fun createSimple(text: String, action: Runnable): NotificationAction = NotificationAction(text, action)
  }
}

class Notification(val groupId: String, val title: String, val content: String, val type: NotificationType) {
  val actions = mutableListOf<NotificationAction>()

  fun addAction(action: NotificationAction): Notification = apply { actions += action }

  fun notify(project: Project?) {
    project?.let { shownNotifications(it) += this }
    println("[$type] $groupId: $title: $content" + actions.joinToString("") { " [${it.text}]" })
  }
}

private val SHOWN = Key.create<MutableList<Notification>>("shownNotifications")

/** The notifications shown on the project, oldest first. */
fun shownNotifications(project: Project): MutableList<Notification> =
  project.getUserData(SHOWN) ?: mutableListOf<Notification>().also { project.putUserData(SHOWN, it) }
