package ai.grazie.utils.mpp

import java.io.InputStream

/**
 * Reads data files (vocabularies, models) by path from some store.
 */
interface DataLoader {
    suspend fun bytes(path: Path): ByteArray

    /**
     * Decodes as UTF-8; malformed bytes become replacement characters instead of failing.
     */
    suspend fun text(path: Path): String = bytes(path).decodeToString()

    /**
     * A '/'-separated path of a data file below the loader's root.
     */
    data class Path(val segments: List<String>) {
        constructor(vararg segments: String) : this(segments.toList())

        // The result always starts with '/': Path("a", "b") gives "/a/b", and an empty path gives
        // "/".
        fun toAbsolutePath(): String = segments.joinToString("/", prefix = "/")
    }
}

/**
 * A loader at the root of its store, the one handed to [FromResourceProvider.load].
 */
interface RootDataLoader : DataLoader

/**
 * A root loader that opens each data file as a stream.
 */
interface RootStreamDataLoader : RootDataLoader {
    fun stream(path: DataLoader.Path): InputStream

    /**
     * use closes the stream even when reading fails.
     */
    override suspend fun bytes(path: DataLoader.Path): ByteArray = stream(path).use { it.readBytes() }
}

/**
 * Reads the data files of [loader] below the directory [prefix].
 */
class PrefixedDataLoader(private val prefix: DataLoader.Path, private val loader: DataLoader) : DataLoader {
    override suspend fun bytes(path: DataLoader.Path): ByteArray = loader.bytes(prefixed(path))

    /**
     * Forwards to loader.text so that loader's own decoding applies.
     */
    override suspend fun text(path: DataLoader.Path): String = loader.text(prefixed(path))

    suspend fun text(name: String): String = text(DataLoader.Path(name))

    /**
     * Prefix segments come first: prefix models and path vocab.txt give /models/vocab.txt.
     */
    private fun prefixed(path: DataLoader.Path) = DataLoader.Path(prefix.segments + path.segments)
}

/**
 * Builds a [T] from data files read through a loader.
 */
interface FromResourceProvider<out T> {
    suspend fun load(loader: RootDataLoader): T?
}
