/*
 * Holds feature data as named columns of parsed values. fromFeatures turns rows into columns, and
 * toFeatures turns the columns back into rows. read and write move the same layout as one JSON
 * object that maps each column name to an array.
 */
package com.jetbrains.ml.tools.data

import com.jetbrains.ml.api.feature.Feature
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromStream
import kotlinx.serialization.json.encodeToStream
import kotlinx.serialization.json.jsonArray
import java.io.InputStream
import java.io.OutputStream

/**
 * Columns keep their given order, and size is the row count that toFeatures uses to allocate rows.
 */
internal class DataFrame(
  val columns: List<Pair<String, List<ParsedFeature>>>,
  val size: Int
) {
  // The row count is the length of the longest column
  constructor(columns: Map<String, List<ParsedFeature>>) : this(columns.entries.map { it.key to it.value }, columns.values.maxOfOrNull { it.size } ?: 0)

  fun drop(toDrop: Iterable<String>): DataFrame {
    // Names that are not in the frame are ignored, and the row count is kept even if every column
    // is dropped.
    val newColumns = columns.filterNot { it.first in toDrop }
    return DataFrame(newColumns, size)
  }

  fun toFeatures(): List<List<Feature>> {
    val batch: MutableList<MutableList<Feature>> = MutableList(size) { mutableListOf() }
    for ((name, values) in columns) {
      // Each row collects one feature per column, in column order, so row i gets the i-th value of
      // every column.
      for ((rowI, value) in values.withIndex()) {
        val feature = value.toFeature(name)
        batch[rowI].add(feature)
      }
    }
    return batch
  }

  fun write(path: Path) {
    Files.newOutputStream(path).use(::write)
  }

  fun write(outputStream: OutputStream) {
    val json = JsonObject(columns.associate { (columnName, values) ->
      columnName to JsonArray(values.map { it.toJsonElement() })
    })
    Json.encodeToStream(json, outputStream)
  }

  companion object {
    fun read(path: Path): DataFrame = Files.newInputStream(path).use(DataFrame::read)

    fun read(inputStream: InputStream): DataFrame {
      val json: JsonObject = Json.decodeFromStream(inputStream)

      var rowsCount: Int? = null

      // The first column sets the expected length, and any later column of another length fails
      // the check with an IllegalStateException.
      val columns = json.keys.map { column ->
        val arr = json.getValue(column).jsonArray
        if (rowsCount != null) {
          check(arr.size == rowsCount) { "Inconsistent DataFrame: column $column has size ${arr.size} elements, but the dataframe has length $rowsCount" }
        } else rowsCount = arr.size
        val values = arr.map { v ->
          runCatching {
            ParsedFeature.fromJsonElement(v)
          }.getOrElse {
            throw Exception("Can't read value $v in column $column", it)
          }
        }
        column to values
      }
      // An empty JSON object leaves rowsCount null, which gives a frame with zero rows.
      return DataFrame(columns, rowsCount ?: 0)
    }

    fun fromFeatures(batch: List<Collection<Feature>>): DataFrame {
      if (batch.isEmpty()) {
        return DataFrame(mapOf())
      }
      // The first row defines the columns; a feature that a later row omits is written as null.
      val headers: Set<String> = batch.first().map { it.name }.toSet()
      val columns: Map<String, MutableList<ParsedFeature>> = headers.associateWith { mutableListOf() }
      batch.forEachIndexed { rowI, row ->
        for (value in row) {
          if (value.name !in headers)
            error("Batch row $rowI has feature $value which is not in the first row")
          val parsed = value.toSerializedFeature()
          columns.getValue(value.name).add(parsed)
        }
        // A column that gained nothing from this row still holds rowI entries, so Null is appended
        // to keep the columns aligned. For example, with columns a and b, a row 1 holding only a
        // leaves b at size 1, which then gets Null.
        columns.values.forEach { if (it.size == rowI) it.add(ParsedFeature.Null) }
      }
      return DataFrame(columns)
    }
  }
}
