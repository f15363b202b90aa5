/*
 * Command-line driver: builds a test project, fills the ccu extension from the arguments, and
 * prints each applicable compilation's task name, plugin coordinates and options in
 * plugin:id:key=value form.
 */
package dev.beltetix.gradle

import org.gradle.testfixtures.ProjectBuilder
import org.jetbrains.kotlin.gradle.dsl.KotlinJvmProjectExtension
import kotlin.system.exitProcess

/** Does Gradle's part for a Kotlin project with the plugin. Arguments: modifierBuilderFunction, logging, enabled. */
fun main(args: Array<String>) {
    val project = kotlinProject()
    project.extensions.getByType(CCUGradleExtension::class.java).apply {
        modifierBuilderFunction = args.getOrElse(0) { "" }
        // Only a second argument of "true", in any case, turns logging on; a missing one leaves it
        // off.
        logging = args.getOrNull(1).toBoolean()
        enabled = args.getOrNull(2) != "false"
    }
    val plugin = project.plugins.getPlugin(CCUGradleSubPlugin::class.java)
    val artifact = plugin.getPluginArtifact().run { "$groupId:$artifactId:$version" }
    try {
        project.extensions.getByType(KotlinJvmProjectExtension::class.java).target.compilations.filter(plugin::isApplicable).forEach {
            val options = plugin.applyToCompilation(it).get().map { o -> "plugin:${plugin.getCompilerPluginId()}:${o.key}=${o.value}" }
            println("${it.compileTaskProvider.name} $artifact ${options.joinToString(" ")}")
        }
    } catch (e: IllegalStateException) {
        System.err.println(e.message)
        exitProcess(1)
    }
    exitProcess(0)
}

fun kotlinProject() = ProjectBuilder.builder().build().also {
    it.pluginManager.apply("org.jetbrains.kotlin.jvm")
    it.pluginManager.apply("dev.beltetix.ccu")
}
