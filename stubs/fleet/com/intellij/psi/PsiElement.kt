// Stand-in for fleet.com.intellij.psi.PsiElement: a node of the program model (never built here).
package fleet.com.intellij.psi

interface PsiElement {
    val text: String?
}
