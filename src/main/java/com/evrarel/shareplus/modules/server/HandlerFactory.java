/*
 * Abstracts how a RequestHandler is obtained, behind one factory method.
 */
package com.evrarel.shareplus.modules.server;

public interface HandlerFactory {
     RequestHandler getHandler();
}
