package com.belsafen.tournament;

/**
 * Carries a WebFragment.DataBean that MainPageActivity turns into the camera screen's data.
 */
public class OpenCamaeraEvent {

    private final WebFragment.DataBean jsonString;


    public OpenCamaeraEvent(WebFragment.DataBean DataBean){
        this.jsonString = DataBean;
    }


    public WebFragment.DataBean getJsonString() {
        return jsonString;
    }
}
