// Stand-in for fleet.com.intellij.util.SmartList: a list made from its first elements.
package fleet.com.intellij.util

class SmartList<T>() : ArrayList<T>(1) {
    constructor(element: T) : this() {
        add(element)
    }
}
