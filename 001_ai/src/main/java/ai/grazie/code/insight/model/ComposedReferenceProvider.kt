/*
 * Merges a list of reference providers into one, delegating each call only to the sub-providers
 * that apply to the path.
 */
package ai.grazie.code.insight.model

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapConcat

class ComposedReferenceProvider<Path, Reference>(
  private val providers: List<ReferenceProvider<Path, Reference>>,
) : ReferenceProvider<Path, Reference> {
  override suspend fun isApplicable(path: Path): Boolean {
    return providers.any { it.isApplicable(path) }
  }

  override suspend fun collectReferences(path: Path): Flow<Reference> {
    // flatMapConcat drains each provider's flow before starting the next, so references keep list
    // order.
    return providers.asFlow()
      .filter { it.isApplicable(path) }
      .flatMapConcat { it.collectReferences(path) }
  }

  override suspend fun text(path: Path, reference: Reference): String? {
    // The first applicable provider's non-null text wins; the result is null if none gives text,
    // including for an empty list.
    return providers
      .filter { it.isApplicable(path) }
      .firstNotNullOfOrNull { it.text(path, reference) }
  }
}
