package com.belsafen.tournament;

/**
 * What the camera screen shows over the preview. It travels as JSON under the "data" extra.
 */
public class CameraBean {
    private String title;
    private String umpire;
    private String group;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUmpire() {
        return umpire;
    }

    public void setUmpire(String umpire) {
        this.umpire = umpire;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }
}
