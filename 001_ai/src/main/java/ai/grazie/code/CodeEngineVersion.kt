package ai.grazie.code

/**
 * The code engine version the Maven build writes into the `code-engine.version` resource; empty when
 * the build did not write it.
 */
val CODE_ENGINE_VERSION: String = readCodeEngineVersion(CodeEngineVersionResource::class.java)

/**
 * Fails unless the build wrote the code engine version on the class path of [clazz].
 */
fun assertCodeEngineVersionIsSpecified(clazz: Class<*>) {
    // Reads the resource again through the class loader of clazz instead of using
    // CODE_ENGINE_VERSION, so the check applies to clazz's own class path.
    check(readCodeEngineVersion(clazz).isNotEmpty()) { "Code Engine version is not specified" }
}

/**
 * Anchor for CODE_ENGINE_VERSION: its class loader finds the resource.
 */
private object CodeEngineVersionResource

/**
 * An unfiltered resource still holds the `${...}` placeholder and counts as not written.
 */
private fun readCodeEngineVersion(clazz: Class<*>): String =
    clazz.getResourceAsStream("/ai/grazie/code/code-engine.version")
        ?.use { it.readBytes().decodeToString().trim() }
        ?.takeUnless { it.startsWith("\${") }
        ?: ""
