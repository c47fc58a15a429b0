/*
 * Declares an unchanged FileProvider subclass that a manifest entry can name.
 */
package meltavex.utils;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {

}
