package meltavex.utils.sdk.tools;

/**
 * Declares no fields or methods.
 */
public class TbsLogOverride {
}
