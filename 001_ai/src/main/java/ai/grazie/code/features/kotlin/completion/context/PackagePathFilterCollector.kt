package ai.grazie.code.features.kotlin.completion.context

import kotlinx.coroutines.flow.FlowCollector

// Passes on only the values whose package name equals the imported package path.
class PackagePathFilterCollector<Path>(
    private val collector: FlowCollector<Path>,
    private val resolver: KotlinImportsResolver<Path>,
    private val packagePath: String
) : FlowCollector<Path> {
    override suspend fun emit(value: Path) {
        // Compares the exact package name, so values in subpackages or a parent package are
        // dropped; a value whose package provider returns null is never forwarded.
        val declarationPackage = resolver.packageProvider.getPackageName(value)
        if (declarationPackage == packagePath) {
            collector.emit(value)
        }
    }
}
