// Stand-in for fleet.com.intellij.multiplatform.pom.java.LanguageLevel: the Java version a source is read at.
package fleet.com.intellij.multiplatform.pom.java

enum class LanguageLevel {
    JDK_21,
}
