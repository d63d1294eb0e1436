/*
 * Classifies exception class names and stack-frame callables by plain string tests: exact
 * equality, substring or prefix matches against fixed lists, with no shared state and no required
 * call order.
 */
package org.jetbrains.diogen.analysis.exception

internal object ExceptionFrameFilters {

    const val SUPPRESSED_TRACE_NAME = "Suppressed"
    private const val STACK_OVERFLOW_ERROR = "java.lang.StackOverflowError"

    /**
     * Matched anywhere in the callable with contains, so a fragment like ".error" hits every
     * callable whose text holds it, not only methods with that name.
     */
    private val LOGGING_AND_ASSERTION_FRAGMENTS = arrayOf(
        "Logger", ".assert", ".error", ".currentStackTrace",
        ".logStateError", "LoadingState.checkOccurred",
        "ThreadingAssertions", ".logError",
    )

    /**
     * Matched only at the start of the callable; "com.sun." is listed because "sun." does not
     * cover it.
     */
    private val RUNTIME_PREFIXES = arrayOf(
        "jdk.", "java.", "javax.", "kotlin.", "kotlinx.", "groovy.", "sun.", "com.sun.",
    )

    private val DIAGNOSTIC_PREFIXES = arrayOf(
        "com.intellij.diagnostic.PluginException",
        "com.intellij.diagnostic.PluginProblemReporterImpl",
        "JetBrains.Diagnostics.Log",
        "JetBrains.Diagnostics.Assertion",
    )

    /**
     * Exact equality, so subclass names never match.
     */
    fun isStackOverflowError(exceptionClassName: String): Boolean =
        exceptionClassName == STACK_OVERFLOW_ERROR

    fun isCoroutineSuppressedTrace(exceptionClassName: String): Boolean =
        exceptionClassName.contains("kotlinx.coroutines")

    /**
     * True if the callable belongs to logging or assertion code, a runtime library,
     * Scala outside `scala.meta.intellij.`, or the diagnostics infrastructure.
     */
    fun isIgnoredCallable(callable: String): Boolean =
        LOGGING_AND_ASSERTION_FRAGMENTS.any { callable.contains(it) }
                || RUNTIME_PREFIXES.any { callable.startsWith(it) }
                || callable.startsWith("scala.") && !callable.startsWith("scala.meta.intellij.")
                || DIAGNOSTIC_PREFIXES.any { callable.startsWith(it) }
}
