package org.jetbrains.diogen.analysis.freeze

import org.jetbrains.diogen.analysis.freeze.FreezeCauseResult.StarvationGroup

// Orders starvation groups by descending thread count.
internal class StarvationGroupComparator : Comparator<StarvationGroup> {
    /**
     * Swapped arguments give descending order. Equal counts return 0, so a stable sort keeps their
     * input order.
     */
    override fun compare(a: StarvationGroup, b: StarvationGroup): Int =
        b.count.compareTo(a.count)
}
