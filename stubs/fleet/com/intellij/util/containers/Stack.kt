// Stand-in for fleet.com.intellij.util.containers.Stack: a list used as a stack.
package fleet.com.intellij.util.containers

class Stack<T> : ArrayList<T>() {
    fun push(t: T) {
        add(t)
    }

    /**
     * pop and peek on an empty stack throw IndexOutOfBoundsException here, while IntelliJ's Stack
     * throws EmptyStackException.
     */
    fun pop(): T = removeAt(size - 1)

    fun peek(): T = get(size - 1)

    fun empty(): Boolean = isEmpty()
}
