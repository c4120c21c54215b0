package ai.grazie.gec.model

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * The kinds of checkers a correction request can ask for: machine-learned corrections, spelling
 * and hand-written rules.
 */
@SafeJsExport
@Serializable
public enum class CorrectionServiceType {
    /**
     * Serialized by constant name, so renaming one changes the values that are exchanged.
     */
    MLEC, SPELL, RULE
}
