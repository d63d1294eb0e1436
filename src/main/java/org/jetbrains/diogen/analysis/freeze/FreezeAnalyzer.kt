package org.jetbrains.diogen.analysis.freeze

// Frame markers of transferred write-action events.
private const val WA_TRANSFER_EVENT_MARKER = "InternalThreading\$TransferredWriteActionEvent"
private const val WA_BLOCKING_WAIT_MARKER = "$WA_TRANSFER_EVENT_MARKER.blockingWait"

private const val RUNNING_STATE_SUFFIX = ", state: RUNNING"

private const val STARVATION_THRESHOLD = 16

// 64-bit FNV hash parameters.
private val FNV_OFFSET_64 = 0xcbf29ce484222325uL.toLong()
private val FNV_PRIME_64 = 0x100000001b3uL.toLong()
