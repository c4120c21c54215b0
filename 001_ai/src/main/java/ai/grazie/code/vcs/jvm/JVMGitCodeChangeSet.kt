/*
 * Pairs the sets of added and removed snippets of a change, using Path.
 */
package ai.grazie.code.vcs.jvm

import ai.grazie.code.vcs.model.GitCodeChangeSet
import java.nio.file.Path

data class JVMGitCodeChangeSet(override val added: Set<JVMGitCodeSnippet>, override val removed: Set<JVMGitCodeSnippet>) : GitCodeChangeSet<Path>
