/*
 * Tests the JavaScript and TypeScript providers that work on parsed files: imports, data URI
 * parsing, code blocks, symbol collection and local resolve. One cached node provider maps each
 * language to its parser factory. Every file is written into one temporary directory with its
 * indentation trimmed. The shared sample files are created lazily, so only the tests that touch
 * them write them. Offsets in the assertions come from searching the text that was actually
 * written.
 */
package ai.grazie.code.features.javascript

import ai.grazie.code.features.javascript.codeblock.PsiJavaScriptCodeBlockProvider
import ai.grazie.code.features.javascript.completion.context.providers.PsiJavaScriptImportsProvider
import ai.grazie.code.features.javascript.completion.context.providers.api.DataURI
import ai.grazie.code.features.javascript.completion.context.providers.api.Either
import ai.grazie.code.features.javascript.completion.context.providers.api.JavaScriptImportMetadata
import ai.grazie.code.features.javascript.completion.context.providers.api.Options
import ai.grazie.code.features.javascript.completion.context.providers.api.UriDataSchemeParser
import ai.grazie.code.features.javascript.resolve.JavascriptLocalResolveProvider
import ai.grazie.code.features.javascript.resolve.JavascriptSymbolCollector
import ai.grazie.code.features.typescript.resolve.TypescriptLocalResolveProvider
import ai.grazie.code.features.typescript.resolve.TypescriptSymbolCollector
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.model.BlockTypeOptions
import ai.grazie.code.insight.model.CodeBlockType
import ai.grazie.code.insight.psi.fleet.CachedSyntaxNodeProvider
import ai.grazie.code.insight.psi.fleet.asParser
import fleet.com.intellij.javascript.JsxPsiParser
import fleet.com.intellij.javascript.TxPsiParser
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

class JavaScriptProvidersTest {
    private val dir: Path = Files.createTempDirectory("jsfeat")
    /**
     * The factories adapt the JSX and TX parsers to the common parser interface, and the file's
     * language picks which factory is used.
     */
    private val syntaxNodeProvider = CachedSyntaxNodeProvider(
        JVMLanguageProvider,
        JVMDocumentProvider,
        mapOf(
            Language.javaScript to { JsxPsiParser().asParser() },
            Language.typeScript to { TxPsiParser().asParser() },
        ),
    )

    /**
     * trimIndent strips the raw string's margin, so offsets found with offsetOf match the text the
     * parser reads.
     */
    private fun file(name: String, text: String): Path = dir.resolve(name).also { it.writeText(text.trimIndent()) }

    /**
     * indexOf gives the first occurrence, or -1 if the snippet is absent, returned as a Long.
     */
    private fun Path.offsetOf(snippet: String): Long = readText().indexOf(snippet).toLong()

    /**
     * The sample has one case for each block kind: a documented function, a class with a method,
     * an arrow function in a const, a named class expression in a const, and a function nested in
     * another.
     */
    private val code by lazy {
        file(
            "shapes.js", """
            /** Adds. */
            function add(a, b) { return a + b; }
            class Point extends Base {
              move(dx) { this.x += dx; }
            }
            const mul = (a, b) => { return a * b; };
            const K = class Named { run() {} };
            function outer() { function inner() {} }
            """
        )
    }

    private val ts by lazy {
        file(
            "box.ts", """
            import { A } from './a';
            class Box<T> {
              private value: T;
              constructor(v: T) { this.value = v; }
              get(): T { return this.value; }
            }
            function id<T>(x: T): T { return x; }
            """
        )
    }

    @Test
    fun `imports provider reports ES module, dynamic and CommonJS imports at top level`() = runBlocking {
        // There are nine statements. The require inside f is not at top level, so no entry is
        // expected for it.
        val js = file(
            "app.js", """
            import React, { useState as useS } from 'react';
            import * as path from "node:path";
            import data from './data.json' with { type: 'json' };
            import './side.css';
            import img from 'data:image/png;base64,AAAA';
            const fs = require('fs');
            const { join, resolve: res } = require('path');
            const lazy = await import('./lazy.js', { with: { type: 'json' } });
            function f() { const x = require('inner'); }
            """
        )
        val provider = PsiJavaScriptImportsProvider(JVMDocumentProvider, JVMLanguageProvider, syntaxNodeProvider)
        assertTrue(provider.isApplicable(js))
        val imports = provider.collectImports(js).toList()
        // Each binding is one entry. React's default and named imports give two entries, the
        // destructured require gives one per property, and the side-effect CSS import has no name.
        // source splits a relative path into "." and the file name, keeps package names whole, and
        // for the data URI keeps only the part before its first semicolon.
        assertEquals(
            listOf(
                Triple(listOf("react"), "React", null),
                Triple(listOf("react"), "useState", "useS"),
                Triple(listOf("node:path"), "*", "path"),
                Triple(listOf(".", "data.json"), "data", null),
                Triple(listOf(".", "side.css"), null, null),
                Triple(listOf("data:image/png"), "img", null),
                Triple(listOf("fs"), "fs", null),
                Triple(listOf("path"), "join", null),
                Triple(listOf("path"), "resolve", "res"),
                Triple(listOf(".", "lazy.js"), "lazy", null),
            ),
            imports.map { Triple(it.source, it.name, it.alias) },
        )
        // For join, content is the whole declaring statement, not just its binding.
        assertEquals("const { join, resolve: res } = require('path');", imports[7].content)
        // Import attributes become nested Options. In these, Left holds a nested object and Right
        // holds a plain string value.
        val json = Options(mapOf("with" to Either.Left(Options(mapOf("type" to Either.Right("json"))))))
        assertEquals(JavaScriptImportMetadata(Either.Left("./data.json"), json), imports[3].metadata)
        // The options object of the dynamic import produces the same structure as the static with
        // clause.
        assertEquals(JavaScriptImportMetadata(Either.Left("./lazy.js"), json), imports[9].metadata)
        // For a data URI the resource is the parsed DataURI on the Right side, not the raw string
        // on the Left.
        val dataUri = (imports[5].metadata as JavaScriptImportMetadata).resource as Either.Right<DataURI>
        // true goes with the ;base64 part of the URI. The parse test below has none and gets
        // false.
        assertEquals(DataURI(DataURI.MediaType("image/png"), true, "AAAA"), dataUri.value)
    }

