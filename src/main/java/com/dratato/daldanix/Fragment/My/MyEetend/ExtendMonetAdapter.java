/*
 * Declares an empty class with no members or behavior.
 */
package com.dratato.daldanix.Fragment.My.MyEetend;

public class ExtendMonetAdapter   {
}
