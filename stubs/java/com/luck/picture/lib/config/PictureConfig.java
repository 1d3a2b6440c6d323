// Stand-in for PictureSelector (com.luck.picture.lib.config.PictureConfig): selection mode.
package com.luck.picture.lib.config;

public final class PictureConfig {
    public static final int MULTIPLE = 2;
}
