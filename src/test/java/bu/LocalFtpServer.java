package bu;

import java.nio.file.Path;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/** An anonymous FTP server on 127.0.0.1 serving a folder, for tests. */
public final class LocalFtpServer implements AutoCloseable
{
	private final FtpServer server;
	public final int port;

	public LocalFtpServer(Path root) throws Exception
	{
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("anonymous");
		user.setHomeDirectory(root.toString());
		user.setAuthorities(List.of(new WritePermission()));
		factory.getUserManager().save(user);
		server = factory.createServer();
		server.start();
		// Port 0 asked the system for a free port, so the bound one is known only after start().
		// getListener is reached through the DefaultFtpServer class.
		port = ((DefaultFtpServer) server).getListener("default").getPort();
	}

	public String url()
	{
		return "ftp://127.0.0.1:" + port + "/";
	}

	@Override
	public void close()
	{
		server.stop();
	}
}
