package ai.jetbrains.code.agents.micro.prefill.code

import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry

/** Whether the file is a README, of any extension or case (README.md, readme.txt, README). */
fun FileSystemEntry.File.isReadme(): Boolean = name.substringBefore('.').equals("readme", ignoreCase = true)

/** Whether the file is likely a build or package file of a common build tool. */
fun FileSystemEntry.File.isLikelyBuildFile(): Boolean = name in BUILD_FILE_NAMES

/**
 * Exact, case-sensitive file names only: makefile or build-dev.gradle do not match.
 */
private val BUILD_FILE_NAMES = setOf(
    "build.gradle", "build.gradle.kts", "settings.gradle", "settings.gradle.kts", "pom.xml", "build.xml",
    "package.json", "pyproject.toml", "setup.py", "setup.cfg", "requirements.txt", "Cargo.toml", "go.mod",
    "Makefile", "CMakeLists.txt", "Gemfile", "composer.json", "build.sbt", "Dockerfile",
)
