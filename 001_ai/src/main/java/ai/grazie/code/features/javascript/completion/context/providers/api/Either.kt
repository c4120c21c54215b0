package ai.grazie.code.features.javascript.completion.context.providers.api

/**
 * A value that is either a [Left] or a [Right].
 */
sealed class Either<out L, out R> {
    /**
     * Nothing in the other slot lets a Left fit any Either<L, R>.
     */
    data class Left<out L>(val value: L) : Either<L, Nothing>()

    data class Right<out R>(val value: R) : Either<Nothing, R>()
}
