/*
 * Declares an empty public class with no fields or methods.
 */
package meltavex.utils.sdk.tools;

public class TbsLogOverride {
}
