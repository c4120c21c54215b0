/*
 * Describes the known JSDoc inline tags and answers, ignoring case and dashes, whether a tag name
 * is known or may take a namepath. Each constant derives its name from its enum name. The
 * companion keys a map by the lower-cased name, then builds from that map containers of names plus
 * synonyms and a map from synonyms to canonical names.
 */
package fleet.com.intellij.lang.javascript.psi.jsdoc

import fleet.com.intellij.lang.javascript.JSStringUtil
import fleet.com.intellij.openapi.util.text.StringUtil
import fleet.com.intellij.util.containers.CollectionFactory
import org.jetbrains.annotations.ApiStatus
import kotlin.jvm.JvmStatic

/** Inline tag descriptor.
 * @see JSDocBlockTags for block tags.
 */
enum class JSDocInlineTags(
  private val allowNamepath: Boolean = false,
  private val synonyms: List<String> = emptyList(),
  private val doc: String? = null,
) {
  LINK(true, listOf("linkcode", "linkplain"), "Link to another item in the documentation."),
  TUTORIAL(doc = "Link to a tutorial.");

  private val tagName: String = JSStringUtil.toCamelCase(StringUtil.toLowerCase(name))
  private val canonicalName: String = StringUtil.toLowerCase(tagName)

  fun getName(): String = tagName

  companion object {
    private val inlineTags: Map<String, JSDocInlineTags> =
      JSDocInlineTags.values().associateBy { StringUtil.toLowerCase(it.tagName) }

    /**
     * Collects the synonyms and the key of every descriptor that passes the filter, then wraps
     * them in a case-insensitive container.
     */
    private fun mapToSet(map: Map<String, JSDocInlineTags>,
                         filter: (JSDocInlineTags) -> Boolean): CharSequenceContainer =
      map.asSequence()
        .filter { filter(it.value) }
        .flatMap { it.value.synonyms + it.key }
        .toList().toCaseInsensitiveCharSequenceContainer()

    /**
     * Only LINK allows namepaths, so three names reach this container and it uses the linear-scan
     * branch; the four names in knownTags do too.
     */
    private val namePathAllowed: CharSequenceContainer = mapToSet(inlineTags) { it.allowNamepath }

    /** All known tag names together with their synonyms */
    private val knownTags: CharSequenceContainer = mapToSet(inlineTags) { true }

    /** Maps synonyms to canonical names. */
    private val synonymsMap: Map<CharSequence, String> =
      inlineTags.entries
        .flatMap { entry -> entry.value.synonyms.map { s -> Pair(s, entry.key) } }
        .toMap(CollectionFactory.createCharSequenceMap(false))

    @JvmStatic
    @ApiStatus.Internal
    fun isNamepathAllowed(tagName: CharSequence): Boolean = namePathAllowed.contains(tagName.noDash())

    @JvmStatic
    @ApiStatus.Internal
    fun isKnownTag(tagName: CharSequence): Boolean = knownTags.contains(tagName.noDash())
  }
}
