/*
 * Holds one WebFragment.DataBean, set once by the constructor and handed back unchanged by
 * getDataBean.
 */
package com.belsafen.tournament;

public class OpenCameraEvent {

    private final WebFragment.DataBean dataBean;


    public OpenCameraEvent(WebFragment.DataBean dataBean){
        this.dataBean = dataBean;
    }


    public WebFragment.DataBean getDataBean() {
        return dataBean;
    }
}
