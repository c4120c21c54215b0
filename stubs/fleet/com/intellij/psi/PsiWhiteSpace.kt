// Stand-in for fleet.com.intellij.psi.PsiWhiteSpace: marks whitespace nodes of a tree.
package fleet.com.intellij.psi

interface PsiWhiteSpace : PsiElement
