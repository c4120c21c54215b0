/*
 * Checks which declarations the Go and Rust symbol collectors report on small sources, and in what
 * order. names() writes the code to a temp file, collects its symbols, asserts that each symbol's
 * name appears verbatim at its offset, and returns the names in the order reported.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset.utils

import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.writeText
import kotlin.test.assertEquals

class CachingGoRustSymbolCollectorsTest {
    @TempDir
    lateinit var dir: Path

    private suspend fun names(collector: CachingCommonSymbolCollector, name: String, code: String): List<String> {
        val file = dir.resolve(name).also { it.writeText(code) }
        // The substring check shows that each offset is a character offset of the name itself
        // within the file text.
        return collector.collectSymbols(file).onEach { assertEquals(it.name, code.substring(it.offset, it.offset + it.name.length)) }.map { it.name }
    }

    @Test
    fun `go collector finds types, fields, interface methods, functions and methods but no locals`() = runBlocking {
        val code = """
            |package main
            |
            |import "fmt"
            |
            |type Point struct {
            |    X, Y int
            |    label string
            |}
            |
            |type Shape interface {
            |    Area() float64
            |}
            |
            |func (p *Point) Area() float64 { inner := 1; return float64(inner) }
            |
            |func main() { fmt.Println(Point{}) }
            |""".trimMargin()
        // Area appears twice, once as the interface method and once as the method on *Point, while
        // the local inner, the import and the package name are left out.
        assertEquals(listOf("Point", "X", "Y", "label", "Shape", "Area", "Area", "main"), names(CachingGoSymbolCollector(emptyMap()), "main.go", code))
    }

    @Test
    fun `rust collector finds structs, fields, traits, module declarations and functions but not uses or locals`() = runBlocking {
        val code = """
            |extern crate core;
            |use std::fmt;
            |mod util;
            |
            |pub struct Point { pub x: i32, y: i32 }
            |
            |trait Shape { fn area(&self) -> f64; }
            |
            |impl Point { fn new() -> Self { fn local() {} Point { x: 0, y: 0 } } }
            |
            |fn main() {}
            |""".trimMargin()
        // extern crate, use and the nested fn local are left out, while mod util is kept and new
        // is reported from the impl block.
        assertEquals(listOf("util", "Point", "x", "y", "Shape", "area", "new", "main"), names(CachingRustSymbolCollector(emptyMap()), "main.rs", code))
    }
}
