// Stand-in for the photo selector's PhotoModel: one picked or shown picture (local path or URL).
package com.photoselector.model;

import java.io.Serializable;
import java.net.URLConnection;

public class PhotoModel implements Serializable {

    private String originalPath;

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public boolean isVideo() {
        String type = originalPath == null ? null : URLConnection.guessContentTypeFromName(originalPath);
        return type != null && type.startsWith("video/");
    }
}
