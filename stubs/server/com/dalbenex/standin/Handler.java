/*
 * Stand-in server (not the real store API): one endpoint's work.
 */
package com.dalbenex.standin;

public interface Handler {
    Reply handle(Request request) throws Exception;
}
