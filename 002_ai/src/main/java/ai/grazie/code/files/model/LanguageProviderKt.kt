/*
 * Returns the single DummyLanguageProvider object, unchecked-cast to whatever path type the caller
 * needs.
 */
@file:JvmName("LanguageProviderKt")

package ai.grazie.code.files.model

@Suppress("UNCHECKED_CAST")
fun <Path> dummyLanguageProvider(): LanguageProvider<Path> {
    return DummyLanguageProvider as LanguageProvider<Path>
}
