package org.jetbrains.diogen.analysis.freeze

// Frame markers of transferred write-action events.
private const val WA_TRANSFER_EVENT_MARKER = "InternalThreading\$TransferredWriteActionEvent"
private const val WA_BLOCKING_WAIT_MARKER = "$WA_TRANSFER_EVENT_MARKER.blockingWait"

private const val RUNNING_STATE_SUFFIX = ", state: RUNNING"

private const val STARVATION_THRESHOLD = 16

// 64-bit FNV hash parameters.
private val FNV_OFFSET_64 = 0xcbf29ce484222325uL.toLong()
private val FNV_PRIME_64 = 0x100000001b3uL.toLong()

private const val READ_ACTION_MARKER = "ReadAction"
private const val EDT_NAME_PREFIX = "AWT-EventQueue"

/**
 * Names the cause of a freeze in a parsed thread dump: the EDT itself when it is busy, else a
 * thread holding a read action, else the largest group of starving threads.
 */
object FreezeAnalyzer {

    /**
     * Finds the first `AWT-EventQueue` trace; all lists come from the other traces, in dump order.
     * With no EDT, the result is empty.
     */
    @JvmStatic
    fun analyze(dump: ParsedThreadDump): FreezeCauseResult {
        val edt = dump.traces.firstOrNull { it.name.startsWith(EDT_NAME_PREFIX) }
            ?: return FreezeCauseResult(null, null, emptyList())
        val others = dump.traces.filter { it !== edt }
        val (raThreads, blockedThreads) = others.filter { it.hasFrame(READ_ACTION_MARKER) }.partition { it.isRunning() }
        val waOriginators =
            if (edt.hasFrame(WA_TRANSFER_EVENT_MARKER)) others.filter { it.hasFrame(WA_BLOCKING_WAIT_MARKER) } else emptyList()
        // groupBy keeps the groups in the order in which they first appear; sortedWith is stable.
        val starvationGroups = others.filter { it.hasMeaningfulFrame() }
            .groupBy { framesHash(it.frames) }.values
            .filter { it.size >= STARVATION_THRESHOLD }
            .map { FreezeCauseResult.StarvationGroup(it.first(), it.size) }
            .sortedWith(StarvationGroupComparator())
        val cause = if (edt.isRunning() && edt.hasMeaningfulFrame()) edt
            else raThreads.firstOrNull() ?: starvationGroups.firstOrNull()?.representative
        return FreezeCauseResult(cause, edt, raThreads, blockedThreads, starvationGroups, waOriginators)
    }

    private fun ParsedThreadDump.Trace.hasFrame(marker: String): Boolean = frames.any { it.contains(marker) }

    private fun ParsedThreadDump.Trace.isRunning(): Boolean = state == "RUNNABLE" || name.endsWith(RUNNING_STATE_SUFFIX)

    private fun ParsedThreadDump.Trace.hasMeaningfulFrame(): Boolean =
        frames.any { frame -> FreezeFrameFilters.FILTERED_FRAMES.none { frame.contains(it) } }

    /** 64-bit FNV-1a over the frames, a newline between them. */
    private fun framesHash(frames: List<String>): Long {
        var hash = FNV_OFFSET_64
        for (c in frames.joinToString("\n")) {
            hash = (hash xor c.code.toLong()) * FNV_PRIME_64
        }
        return hash
    }
}
