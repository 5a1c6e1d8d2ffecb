// Stand-in for mobile-ffmpeg's ExecuteCallback: told the return code when a command ends.
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
