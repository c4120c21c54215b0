/*
 * Fixed table that gives each Language its file extensions, in lower case and without the leading
 * dot.
 */
package ai.grazie.code.files.model

internal object LanguageExtensions {
    /**
     * No extension appears under two languages, so inverting the map gives one language per
     * extension. C headers (h) are kept apart from C++ headers (hpp, hxx), and Kotlin and
     * KotlinScript have separate entries. mapOf keeps this insertion order when iterating.
     */
    val languageToExtensionsMap: Map<Language, Set<String>> = mapOf(
        Language.C to setOf("c", "h"),
        Language.CPP to setOf("cpp", "cxx", "cc", "hpp", "hxx", "ixx", "cppm", "mpp"),
        Language.CSharp to setOf("cs"),
        Language.CSS to setOf("css"),
        Language.Go to setOf("go"),
        Language.Groovy to setOf("groovy"),
        Language.HCL to setOf("hcl", "tf"),
        Language.HTML to setOf("htm", "html"),
        Language.JSON to setOf("json"),
        Language.Java to setOf("java"),
        Language.JavaScript to setOf("js", "jsx"),
        Language.Jupyter to setOf("ipynb"),
        Language.Kotlin to setOf("kt"),
        Language.KotlinScript to setOf("kts"),
        Language.Markdown to setOf("md", "markdown"),
        Language.PHP to setOf("php"),
        Language.Python to setOf("py"),
        Language.Ruby to setOf("rb"),
        Language.Rust to setOf("rs"),
        Language.Scala to setOf("scala"),
        Language.Shell to setOf("sh", "bash"),
        Language.Swift to setOf("swift"),
        Language.TOML to setOf("toml"),
        Language.TypeScript to setOf("ts", "tsx"),
        Language.XML to setOf("xml"),
        Language.YAML to setOf("yml", "yaml"),
    )
}
