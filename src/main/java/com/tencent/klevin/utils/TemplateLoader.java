package com.tencent.klevin.utils;

import java.io.File;

/**
 * Reads a web template from its local file.
 */
public class TemplateLoader {

    /** The template's text, or null when the file can't be read. */
    public static String load(String path) {
        return AssetReader.readFile(new File(path));
    }
}
