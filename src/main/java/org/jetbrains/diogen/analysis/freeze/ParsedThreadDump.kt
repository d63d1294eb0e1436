/*
 * Turns thread-dump text into a list of traces in a single pass. `parse` collects non-blank
 * trimmed lines into a block and hands each finished block to `parseBlock`. `parseBlock` decides
 * from the block's first line whether it is a thread, a coroutine or something to skip. `frames`
 * strips the `at ` prefix from the lines that remain.
 */
package org.jetbrains.diogen.analysis.freeze

/**
 * A thread dump as the IDE writes it on a freeze, one [Trace] per block of lines, in the order of
 * the text.
 */
class ParsedThreadDump(@JvmField val traces: List<Trace>) {

    /** A thread or coroutine entry: [state] is empty where the dump gives none. */
    class Trace(@JvmField val name: String, @JvmField val state: String, @JvmField val frames: List<String>)

    companion object {
        private const val STATE_PREFIX = "java.lang.Thread.State:"

        /**
         * Blocks are separated by blank lines. A block that starts with `"name" …` is a thread, with
         * an optional `java.lang.Thread.State: X` line next; one that starts with `- name` is a
         * coroutine entry; any other block, such as a title, is skipped. The remaining lines,
         * trimmed and without a leading `at `, are the frames: lock, state and nested coroutine
         * lines included.
         */
        @JvmStatic
        fun parse(text: String): ParsedThreadDump {
            val traces = ArrayList<Trace>()
            val block = ArrayList<String>()
            // The extra empty line forces the last block to be flushed when the text does not end
            // in a blank line; for example "\"A\"\n\tat x" still gives trace A.
            for (line in text.lines() + "") {
                val trimmed = line.trim()
                if (trimmed.isNotEmpty()) {
                    block.add(trimmed)
                } else if (block.isNotEmpty()) {
                    parseBlock(block)?.let { traces.add(it) }
                    // Clearing is safe because `parseBlock` keeps only new lists built by `drop`
                    // and `map`, never `block` itself.
                    block.clear()
                }
            }
            return ParsedThreadDump(traces)
        }

        private fun parseBlock(lines: List<String>): Trace? {
            val header = lines.first()
            val body = lines.drop(1)
            return when {
                header.startsWith("\"") -> {
                    val stateLine = body.firstOrNull()?.takeIf { it.startsWith(STATE_PREFIX) }
                    // Only the first word after the prefix is kept, so "TIMED_WAITING (sleeping)"
                    // becomes "TIMED_WAITING".
                    val state = stateLine?.removePrefix(STATE_PREFIX)?.trim()?.substringBefore(' ') ?: ""
                    // The name is the text between the first quote and the next quote, so
                    // "\"AWT-EventQueue-0\" prio=0" gives AWT-EventQueue-0.
                    Trace(header.substring(1).substringBefore('"'), state, frames(if (stateLine == null) body else body.drop(1)))
                }
                // The rest of a coroutine header, quotes and state text included, becomes the
                // name, and its state is always empty.
                header.startsWith("- ") -> Trace(header.removePrefix("- "), "", frames(body))
                else -> null
            }
        }

        private fun frames(lines: List<String>): List<String> = lines.map { it.removePrefix("at ") }
    }
}
