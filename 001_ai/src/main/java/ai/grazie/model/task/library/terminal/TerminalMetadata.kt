/*
 * Serializable, JS-exported record of a terminal's shell, path, user and user home; only the shell
 * may be null.
 */
package ai.grazie.model.task.library.terminal

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

@Deprecated(message = "A subject for removal in future releases.")
@Serializable @SafeJsExport
public class TerminalMetadata(
    public val shell: String?,
    public val path: String,
    public val user: String,
    public val userhome: String,
)
