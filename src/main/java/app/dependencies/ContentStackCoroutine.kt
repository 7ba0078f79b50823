/*
 * Builds the NavigationParentIndexer by wrapping a CustomNavigationParentIndexer in a delegating
 * indexer when preferences report version 4, and in the default indexer otherwise.
 */
package app.dependencies

import app.content.navigation.CustomNavigationParentIndexer
import app.content.navigation.DefaultNavigationParentIndexer
import app.content.navigation.DelegatingNavigationParentIndexer
import app.content.navigation.NavigationParentIndexer

/** Constructs [NavigationParentIndexer]. */
class ContentStackCoroutine(private val dependencies: EntryPointDependencies2) {
  suspend operator fun invoke(): NavigationParentIndexer {
      // A new inner indexer is made on each invoke, so two calls never share one.
      val indexer = CustomNavigationParentIndexer()
      return if (dependencies.preferences.isVersion4()) DelegatingNavigationParentIndexer(indexer)
      else DefaultNavigationParentIndexer(indexer)
  }
}
