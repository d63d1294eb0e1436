package org.jetbrains.diogen.analysis.freeze

import org.jetbrains.diogen.analysis.freeze.ParsedThreadDump.Trace

class FreezeCauseResult(
    @JvmField val cause: Trace?,
    @JvmField val edt: Trace?,
    @JvmField val raThreads: List<Trace>,
    @JvmField val blockedThreads: List<Trace> = emptyList(),
    @JvmField val starvationGroups: List<StarvationGroup> = emptyList(),
    @JvmField val waOriginators: List<Trace> = emptyList(),
) {
    /** A group of threads summarized by one representative trace and a thread count. */
    class StarvationGroup(@JvmField val representative: Trace, @JvmField val count: Int)
}
