/*
 * Holds snippet content with its Git-relative Path and start and end line numbers.
 */
package ai.grazie.code.vcs.jvm

import ai.grazie.code.vcs.model.GitCodeSnippet
import ai.grazie.code.vcs.model.GitRelativePath
import java.nio.file.Path

data class JVMGitCodeSnippet(override val path: GitRelativePath<Path>, override val startLine: Int, override val endLine: Int, override val content: String) : GitCodeSnippet<Path>
