/*
 * Reads the dump file named by the first argument, parses it, runs `FreezeAnalyzer` and prints
 * each result field, printing "none" for a missing cause, a missing EDT or an empty list.
 */
package org.jetbrains.diogen.analysis.freeze

import java.io.File

/** Example: prints the freeze analysis of the thread dump file named as the first argument. */
fun main(args: Array<String>) {
    val result = FreezeAnalyzer.analyze(ParsedThreadDump.parse(File(args[0]).readText()))
    // Names are joined with `joinToString`'s default ", " separator.
    fun names(traces: List<ParsedThreadDump.Trace>) = traces.joinToString { it.name }.ifEmpty { "none" }
    println("cause: ${result.cause?.name ?: "none"}")
    println("edt: ${result.edt?.name ?: "none"}")
    println("raThreads: ${names(result.raThreads)}")
    println("blockedThreads: ${names(result.blockedThreads)}")
    println("starvationGroups: ${result.starvationGroups.joinToString { "${it.representative.name} (${it.count})" }.ifEmpty { "none" }}")
    println("waOriginators: ${names(result.waOriginators)}")
}
