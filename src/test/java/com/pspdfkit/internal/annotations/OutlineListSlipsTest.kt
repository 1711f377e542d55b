/*
 * Checks three outline-list behaviours without any views: page headers when the annotation list is
 * replaced, where a row drag stops, and that each page update publishes a new bookmark list state.
 * Each test calls a view model or the drag handler directly and reads its state.
 */
package com.pspdfkit.internal.annotations

import android.graphics.RectF
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import com.pspdfkit.annotations.SquareAnnotation
import com.pspdfkit.internal.bookmarks.BookmarkListViewModel
import com.pspdfkit.internal.ui.annotations.DragChangedHandler
import com.pspdfkit.internal.views.outline.annotations.ListItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OutlineListSlipsTest {
    /**
     * One list row for an empty square on the given page.
     */
    private fun item(page: Int) = ListItem.AnnotationListItem(SquareAnnotation(page, RectF()), true)

    @Test
    fun aNewListStartingOnTheLastPageOfTheOldOneKeepsItsFirstHeader() {
        val viewModel = AnnotationsListViewModel()
        // Replacing a page-1 list with one for pages 1 and 2 must give header, row, header, row,
        // so the first header stays.
        viewModel.updateAnnotations(listOf(item(1)), true)
        viewModel.updateAnnotations(listOf(item(1), item(2)), true)
        assertEquals(listOf(true, false, true, false), viewModel.state.value.annotations.map { it is ListItem.PageHeaderListItem })
    }

    @Test
    fun draggingTheLastRowDownStopsAtTheListEnd() {
        val items = listOf(ListItem.PageHeaderListItem(0), item(0), item(0))
        val shouldStop = mutableStateOf(false)
        // Called for the last of the three items with a downward move, it must set shouldStop.
        DragChangedHandler(items, mutableFloatStateOf(0f), mutableIntStateOf(-1), mutableIntStateOf(0), shouldStop).invoke(10f, 2, 2)
        assertTrue(shouldStop.value)
    }

    @Test
    fun eachPageUpdateHandsOnANewStateWithTheDirtyPages() {
        val viewModel = BookmarkListViewModel()
        viewModel.onPageUpdated(0)
        val first = viewModel.state.value
        // Clearing the earlier state's set must not leak into the next one. Page 1's update must
        // give a new state object whose dirty pages hold only 1.
        first.dirtyPages.clear()
        viewModel.onPageUpdated(1)
        assertNotSame(first, viewModel.state.value)
        assertEquals(setOf(1), viewModel.state.value.dirtyPages)
    }
}
