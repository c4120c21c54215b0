package ai.grazie.code.indexing.model.request

import ai.grazie.code.indexing.model.IndexDescriptor

/** A request about one index, named by its [descriptor]. */
interface IndexDescriptorRequest {
    /**
     * The only member, so a request of this kind names its index through the descriptor alone.
     */
    val descriptor: IndexDescriptor
}
