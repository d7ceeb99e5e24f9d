/*
 * Stand-in server (not the real store API): a group of endpoints. Each group registers its
 * routes with the server; the server's list of groups is in StandInServer.
 */
package com.dalbenex.standin;

public interface Endpoints {
    void register(Routes routes);
}
