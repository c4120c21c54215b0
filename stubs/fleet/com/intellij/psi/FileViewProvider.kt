// Stand-in for fleet.com.intellij.psi.FileViewProvider: the views of a file (never built here).
package fleet.com.intellij.psi

interface FileViewProvider
