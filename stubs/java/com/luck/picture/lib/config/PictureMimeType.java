// Stand-in for PictureSelector (com.luck.picture.lib.config.PictureMimeType): media kinds. A kind is
// 0 for all, 1 image, 2 video, 3 audio; a picture type is a MIME type such as "video/mp4".
package com.luck.picture.lib.config;

public final class PictureMimeType {

    public static int ofAll() {
        return 0;
    }

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }

    public static int ofAudio() {
        return 3;
    }

    public static boolean isVideo(String pictureType) {
        return pictureType != null && pictureType.startsWith("video");
    }

    /** The kind of a MIME type: 1 image, 2 video, 3 audio. */
    public static int isPictureType(String pictureType) {
        if (isVideo(pictureType)) {
            return ofVideo();
        }
        return pictureType != null && pictureType.startsWith("audio") ? ofAudio() : ofImage();
    }

    public static int pictureToVideo(String pictureType) {
        return isPictureType(pictureType);
    }
}
