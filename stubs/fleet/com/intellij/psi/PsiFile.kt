// Stand-in for fleet.com.intellij.psi.PsiFile: the program model of a file (never built here).
package fleet.com.intellij.psi

interface PsiFile : PsiElement
