package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The MIDlet's resources (under /, images as name.png) and its saved records.
 */
public final class ResourceLoader {

	/** The record store of the game's save, named after the game. */
	private static String saveStore;

	private ResourceLoader() {
	}

	public static void init(int gameId) {
		// Every game id has a separate store, so saves of different games never share records.
		saveStore = "save" + gameId;
	}

	public static DataInputStream openStream(String name) throws IOException {
		InputStream in = ResourceLoader.class.getResourceAsStream("/" + name);
		if (in == null) {
			throw new IOException("no resource " + name);
		}
		return new DataInputStream(in);
	}

	/** The PNG image of that name, or null when there is none. */
	public static Image loadImage(String name) {
		try {
			// ".png" is added only when the name lacks it.
			return Image.createImage("/" + (name.endsWith(".png") ? name : name + ".png"));
		} catch (Exception e) {
			return null;
		}
	}

	/** The lines of a UTF-8 text resource, or null when it can't be read. */
	public static String[] loadStrings(String name, Layer layer) {
		String[] lines = null;
		try {
			DataInputStream in = openStream(name);
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			// Read byte by byte to the end, so the length is never taken from the stream in
			// advance.
			for (int b; (b = in.read()) != -1;) {
				data.write(b);
			}
			in.close();
			// An empty resource splits to null, the same as one that cannot be read.
			lines = AppUtil.split(new String(data.toByteArray(), "UTF-8"), '\n');
		} catch (IOException e) {
		}
		// Reported even when reading failed, so the loading progress still reaches its count.
		if (layer != null) {
			layer.onLoaded();
		}
		return lines;
	}

	/** One sound for each resource that the list resource of that name names. */
	public static SoundPlayer[] loadSounds(String name, Layer layer) {
		String[] names = loadStrings(name, null);
		SoundPlayer[] sounds = new SoundPlayer[names.length];
		for (int i = 0; i < names.length; i++) {
			sounds[i] = SoundPlayer.create(names[i]);
		}
		if (layer != null) {
			layer.onLoaded();
		}
		return sounds;
	}

	public static DataInputStream openInput(int index) throws IOException {
		return openRecord(saveStore, index);
	}

	/** Writes the save record when the stream is closed. */
	public static DataOutputStream openOutput(int index) {
		return createRecord(saveStore, index);
	}

	/** Marks the full version once a purchase is paid. */
	public static void finishPurchase() {
		ScreenConfig.authorized = true;
	}

	static DataInputStream openRecord(String store, int index) throws IOException {
		try {
			RecordStore records = RecordStore.openRecordStore(store, false);
			try {
				// Record ids start at 1, so index 0 is record 1. getRecord hands back a copy,
				// which stays readable once the store is closed.
				return new DataInputStream(new ByteArrayInputStream(records.getRecord(index + 1)));
			} finally {
				records.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			throw new IOException(e.toString());
		}
	}

	static DataOutputStream createRecord(final String store, final int index) {
		return new DataOutputStream(new ByteArrayOutputStream() {
			public void close() throws IOException {
				try {
					RecordStore records = RecordStore.openRecordStore(store, true);
					// Empty records are added until id index + 1 exists. For index 2 on an empty
					// store, that adds ids 1, 2 and 3.
					while (records.getNextRecordID() <= index + 1) {
						records.addRecord(null, 0, 0);
					}
					// Nothing reaches the store until close. A stream dropped without close writes
					// nothing.
					records.setRecord(index + 1, buf, 0, count);
					records.closeRecordStore();
				} catch (RecordStoreException e) {
					throw new IOException(e.toString());
				}
			}
		});
	}
}
