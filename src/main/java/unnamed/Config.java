/*
 * Holds two static size values; the private constructor prevents instances.
 */
package unnamed;

public final class Config {
	static int sizeX;
	static int sizeY;

	private Config() {
	}
}
