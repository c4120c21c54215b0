// Stand-in for fleet.com.intellij.AbstractBundle: a message bundle giving texts by key.
package fleet.com.intellij;

/**
 * getMessage is abstract here, unlike IntelliJ's AbstractBundle, which reads the text from its
 * resource bundle.
 */
public abstract class AbstractBundle {
  /** The text of {@code key} with {@code params} put in its {0}, {1} ... places. */
  public abstract String getMessage(String key, Object... params);
}
