/*
 * Declares an empty public class; it holds no state and no behavior.
 */
package it;

public class Hello
{
}
