package com.belsafen.tournament;

/**
 * Asks WebFragment to answer the page: with data when it is set, else with the time stamp of
 * the last openCamera.
 */
public class CallJSForSudiEvent {
    private final int status;
    private final String data;

    public CallJSForSudiEvent(int status) {
        this(status, null);
    }

    public CallJSForSudiEvent(int status, String data) {
        this.status = status;
        this.data = data;
    }

    public int getStatus(){
        return status;
    }

    public String getData(){
        return data;
    }
}
