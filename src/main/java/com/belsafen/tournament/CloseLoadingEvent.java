package com.belsafen.tournament;

/**
 * Posted when the page asks to close the loading screen. CameraActivity closes it and itself.
 */
public class CloseLoadingEvent {
    private final int status;

    public CloseLoadingEvent(int status) {
        this.status = status;
    }
}
