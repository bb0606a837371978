package com.privonix.app

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/** Issue 12: the legal research search. */
@RunWith(AndroidJUnit4::class)
class LegalSearchTest : ScreenTest<LegalSearchActivity>() {
    @Before fun setUp() {
        scenario = ActivityScenario.launch(LegalSearchActivity::class.java)
    }

    private fun search(query: String) {
        compose.onNode(hasSetTextAction()).performTextReplacement(query)
        compose.onNodeWithText("Search").performClick()
    }

    // Source cards may lie below the analysis, outside the list's viewport.
    private fun showSource(text: String) =
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text, substring = true))

    @Test fun eachQueryShowsItsOwnSourcesAndANonMatchingOneShowsTheEmptyState() {
        search("   ")
        compose.onNodeWithText("No results.").assertExists()

        search("severance pay")
        waitForText("Severance pay eligibility", substring = true)
        compose.onNodeWithText("Analysis").assertExists()
        showSource("Sources")
        showSource("owed severance pay")
        // A card from another query must not linger once this query's results are shown.
        compose.onNodeWithText("Divorce by mutual consent").assertDoesNotExist()

        search("divorce custody")
        waitForText("Divorce by mutual consent", substring = true)
        showSource("Divorce by mutual consent")
        showSource("Child custody decisions")
        compose.onNodeWithText("Severance pay eligibility").assertDoesNotExist()

        // The test expects neither word to match any source, so the screen must drop the previous
        // query's cards and the Sources header together.
        search("xylophone quasar")
        waitForText("No results.", substring = true)
        compose.onNodeWithText("Sources").assertDoesNotExist()
        compose.onNodeWithText("Divorce by mutual consent").assertDoesNotExist()
    }
}
