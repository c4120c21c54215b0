// Stand-in for fleet.com.intellij.multiplatform.pom.java.LanguageLevel: the Java language levels a Java parser reads.
package fleet.com.intellij.multiplatform.pom.java

enum class LanguageLevel {
    /**
     * IntelliJ's LanguageLevel lists many levels; this stub has only this one.
     */
    JDK_21,
}
