/*
 * Checks `FreezeAnalyzer` on small synthetic dumps. The helpers build thread text, parse it with
 * `ParsedThreadDump` and analyze it, so each test states only the threads that matter.
 */
package org.jetbrains.diogen.analysis.freeze

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class FreezeAnalyzerTest {

    /**
     * Builds the shape `parse` recognises: a quoted-name header, the state line directly after it,
     * then tab-indented `at` frames.
     */
    private fun thread(name: String, state: String, vararg frames: String): String =
        "\"$name\" prio=0 tid=0x0 nid=0x0\n    java.lang.Thread.State: $state\n" + frames.joinToString("\n") { "\tat $it" }

    /**
     * Blocks are joined with a blank line because `parse` ends a trace only at a blank line;
     * without it, every block would merge into the first thread.
     */
    private fun analyze(vararg blocks: String): FreezeCauseResult =
        FreezeAnalyzer.analyze(ParsedThreadDump.parse(blocks.joinToString("\n\n")))

    /**
     * A parked EDT, used where the EDT must be present but must not itself be the cause.
     */
    private val waitingEdt = thread("AWT-EventQueue-0", "WAITING", "jdk.internal.misc.Unsafe.park", "java.awt.EventQueue.dispatchEvent")

    @Test
    fun `a busy EDT is the cause, one running only filtered frames is not`() {
        val busy = analyze(thread("AWT-EventQueue-0", "RUNNABLE", "com.example.Editor.save", "java.awt.EventQueue.dispatchEvent"))
        assertSame(busy.edt, busy.cause)
        // The test expects paint and dispatch frames to be filtered out, so this RUNNABLE EDT
        // gives no cause.
        val idle = analyze(thread("AWT-EventQueue-0", "RUNNABLE", "javax.swing.JComponent.paint", "java.awt.EventQueue.dispatchEvent"))
        assertEquals("AWT-EventQueue-0", idle.edt?.name)
        assertNull(idle.cause)
    }

    @Test
    fun `read-action holders and the threads blocked behind them`() {
        val readAction = "com.intellij.openapi.application.ReadAction.compute"
        val result = analyze(
            waitingEdt,
            thread("Holder", "RUNNABLE", "com.example.Index.scan", readAction),
            thread("Waiter", "WAITING", "jdk.internal.misc.Unsafe.park", readAction),
            thread("Idle", "RUNNABLE", "com.example.Server.accept"),
            "- \"highlighting\":StandaloneCoroutine{Active}@1, state: RUNNING\n\tat $readAction",
        )
        // The RUNNABLE holder and the RUNNING coroutine inside `ReadAction.compute` are expected
        // as holders in dump order. The WAITING thread in the same call is expected among the
        // blocked instead, and Idle, with no read action, appears in neither list.
        assertEquals(listOf("Holder", "\"highlighting\":StandaloneCoroutine{Active}@1, state: RUNNING"), result.raThreads.map { it.name })
        assertEquals(listOf("Waiter"), result.blockedThreads.map { it.name })
        assertEquals("Holder", result.cause?.name)
    }

    @Test
    fun `originators of a write action transferred to the EDT`() {
        val event = "com.intellij.util.concurrency.InternalThreading\$TransferredWriteActionEvent"
        val originator = thread("Originator", "WAITING", "$event.blockingWait", "com.example.Refactoring.run")
        val transferred = analyze(thread("AWT-EventQueue-0", "RUNNABLE", "$event.dispatch"), originator)
        assertEquals(listOf("Originator"), transferred.waOriginators.map { it.name })
        // With the EDT parked rather than dispatching the transferred event, the same originator
        // is not reported.
        assertTrue(analyze(waitingEdt, originator).waOriginators.isEmpty())
    }

    @Test
    fun `starving threads with one stack are grouped, larger groups first`() {
        val pool = { name: String, frame: String -> thread(name, "WAITING", "jdk.internal.misc.Unsafe.park", frame) }
        val result = analyze(
            waitingEdt,
            *Array(16) { pool("B-$it", "com.example.Cache.get") },
            *Array(17) { pool("A-$it", "com.example.Index.get") },
            *Array(15) { pool("C-$it", "com.example.Vfs.get") },
            *Array(20) { pool("Idle-$it", "java.util.concurrent.ThreadPoolExecutor.getTask") },
        )
        // Groups of 17 and 16 identical stacks are reported largest first and a group of 15 is
        // not, so the cut lies between 15 and 16. The 20 threads idling in `getTask` are not
        // reported, and each representative is the group's first thread in dump order.
        assertEquals(listOf("A-0" to 17, "B-0" to 16), result.starvationGroups.map { it.representative.name to it.count })
        assertEquals("A-0", result.cause?.name)
    }

    @Test
    fun `a dump with no EDT gives an empty result`() {
        // With no AWT-EventQueue thread, even a read-action holder is not reported.
        val result = analyze(thread("Holder", "RUNNABLE", "com.example.Index.scan", "com.intellij.openapi.application.ReadAction.compute"))
        assertNull(result.edt)
        assertNull(result.cause)
        assertTrue(result.raThreads.isEmpty())
    }
}
