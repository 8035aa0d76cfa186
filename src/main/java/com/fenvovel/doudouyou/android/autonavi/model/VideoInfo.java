package com.fenvovel.doudouyou.android.autonavi.model;

/**
 * A recorded video: the paths of the video file and of its cover image. Posted on the event bus
 * when recording ends.
 */
public class VideoInfo {
    private String videoPath;

    private String coverPath;

    public VideoInfo(String videoPath, String coverPath) {
        this.videoPath = videoPath;
        this.coverPath = coverPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getCoverPath() {
        return coverPath;
    }
}
