// Stand-in for mobile-ffmpeg's LogMessage: one line of ffmpeg's output.
package com.arthenica.mobileffmpeg;

public class LogMessage {

    public long executionId;
    public String text;

    public LogMessage(long executionId, String text) {
        this.executionId = executionId;
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
