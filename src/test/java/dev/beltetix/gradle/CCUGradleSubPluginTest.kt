/*
 * Checks that settings made on the ccu extension of a test project come out as compiler plugin
 * options for its test compilation. It also checks that a blank modifierBuilderFunction is only
 * reported once the options provider is read.
 */
package dev.beltetix.gradle

import org.jetbrains.kotlin.gradle.dsl.KotlinJvmProjectExtension
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class CCUGradleSubPluginTest {
    /**
     * Configures the extension first, then hands the test compilation to the sub plugin and
     * returns its unread options provider.
     */
    private fun options(configure: CCUGradleExtension.() -> Unit) = kotlinProject().run {
        extensions.getByType(CCUGradleExtension::class.java).configure()
        val compilation = extensions.getByType(KotlinJvmProjectExtension::class.java).target.compilations.getByName("test")
        plugins.getPlugin(CCUGradleSubPlugin::class.java).applyToCompilation(compilation)
    }

    @Test
    fun `configured ccu reaches a compilation`() {
        val options = options { modifierBuilderFunction = "a+B+c"; logging = true; enabled = false }.get()
        assertEquals(listOf("enabled=false", "logging=true", "modifier_builder_function=a+B+c"), options.map { "${it.key}=${it.value}" })
    }

    @Test
    fun `blank modifierBuilderFunction fails when the options are read`() {
        val options = options { modifierBuilderFunction = " " }
        assert(assertThrows<IllegalStateException> { options.get() }.message!!.contains("modifierBuilderFunction must be set"))
    }
}
