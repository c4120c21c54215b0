package ai.grazie.code.insight.model

/**
 * A null result and an empty string are distinct outcomes; callers should handle both.
 */
public interface PackageProvider<Path> {
    /**
     * Returns name of project package where [file] is located.
     *
     * If package structure cannot be defined in an unambiguous way then full resolution not
     * suitable for the stack, problem is reported and package name is set to empty string
     */
    public suspend fun getPackageName(file: Path): String?
}
