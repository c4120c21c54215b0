/*
 * Turns a Jupyter notebook JSON string into a flat list of Python cells with their source and
 * output text. Jackson maps the JSON onto nullable data classes that ignore unknown fields.
 * processNotebook then requires at least one metadata hint that the language is Python. Cells come
 * from the top-level list, or from worksheets when that list is null. Raw and unrecognised cells
 * are dropped, text fields are flattened to strings, and code cells that open with a non-Python
 * magic are skipped.
 */
package ai.grazie.code.features.jupyter.completion.samples

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue

object JupyterNotebookProcessing {

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class VsCodeCellInfo(val languageId: String?)

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class CellMetaData(val vscode: VsCodeCellInfo?)

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Data(@JsonProperty("text/plain") val textPlain: Any?)

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Output(val data: Data?, val text: Any?)

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Cell(
        val cell_type: String?,
        val source: Any?,
        val input: Any?,
        val level: Int?,
        val metadata: CellMetaData?,
        val execution_count: Any?,
        val prompt_number: Any?,
        val outputs: List<Output>?,
    )

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class LanguageInfo(val name: String?, val file_extension: String?, val mimetype: String?)

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class KernelSpec(val language: String?, val name: String)

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class KernelInfo(val name: String)

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class MetaData(
        val language_info: LanguageInfo?,
        val kernelspec: KernelSpec?,
        val kernel_info: KernelInfo?
    )

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class WorkSheet(val cells: List<Cell>?)

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Notebook(
        val cells: List<Cell>?,
        val metadata: MetaData?,
        val worksheets: List<WorkSheet>?
    )

    enum class CellType(val typeName: String) {
        Code("code"),
        Raw("raw"),
        Markdown("markdown"),
        Heading("heading");

        companion object {
            /**
             * Returns null both for a null name and for any name not in the enum, so
             * processNotebook drops such cells just as it drops Raw ones.
             */
            fun fromTypeName(typeName: String?): CellType? = entries.find { type -> type.typeName == typeName }
        }
    }

    /**
     * The checks are alternatives: any stops at the first one that returns true, so their order
     * only decides how many of them run.
     */
    private fun checkLanguage(notebook: Notebook): Boolean =
        listOf(
            ::getLanguageFromKernelspecLanguage,
            ::getLanguageFromLanguageInfo,
            ::getLanguageFromKernelspecName,
            ::getLanguageFromKernelinfoLanguage,
            ::getLanguageFromMimetype
        ).any { it -> it(notebook) }


    private fun getLanguageFromKernelspecLanguage(notebook: Notebook): Boolean =
        notebook.metadata?.kernelspec?.language?.startsWith("python") ?: false

    private fun getLanguageFromLanguageInfo(notebook: Notebook): Boolean {
        val languageInfo = notebook.metadata?.language_info ?: return false
        // Unlike the kernelspec checks, the name test here is exact, so a name of "python3"
        // matches only through the extension or the other checks.
        return languageInfo.file_extension?.startsWith(".ipynb") == true || languageInfo.name?.let { name ->
            name.isNotEmpty() && (name == "python")
        } ?: false
    }

    private fun getLanguageFromKernelspecName(notebook: Notebook): Boolean =
        notebook.metadata?.kernelspec?.name?.startsWith("python") ?: false

    private fun getLanguageFromMimetype(notebook: Notebook): Boolean =
        notebook.metadata?.language_info?.mimetype == "text/x-python"

    private fun getLanguageFromKernelinfoLanguage(notebook: Notebook): Boolean =
        notebook.metadata?.kernel_info?.name?.startsWith("python") ?: false

    // True when the cell starts with a shell escape or a non-Python cell magic, or VS Code marks it as such a language
    private fun containsIgnoreMagics(cellSource: String, vsCodeCellInfo: String?): Boolean =
        setOf(
            "!",
            "bash",
            "html",
            "HTML",
            "javascript",
            "js",
            "latex",
            "markdown",
            "perl",
            "R",
            "ruby",
            "script",
            "sh",
            "sql",
            "svg",
            "SVG",
            "writefile",
        ).any { magic ->
            val magicPrefix = if (magic != "!") "%%$magic" else magic
            // For "%%bash" the cell source must start with that exact text, while the VS Code
            // languageId only needs to start with "bash". A single-percent line magic such as
            // "%bash" never matches.
            cellSource.startsWith(magicPrefix) || vsCodeCellInfo?.startsWith(magic) == true
        }

    /**
     * Both outputs and source are plain concatenated text; either is empty when the notebook gives
     * nothing usable.
     */
    data class JupyterCell(val cellType: CellType, val outputs: String, val source: String)

    fun processNotebook(file: String): List<JupyterCell> {
        val objectMapper = jacksonObjectMapper()
        val notebook = try {
            objectMapper.readValue<Notebook>(file)
        } catch (_: Exception) {
            // Every parse failure becomes this one exception, without the cause attached.
            throw IllegalArgumentException("Could not parse notebook")
        }
        if (!checkLanguage(notebook)) {
            throw IllegalArgumentException("Notebook language is not Python")
        }

        /**
         * A present top-level cells list wins even when it is empty. A worksheet whose cells field
         * is null adds nothing.
         */
        val cells = notebook.cells ?: notebook.worksheets?.flatMap { it.cells ?: emptyList() } ?: emptyList()
        return cells.mapNotNull { cell ->
            val cellType = CellType.fromTypeName(cell.cell_type)
            // Returning null from mapNotNull removes the cell from the result entirely.
            val type = cellType.takeIf { type -> type != CellType.Raw } ?: return@mapNotNull null
            val sourceRaw = cell.source ?: cell.input
            // List parts are joined with no separator, so each part must carry its own newline.
            // Any other shape yields an empty source.
            val source = when (sourceRaw) {
                is String -> sourceRaw
                is List<*> -> sourceRaw.joinToString("")
                else -> ""
            }
            val outputs = cell.outputs
                ?.takeIf { it.isNotEmpty() }
                ?.let { outputs ->
                    outputs
                        .flatMap { output ->
                            val data = output.text ?: output.data?.textPlain ?: emptyList<Any>()
                            // A list is kept element by element and joinToString stringifies each
                            // one. For example, outputs with text ["a\n","b"] followed by
                            // text/plain "3" give "a\nb3".
                            if (data is List<*>) data else listOf(data.toString())
                        }
                        .joinToString("")
                } ?: ""
            // Only code cells are checked for magics, using the joined source and the cell's VS
            // Code languageId.
            if (type == CellType.Code && containsIgnoreMagics(source, cell.metadata?.vscode?.languageId)) return@mapNotNull null
            JupyterCell(type, outputs, source)
        }
    }
}
