package start

import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app in its host, Robolectric, on a landscape tablet-sized screen, and takes a person's
 * steps from the file named by -Dsteps, one per line:
 * type <id> <text> | tap <id or text> | longtap <id> | wait <seconds> | show | png <file> | boot
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun run() {
        val device = Device()
        device.launch()
        // Gives startup one second before the first step.
        device.run(1000)
        // Lines are trimmed, and blank lines and lines starting with # are skipped. Without
        // -Dsteps this throws.
        for (line in File(System.getProperty("steps")!!).readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            println("> $line")
            // The padding gives a bare verb an empty argument: "show" splits to ("show", ""). "tap
            // Start job" keeps "Start job" whole.
            val (verb, arg) = (line.split(" ", limit = 2) + "").let { it[0] to it[1] }
            when (verb) {
                "type" -> arg.split(" ", limit = 2).let { device.type(it[0], it.getOrElse(1) { "" }) }
                "tap" -> device.tap(arg)
                "longtap" -> device.longTap(arg)
                "wait" -> device.run((arg.toDouble() * 1000).toLong())
                "show" -> device.texts().forEach { println("  $it") }
                "png" -> device.png(arg)
                "boot" -> device.boot()
                else -> error("unknown step: $line")
            }
            // Every step gets 300 ms to settle before the next one.
            device.run(300)
        }
    }
}
