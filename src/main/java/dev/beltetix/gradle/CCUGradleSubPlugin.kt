/*
 * Links the ccu Gradle extension to a Kotlin compiler plugin. apply registers the extension, then
 * applyToCompilation reads it for each compilation and lazily turns enabled, logging and
 * modifierBuilderFunction into compiler options. The plugin artifact is built from the fixed
 * group, artifact and version constants.
 */
package dev.beltetix.gradle

import org.gradle.api.Project
import org.gradle.api.provider.Provider
import org.jetbrains.kotlin.gradle.plugin.KotlinCompilation
import org.jetbrains.kotlin.gradle.plugin.KotlinCompilerPluginSupportPlugin
import org.jetbrains.kotlin.gradle.plugin.SubpluginArtifact
import org.jetbrains.kotlin.gradle.plugin.SubpluginOption

class CCUGradleSubPlugin: KotlinCompilerPluginSupportPlugin {

    companion object {
        const val GROUP_NAME = "dev.beltetix"
        const val ARTIFACT_NAME = "compilerGradlePlugin"
        const val VERSION_NUMBER = "0.0.1"
    }
    /**
     * Overwritten on each applyToCompilation call, and the provider reads this field only when it
     * is resolved, so it sees whichever extension was stored last.
     */
    private var gradleExtension: CCUGradleExtension = CCUGradleExtension()

    override fun applyToCompilation(
        kotlinCompilation: KotlinCompilation<*>
    ): Provider<List<SubpluginOption>> {
        // If none is registered, a fresh default is used, and its blank modifierBuilderFunction
        // makes the provider fail.
        gradleExtension = kotlinCompilation.target.project.extensions.findByType(CCUGradleExtension::class.java) ?: CCUGradleExtension()
        // Nothing is read until Gradle queries the provider, so the blank-function error surfaces
        // then, not here.
        return kotlinCompilation.target.project.provider {
            mutableListOf(
                SubpluginOption("enabled", gradleExtension.enabled.toString()),

                SubpluginOption("logging", gradleExtension.logging.toString()),
                SubpluginOption(
                    "modifier_builder_function",
                    gradleExtension.modifierBuilderFunction.takeIf { it.isNotBlank() }
                        ?: error("\n\nmodifierBuilderFunction must be set -->\n modifierBuilderFunction = \"package+object+function\"\n\n\n")
                )

            )
        }
    }

    override fun apply(target: Project) {
        // The name ccu is where the build script configures it, and applyToCompilation later finds
        // it by type.
        target.extensions.create("ccu", CCUGradleExtension::class.java)
        super.apply(target)
    }

    override fun getCompilerPluginId() = "kcuPlugin"

    override fun isApplicable(kotlinCompilation: KotlinCompilation<*>) = true

    override fun getPluginArtifact() = SubpluginArtifact(groupId = GROUP_NAME, artifactId = ARTIFACT_NAME, version = VERSION_NUMBER)

    override fun getPluginArtifactForNative(): SubpluginArtifact? {
        return super.getPluginArtifactForNative()
    }
}
