/*
 * Parses JavaScript, JSX and TypeScript sources and checks the shape of the tree by finding nodes
 * of given element types. Each test first passes the root through parsed. That check requires the
 * root to span the whole text and the leaves to join back into it exactly, so no character is
 * dropped or duplicated. The cases include a regex after an operator, a placeholder in a template
 * string, JSX next to a less-than comparison, nested generics, and an unclosed block that must
 * still give a complete tree.
 */
package fleet.com.intellij.lang.javascript

import fleet.com.intellij.javascript.JsxPsiParser
import fleet.com.intellij.javascript.TxPsiParser
import fleet.com.intellij.lang.ASTNode
import fleet.com.intellij.lang.typescript.BasicTypeScriptElementTypes
import fleet.com.intellij.psi.TokenType
import fleet.com.intellij.psi.tree.IElementType
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class JavaScriptParserTest {
    /**
     * Walks the tree in pre-order, lazily, starting with this node.
     */
    private fun ASTNode.all(): Sequence<ASTNode> = sequenceOf(this) + children.asSequence().flatMap { it.all() }

    /**
     * Joining leaf texts gives back the source only when the leaves cover it without gaps or
     * overlaps.
     */
    private fun ASTNode.leafText(): String = all().filter { it.children.isEmpty() }.joinToString("") { it.text }

    /**
     * Element types are compared by identity and found in pre-order, so outer nodes come before
     * inner ones.
     */
    private fun ASTNode.find(type: IElementType): List<ASTNode> = all().filter { it.elementType === type }.toList()

    private fun parsed(root: ASTNode, text: String): ASTNode {
        assertEquals(0, root.startOffset)
        assertEquals(text.length, root.endOffset)
        assertEquals(text, root.leafText())
        return root
    }

    @Test
    fun `JavaScript file gives imports, functions, classes and arrow functions`() {
        // ${'$'} puts a literal $ into the Kotlin raw string, so the source holds a template
        // placeholder. The regex /a[/]b+c/g follows a +, where a slash starts a regex rather than
        // a division.
        val text = """
            import React, { useState } from 'react';
            /** Greets. */
            export function greet(name, times = 1) {
              const s = `Hello ${'$'}{ {n: name}.n }!`;
              return s.repeat(times) / 2 / times + /a[/]b+c/g.source;
            }
            class Point extends Base {
              constructor(x, y) { super(); this.x = x; }
            }
            const add = (a, b) => a + b;
        """.trimIndent()
        val root = parsed(JsxPsiParser().parse(text), text)
        assertEquals(JSFileElementTypes.FILE, root.elementType)
        // Whitespace nodes are removed so only the top-level statements are compared.
        val top = root.children.map { it.elementType }.filter { it !== TokenType.WHITE_SPACE }
        assertEquals(listOf(JSElementTypes.IMPORT_DECLARATION, JSElementTypes.FUNCTION_DECLARATION, JSElementTypes.CLASS, JSElementTypes.VAR_STATEMENT), top)
        val function = root.find(JSElementTypes.FUNCTION_DECLARATION).first()
        assertTrue(function.text.startsWith("/** Greets. */"), "the doc comment belongs to the function")
        assertEquals(1, function.find(JSElementTypes.RETURN_STATEMENT).size, "the lazily parsed body is parsed")
        assertTrue(function.children.last().elementType in JSExtendedLanguagesTokenSetProvider.BLOCK_STATEMENTS)
        assertEquals(1, root.find(JSTokenTypes.REGEXP_LITERAL).size)
        assertEquals(1, root.find(JSElementTypes.OBJECT_LITERAL_EXPRESSION).size, "braces inside a template placeholder")
        // The count is 2 because the class constructor is also a FUNCTION_DECLARATION.
        assertEquals(2, root.find(JSElementTypes.FUNCTION_DECLARATION).size, "the function and the constructor")
        assertTrue(root.find(JSElementTypes.FUNCTION_EXPRESSION).any { it.text == "(a, b) => a + b" })
    }

    @Test
    fun `JSX tags become literal expressions with attributes and embedded expressions`() {
        // The second statement, a < b, must parse as a comparison and not as a tag.
        val text = "const App = () => <div className=\"app\" onClick={() => go(1)}>Hi {name}<br/></div>;\nconst n = a < b;"
        val root = parsed(JsxPsiParser().parse(text), text)
        val tags = root.find(JSElementTypes.JSX_XML_LITERAL_EXPRESSION)
        // In pre-order, the outer div comes before the br inside it.
        assertEquals(listOf("<div className=\"app\" onClick={() => go(1)}>Hi {name}<br/></div>", "<br/>"), tags.map { it.text })
        assertEquals(listOf("className=\"app\"", "onClick={() => go(1)}"), root.find(JSElementTypes.XML_ATTRIBUTE).map { it.text })
        // The attribute's expression comes before the child text expression, in source order.
        assertEquals(listOf("{() => go(1)}", "{name}"), root.find(JSElementTypes.EMBEDDED_EXPRESSION).map { it.text })
        assertEquals(listOf("a < b"), root.find(JSElementTypes.BINARY_EXPRESSION).map { it.text })
    }

    @Test
    fun `TypeScript file gives interfaces, generic classes, typed functions and typed bodies`() {
        val text = """
            import { Foo } from './foo';
            interface Shape<T> { area(): number }
            export class Box<T extends Shape<number>> implements Shape<T> {
              private items: Array<Array<T>> = [];
              add(item: T): void { const n: number = 1; }
            }
            function id<T>(x: T): T { return x; }
        """.trimIndent()
        val root = parsed(TxPsiParser().parse(text), text)
        val top = root.children.map { it.elementType }.filter { it !== TokenType.WHITE_SPACE }
        assertEquals(listOf(JSElementTypes.IMPORT_DECLARATION, JSElementTypes.TYPESCRIPT_INTERFACE, JSElementTypes.TYPESCRIPT_CLASS, JSElementTypes.TYPESCRIPT_FUNCTION), top)
        // Shape<number> inside the bound is an argument list, not a parameter list, so only three
        // parameter lists are found.
        assertEquals(listOf("<T>", "<T extends Shape<number>>", "<T>"), root.find(BasicTypeScriptElementTypes.TYPE_PARAMETER_LIST).map { it.text })
        // Exactly one node is found: the const inside the method body, not the class field.
        assertEquals(1, root.find(BasicTypeScriptElementTypes.TYPESCRIPT_VARIABLE).size, "a method body is parsed as TypeScript")
        // treeParent is the generic type that owns each argument list. The filter keeps only the
        // outer Array<Array<T>>, because the inner one starts with "Array<T".
        assertEquals(listOf("Array<Array<T>>"), root.find(BasicTypeScriptElementTypes.TYPE_ARGUMENT_LIST).map { it.treeParent!!.text }.filter { it.startsWith("Array<Array") })
    }

    @Test
    fun `an unclosed block gives an error and the tree still covers the text`() {
        // Both the if block and the function body are left unclosed.
        val text = "function f() {\n  if (x) { g();\n"
        val root = parsed(JsxPsiParser().parse(text), text)
        assertTrue(root.find(TokenType.ERROR_ELEMENT).isNotEmpty())
        assertEquals(1, root.find(JSElementTypes.FUNCTION_DECLARATION).size)
    }
}
