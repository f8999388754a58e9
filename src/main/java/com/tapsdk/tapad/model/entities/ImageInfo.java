/*
 * An ad image's URL and dimensions, listed in an ad's material.
 */
package com.tapsdk.tapad.model.entities;

public class ImageInfo {

    public int width;
    public int height;
    public String imageUrl;
}
