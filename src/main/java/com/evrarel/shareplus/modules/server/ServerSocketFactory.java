/*
 * Abstracts ServerSocket creation; implementations may throw IOException while opening it.
 */
package com.evrarel.shareplus.modules.server;

import java.io.IOException;
import java.net.ServerSocket;

public interface ServerSocketFactory {

	ServerSocket createServerSocket() throws IOException;
}
