// Stand-in for fleet.com.intellij.openapi.project.Project: the open project (parsers here take none).
package fleet.com.intellij.openapi.project

interface Project
