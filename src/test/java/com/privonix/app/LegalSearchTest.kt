package com.privonix.app

import android.os.Looper
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Issue 12: the legal research search. */
@RunWith(AndroidJUnit4::class)
class LegalSearchTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val server = TestBackend.start()
    private var scenario: ActivityScenario<LegalSearchActivity>? = null

    @Before fun setUp() {
        server.reset()
        scenario = ActivityScenario.launch(LegalSearchActivity::class.java)
    }

    @After fun tearDown() {
        scenario?.close()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun search(query: String) {
        compose.onNode(hasSetTextAction()).performTextReplacement(query)
        compose.onNodeWithText("Search").performClick()
    }

    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    // Source cards may lie below the analysis, outside the list's viewport.
    private fun showSource(text: String) =
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text, substring = true))

    @Test fun eachQueryShowsItsOwnSourcesAndANonMatchingOneShowsTheEmptyState() {
        search("   ")
        compose.onNodeWithText("No results.").assertExists()

        search("severance pay")
        waitForText("Severance pay eligibility")
        compose.onNodeWithText("Analysis").assertExists()
        showSource("Sources")
        showSource("owed severance pay")
        compose.onNodeWithText("Divorce by mutual consent").assertDoesNotExist()

        search("divorce custody")
        waitForText("Divorce by mutual consent")
        showSource("Divorce by mutual consent")
        showSource("Child custody decisions")
        compose.onNodeWithText("Severance pay eligibility").assertDoesNotExist()

        search("xylophone quasar")
        waitForText("No results.")
        compose.onNodeWithText("Sources").assertDoesNotExist()
        compose.onNodeWithText("Divorce by mutual consent").assertDoesNotExist()
    }
}
