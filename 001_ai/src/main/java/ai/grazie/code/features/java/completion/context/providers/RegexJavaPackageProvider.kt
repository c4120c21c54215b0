/*
 * Finds a Java file's package name by returning the first line that matches a complete package
 * declaration, or null if there is no text or no such line.
 */
package ai.grazie.code.features.java.completion.context.providers

import ai.grazie.code.files.model.charsByPath
import ai.grazie.code.insight.model.PackageProvider
import ai.solromex.rag.base.files.DocumentProvider

internal class RegexJavaPackageProvider<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
) : PackageProvider<Path> {
    override suspend fun getPackageName(file: Path): String? {
        val documentText = documentProvider.charsByPath(file) ?: return null

        return documentText.lineSequence()
            .firstNotNullOfOrNull { line ->
                packageDirectiveRegex.find(line)?.groupValues?.get(2)?.trim()
            }
    }

    companion object {
        /**
         * The declaration must end with a semicolon on the same line; group 2 is the name plus
         * surrounding spaces, so "package com.example.app ;" gives com.example.app after trim.
         */
        private val packageDirectiveRegex = """^\s*(package)\b(\s*([^. ;${'$'}]+(\.[^. ;$]+)*)\s*);""".toRegex()
    }
}
