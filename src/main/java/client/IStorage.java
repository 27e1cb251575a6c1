/*
 * Named byte-record storage with an optional second part per record; the save overloads differ in
 * parts and encrypt or split flags.
 */
package client;

public interface IStorage
{	
	long freeSpace();
	
	boolean exists(String name);
	
	byte[] load(String name);
	byte[] load2(String name);
	
	int save(String name, byte[] data);
	int save(String name, byte[] data1, byte[] data2);
	int save(String name, byte[] data1, boolean encrypt, boolean split);
	int save(String name, byte[] data1, byte[] data2, boolean encrypt, boolean split);
	
	void remove(String name);
}
