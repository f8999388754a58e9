package com.tapsdk.tapad.model.entities;

import java.util.List;

/**
 * An ad's text and images.
 */
public class MaterialInfo {

    public String description;
    public List<ImageInfo> imageInfoList;
}
