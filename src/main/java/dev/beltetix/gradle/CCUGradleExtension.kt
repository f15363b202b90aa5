/*
 * Settings read from the ccu build block and passed on as compiler options.
 */
package dev.beltetix.gradle

open class CCUGradleExtension {
    var enabled: Boolean = true
    var modifierBuilderFunction: String = ""
    var logging = false
}
