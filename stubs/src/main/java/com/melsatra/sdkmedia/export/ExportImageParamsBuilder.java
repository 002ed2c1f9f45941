/*
 * Holds export settings; the stub export reads only width, height and targetPath, not mode or
 * fusion.
 */
package com.melsatra.sdkmedia.export;

/**
 * Stand-in for the Insta360 camera and media SDK (a device and its renderer, not served).
 */
public class ExportImageParamsBuilder {
    ExportUtils.ExportMode exportMode = ExportUtils.ExportMode.PANORAMA;
    boolean imageFusion;
    int width;
    int height;
    String targetPath;

    public ExportImageParamsBuilder setExportMode(ExportUtils.ExportMode exportMode) {
        this.exportMode = exportMode;
        return this;
    }

    public ExportImageParamsBuilder setImageFusion(boolean imageFusion) {
        this.imageFusion = imageFusion;
        return this;
    }

    public ExportImageParamsBuilder setWidth(int width) {
        this.width = width;
        return this;
    }

    public ExportImageParamsBuilder setHeight(int height) {
        this.height = height;
        return this;
    }

    public ExportImageParamsBuilder setTargetPath(String targetPath) {
        this.targetPath = targetPath;
        return this;
    }
}
