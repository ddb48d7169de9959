/*
 * Immutable event carrying one network status code, which MainPageActivity.onNetworkEvent reads.
 */
package com.belsafen.tournament;

public class NetworkEvent {
    private final int status;
    public NetworkEvent(int status){
        this.status = status;
    }

    public int getStatus(){
        return status;
    }
}
