package com.privonix.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.isRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app the way Android does, on Robolectric as its host: the stand-in backend on a free localhost port,
 * the manifest's launcher activity (PrivonixApp as the application), then the activity it hands on to.
 * Prints what the landing screen shows and writes target/screen.png. Not part of the test run (README: start).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        println("Stand-in backend: ${TestBackend.start().baseUrl()}")
        val app = ApplicationProvider.getApplicationContext<PrivonixApp>()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        println("Starting ${launcher.component!!.shortClassName}")
        Robolectric.buildActivity(Class.forName(launcher.component!!.className).asSubclass(Activity::class.java), launcher).setup()
        val next: Intent = shadowOf(app).nextStartedActivity
        println("Starting ${next.component!!.shortClassName}")
        val scenario = ActivityScenario.launch<Activity>(next)
        compose.waitForIdle()
        Thread.sleep(2000)
        compose.waitForIdle()
        println("Screen:")
        collect(compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().last()).forEach { println("  $it") }
        scenario.onActivity { activity ->
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Screenshot: target/screen.png")
    }

    private fun collect(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            (node.config.getOrNull(SemanticsProperties.EditableText)?.let { listOf("[${it.text}]") } ?: emptyList()) +
            node.children.flatMap { collect(it) }
}
