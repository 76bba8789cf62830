/*
 * Gates a wrapped call on the client address: the Socket in the current Context is checked by
 * Match, and only an admitted address runs the target.
 */
package mirevel.pay.module.app.match;

import java.net.Socket;
import java.util.concurrent.Callable;

import javax.inject.Inject;

import mirevel.context.Context;
import mirevel.interceptor.Interceptor;
import mirevel.log.ILog;

public class IPInterceptor implements Interceptor {
	protected Callable<?> target;
	@Inject private ILog log;

	@Override
	public Object call() throws Exception {
		Socket s = (Socket) Context.peekInstance(Socket.class);
		String ip = s.getInetAddress().getHostAddress();
		if (Match.match(ip)) {
			// The target's return value is discarded, and both branches return null.
			target.call();
			return null;
		} else {
			log.error("禁止该IP的连接:" + ip);
			return null;
		}
	}

	@Override
	public void setTarget(Callable callable) {
		this.target = callable;
	}
}
