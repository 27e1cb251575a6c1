/*
 * Opens a bundled resource file by name as an InputStream.
 */
package client;

import java.io.InputStream;

public interface IResources
{	
	InputStream  loadResourceFile(String fileName);
}
