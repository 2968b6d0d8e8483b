package bu.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies what a URL serves into a local file.
 */
public class TransferProtocol
{
	/** Copies source into target, creating or replacing it. */
	public static void copy(URL source, File target) throws IOException
	{
		copy(source, target, true);
	}

	/**
	 * Copies source into target.
	 *
	 * @param overwrite whether an existing target is replaced
	 * @throws IllegalArgumentException for a missing argument, or a target that exists when
	 *         overwrite is false
	 */
	public static void copy(URL source, File target, boolean overwrite) throws IOException
	{
		if (source == null || target == null || (!overwrite && target.exists()))
			throw new IllegalArgumentException("Cannot copy " + source + " to " + target);
		InputStream in = source.openStream();
		try (OutputStream out = new FileOutputStream(target))
		{
			in.transferTo(out);
		}
		finally
		{
			in.close();
		}
	}
}
