// Stand-in for mobile-ffmpeg's Statistics: progress read from an ffmpeg status line (output time in ms, frame number).
package com.arthenica.mobileffmpeg;

public class Statistics {

    public long executionId;
    public int time;
    public int videoFrameNumber;

    public Statistics(long executionId, int time, int videoFrameNumber) {
        this.executionId = executionId;
        this.time = time;
        this.videoFrameNumber = videoFrameNumber;
    }

    public int getTime() {
        return time;
    }

    public int getVideoFrameNumber() {
        return videoFrameNumber;
    }

    @Override
    public String toString() {
        return "Statistics{executionId=" + executionId + ", videoFrameNumber=" + videoFrameNumber + ", time=" + time + "}";
    }
}
