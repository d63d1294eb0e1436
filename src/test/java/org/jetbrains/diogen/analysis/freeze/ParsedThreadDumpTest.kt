/*
 * Checks `ParsedThreadDump.parse` on a dump that mixes threads, a title and coroutines, and on
 * blank input.
 */
package org.jetbrains.diogen.analysis.freeze

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ParsedThreadDumpTest {

    @Test
    fun `threads and coroutine entries become traces in order, title blocks are skipped`() {
        // The raw string writes a dollar sign as ${'$'} because a bare one would start a template.
        // `trimIndent` removes only the common spaces, so the tab-led frame lines keep their tab
        // until `parse` trims it.
        val dump = ParsedThreadDump.parse(
            """
            "AWT-EventQueue-0" prio=0 tid=0x0 nid=0x0 waiting on condition
                 java.lang.Thread.State: WAITING
             on java.util.concurrent.locks.AbstractQueuedSynchronizer${'$'}ConditionObject@5ab4f3ba
            	at java.base@17.0.9/jdk.internal.misc.Unsafe.park(Native Method)
            	at com.example.Editor.save(Editor.kt:10)

            "Reader" prio=0 tid=0x0 nid=0x0 runnable
            	at java.base@17.0.9/sun.nio.ch.Net.poll(Native Method)
            	(in native)

            ---------- Coroutine dump ----------

            - "indexing":StandaloneCoroutine{Active}@1f2e, state: RUNNING
            	at com.example.Indexer.run(Indexer.kt:5)
            	- JobImpl{Active}@77
            """.trimIndent()
        )

        // The coroutine name keeps its quotes and state text, and the title block between the
        // threads and the coroutine gives no trace.
        assertEquals(listOf("AWT-EventQueue-0", "Reader", "\"indexing\":StandaloneCoroutine{Active}@1f2e, state: RUNNING"),
            dump.traces.map { it.name })
        // Reader has no state line, so its state is empty and its first body line stays a frame;
        // coroutine entries never get a state.
        assertEquals(listOf("WAITING", "", ""), dump.traces.map { it.state })
        // The lock line, the "(in native)" note and the nested "- JobImpl" line are all kept as
        // frames, losing only indentation and any `at ` prefix.
        assertEquals(
            listOf(
                listOf(
                    "on java.util.concurrent.locks.AbstractQueuedSynchronizer\$ConditionObject@5ab4f3ba",
                    "java.base@17.0.9/jdk.internal.misc.Unsafe.park(Native Method)",
                    "com.example.Editor.save(Editor.kt:10)",
                ),
                listOf("java.base@17.0.9/sun.nio.ch.Net.poll(Native Method)", "(in native)"),
                listOf("com.example.Indexer.run(Indexer.kt:5)", "- JobImpl{Active}@77"),
            ),
            dump.traces.map { it.frames },
        )
    }

    @Test
    fun `blank text gives no traces`() {
        // Whitespace-only lines are blank after trimming, so no block is ever started.
        assertTrue(ParsedThreadDump.parse(" \n\n").traces.isEmpty())
    }
}