    @Test
    fun `data URIs without a media type are text, and other strings are not data URIs`() {
        // With no media type before the parameters, the type falls back to text/plain, while the
        // charset parameter is kept.
        assertEquals(DataURI(DataURI.MediaType("text/plain", mapOf("charset" to "utf-8")), false, "x"), UriDataSchemeParser().parse("data:;charset=utf-8,x"))
        // Without a comma there is no data part, so the parse yields null.
        assertNull(UriDataSchemeParser().parse("data:text/plain"))
        assertNull(UriDataSchemeParser().parse("./data.js"))
    }

    @Test
    fun `code-block provider finds top-level functions, classes and their members`() = runBlocking {
        // Every block type is requested, so nothing is filtered out by type.
        val blocks = PsiJavaScriptCodeBlockProvider(JVMDocumentProvider, syntaxNodeProvider)
            .collectCodeBlockSequence(code, BlockTypeOptions(CodeBlockType.entries.toSet())).toList()
        // Blocks come in source order. The arrow function and the class expression are identified
        // by their const names, mul and K, although K's declaration text keeps Named. inner,
        // nested in outer, is not listed.
        assertEquals(
            listOf(
                Triple(CodeBlockType.FUNCTION, "add", "function add(a, b)"),
                Triple(CodeBlockType.CLASS, "Point", "class Point extends Base"),
                Triple(CodeBlockType.FUNCTION, "move", "move(dx)"),
                Triple(CodeBlockType.FUNCTION, "mul", "const mul = (a, b) =>"),
                Triple(CodeBlockType.CLASS, "K", "const K = class Named"),
                Triple(CodeBlockType.FUNCTION, "run", "run()"),
                Triple(CodeBlockType.FUNCTION, "outer", "function outer()"),
            ),
            blocks.map { Triple(it.type, it.identifier?.text, it.declaration.text) },
        )
        assertEquals("/** Adds. */", blocks[0].documentation?.text)
        // The body text includes its braces.
        assertEquals("{ return a + b; }", blocks[0].body?.text)
    }

    @Test
    fun `symbol collectors find JavaScript and TypeScript declarations outside blocks`() = runBlocking {
        val js = JavascriptSymbolCollector(JVMLanguageProvider, JVMDocumentProvider, syntaxNodeProvider).collectSymbols(code)
        // Parameters count as symbols, so a and b appear twice, once for add and once for mul. The
        // class expression shows up under Named, while the consts mul and K and the nested inner
        // do not appear.
        assertEquals(listOf("add", "a", "b", "Point", "move", "dx", "a", "b", "Named", "run", "outer"), js.map { it.name })
        // Symbol offsets are Int, so they are widened to Long to compare with offsetOf.
        assertEquals(code.offsetOf("Point"), js[3].offset.toLong())

        val collector = TypescriptSymbolCollector(JVMLanguageProvider, JVMDocumentProvider, syntaxNodeProvider)
        // TypeScript symbols carry a kind. The property value is a FIELD, the constructor counts
        // as a FUNCTION, and the import binding A is not listed.
        assertEquals(
            listOf("Box" to "CLASS", "value" to "FIELD", "constructor" to "FUNCTION", "v" to "PARAMETER", "get" to "FUNCTION", "id" to "FUNCTION", "x" to "PARAMETER"),
            collector.collectSymbols(ts).map { it.name to it.type },
        )
        // bindTo gives a collector limited to the given kinds, so only the class remains.
        assertEquals(listOf("Box"), collector.bindTo(setOf(TypescriptSymbolCollector.SymbolType.CLASS)).collectSymbols(ts).map { it.name })
        // The TypeScript collector is not applicable to the .js file.
        assertTrue(!collector.isApplicable(code))
    }

    @Test
    fun `local resolve finds the declaration in the nearest scope`() = runBlocking {
        val js = JavascriptLocalResolveProvider(JVMLanguageProvider, JVMDocumentProvider, syntaxNodeProvider)
        // Each use resolves to the parameter of its own function. The a in a + b goes to add's
        // parameter, and the a in a * b goes to mul's, not to the first a in the file.
        assertEquals(listOf(code.offsetOf("a, b) {").toInt()), js.resolve(code, code.offsetOf("a + b")).map { it.offset })
        assertEquals(listOf(code.offsetOf("a, b) =>").toInt()), js.resolve(code, code.offsetOf("a * b")).map { it.offset })
        val tsResolve = TypescriptLocalResolveProvider(JVMLanguageProvider, JVMDocumentProvider, syntaxNodeProvider)
        // x in the body of id resolves to the parameter declared as x: T.
        assertEquals(listOf(ts.offsetOf("x: T)").toInt()), tsResolve.resolve(ts, ts.offsetOf("x; }")).map { it.offset })
    }
}
