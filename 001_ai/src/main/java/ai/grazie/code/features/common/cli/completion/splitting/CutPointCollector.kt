/*
 * Exposes a mutable list into which cut points are gathered.
 */
package ai.grazie.code.features.common.cli.completion.splitting

interface CutPointCollector {
    val cutPoints: MutableList<CutPoint>
}
