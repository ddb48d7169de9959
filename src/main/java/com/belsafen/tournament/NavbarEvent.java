/*
 * Immutable event carrying a bar status; WITH_BAR and NO_BAR are its named values, though any int
 * is accepted.
 */
package com.belsafen.tournament;

public class NavbarEvent {
    public static final int WITH_BAR = 1;

    public static final int NO_BAR = 2;

    private final int status;

    public NavbarEvent(int status) {
        this.status = status;
    }

    public int getStatus(){
        return status;
    }
}
