/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package Adapter.OmnipotentAdapter;

public class bean {
}
