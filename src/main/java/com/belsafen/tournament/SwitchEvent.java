/*
 * Immutable event with a status code; USER and JUDGE are its named values, though the constructor
 * accepts any int.
 */
package com.belsafen.tournament;

public class SwitchEvent {
    public static final int USER = 1;

    public static final int JUDGE = 2;

    private final int status;

    public SwitchEvent(int status) {
        this.status = status;
    }

    public int getStatus(){
        return status;
    }
}
