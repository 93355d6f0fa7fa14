package com.bramenex.backend;

import java.io.IOException;

/** Files the desktop's control tests put on the backend stand-in (songs, lyrics, pictures to download). */
public final class ControlData {

    private ControlData() {
    }

    /** Stores the bytes as an uploaded file and returns its address on the backend. */
    public static String file(String name, byte[] data) throws IOException {
        return Backend.saveUpload(new Req.Upload("file", name, data));
    }
}
