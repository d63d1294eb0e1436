/*
 * Pins the name-based predicates of `ExceptionFrameFilters`: which fully qualified callables count
 * as ignored, and which exception class names count as stack overflows or coroutine-suppressed
 * traces.
 */
package org.jetbrains.diogen.analysis.exception

import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ExceptionFrameFiltersTest {

    @Test
    fun `ignored callables are logging, runtime, scala and diagnostics code`() {
        // Each name is also the assertion message, so a failure shows which entry broke.
        listOf(
            "com.example.Foo.errorOccurred",
            "java.util.ArrayList.get",
            "kotlinx.coroutines.BuildersKt.runBlocking",
            "scala.collection.immutable.List.map",
            "com.intellij.diagnostic.PluginException.createByClass",
        ).forEach { assertTrue(ExceptionFrameFilters.isIgnoredCallable(it), it) }
        assertFalse(ExceptionFrameFilters.isIgnoredCallable("com.example.Foo.bar"))
        // Some `scala.` callables are ignored and this one is not, so the scala rule is narrower
        // than the bare package prefix.
        assertFalse(ExceptionFrameFilters.isIgnoredCallable("scala.meta.intellij.QuasiquoteInferUtil.parse"))
    }

    @Test
    fun `exception class names`() {
        assertTrue(ExceptionFrameFilters.isStackOverflowError("java.lang.StackOverflowError"))
        assertFalse(ExceptionFrameFilters.isStackOverflowError("java.lang.OutOfMemoryError"))
        assertTrue(ExceptionFrameFilters.isCoroutineSuppressedTrace("kotlinx.coroutines.JobCancellationException"))
        assertFalse(ExceptionFrameFilters.isCoroutineSuppressedTrace("java.lang.IllegalStateException"))
    }
}
