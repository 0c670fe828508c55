/*
 * Loads a composed sprite layout from a resource and draws each frame as a list of parts taken
 * from child sheets in parts. load() reads a header, the names, a part table with per-axis parent
 * and mode values, per-frame part lists and seven-short frame records, discarding a marker int
 * before several sections. Part positions are fixed at load time: part 0 gets the screen size,
 * part 1 is centred on the screen, and parts from index 3 on are placed against their parents by
 * computeCoord(). drawFrame() adds those stored offsets to the caller's position.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SpriteSheet2 extends SpriteSheet {

	public String[] names;
	public SpriteSheet[] parts;
	private short[][] partFrames;
	/**
	 * Seven shorts per frame; getWidth() and getHeight() read entries 0 and 1.
	 */
	private short[][] frameRecords;

	// per-part tables read from the layout resource
	private byte[] partIndex;
	/**
	 * Frame to draw from the child sheet that partIndex selects for the same part.
	 */
	private short[] partFrame;
	private byte[] partSlots;
	private short[] offsetXs;
	private short[] offsetYs;
	private short[] partWidths;
	private short[] partHeights;
	
	public final int getWidth(int index) {
		return this.frameRecords[index][0];
	}
	
	public final int getHeight(int index) {
		return this.frameRecords[index][1];
	}
	
	public final int getCount() {
		return this.partFrames.length;
	}

	public final void drawFrame(Graphics graphics, int frameIndex, int offsetX, int offsetY) {
		short[] frame;
		int j;
		int part;
		int drawX;
		int drawY;

		frame = this.partFrames[frameIndex];

		for (j = 0; j < frame.length; j++) {
			// A slot holding -1, or a part whose partIndex is -1, is skipped and draws nothing.
			if (((part = frame[j]) != -1) && (this.partIndex[part] != -1)) {
				drawX = offsetX + this.offsetXs[part];
				drawY = offsetY + this.offsetYs[part];
				this.parts[this.partIndex[part]].drawFrame(graphics, this.partFrame[part], drawX, drawY);
			}
		}
	}

	// Resolves a part's coordinate against its parent part; the mode bits select
	// scaling (bits 0-1), anchor on the parent (bits 2-3) and pivot on the part (bits 4-5).
	private static void computeCoord(short[] coords, short[] sizes, short[] modes, short[] parents, int index) {
		short parentCoord;
		short parentSize;
		int coord;

		// load() resolves parts in ascending index order, so a parent with a lower index already
		// holds its final coordinate here.
		parentCoord = coords[parents[index]];
		parentSize = sizes[parents[index]];

		coord = coords[index];

		switch (modes[index] & 3) {
		case 1:
			// Modes 1 and 2 scale by the size of part 2 whatever the parent is; mode 0 keeps the
			// raw value.
			coord *= sizes[2];
			break;
		case 2:
			// Mode 2 scales in sixteenths; e.g. coord 32 with sizes[2] = 10 gives 20.
			coord = (coord * sizes[2]) >> 4;
			break;
		case 3:
			// Mode 3 is a percentage of the parent size; coord 50 with a parent size of 240 gives
			// 120.
			coord = (coord * sizes[parents[index]]) / 100;
			break;
		}

		// Anchor 0 uses the parent's start, 1 its centre and 2 its far edge. Anchor 3 adds
		// nothing, so the coord stays absolute. For example, a parent at 10 with size 100 and
		// anchor 1 adds 60.
		switch ((modes[index] >> 2) & 3) {
		case 0:
			coord += parentCoord;
			break;
		case 1:
			coord += parentCoord + (parentSize / 2);
			break;
		case 2:
			coord += parentCoord + parentSize;
			break;
		}

		// Pivot 1 centres the part on the point and pivot 2 aligns its far edge there; a 20-wide
		// part at 60 with pivot 1 ends at 50.
		switch ((modes[index] >> 4) & 3) {
		case 1:
			coord -= sizes[index] / 2;
			break;
		case 2:
			coord -= sizes[index];
			break;
		}

		// The resolved value replaces the relative one and is narrowed to short.
		coords[index] = (short) coord;
	}

	public static SpriteSheet2 load(String resourceName) throws IOException {
		SpriteSheet2 spriteSheet;
		DataInputStream input;
		int nameCount;
		int partCount;
		int frameCount;
		short[] parentX;
		short[] modeX;
		int i;
		int j;
		short slotCount;

		spriteSheet = new SpriteSheet2();
		input = ResourceLoader.openStream(resourceName);

		try {
			// Marker int before the names, ignored; the same pattern recurs before the part,
			// frame-list and record sections.
			input.readInt();

			spriteSheet.names = new String[nameCount = input.readUnsignedShort()];
			for (i = 0; i < nameCount; i++) {
				spriteSheet.names[i] = input.readUTF();
			}

			input.readUTF();
			input.readInt();

			partCount = input.readUnsignedShort();

			spriteSheet.partIndex = new byte[partCount];
			spriteSheet.partFrame = new short[partCount];
			spriteSheet.partSlots = new byte[partCount];
			spriteSheet.offsetXs = new short[partCount];
			spriteSheet.offsetYs = new short[partCount];
			spriteSheet.partWidths = new short[partCount];
			spriteSheet.partHeights = new short[partCount];

			parentX = new short[partCount];
			modeX = new short[partCount];

			short[] parentY = new short[partCount];
			short[] modeY = new short[partCount];

			for (i = 0; i < partCount; i++) {
				// A stored -1 stays -1 after the byte cast, so drawFrame() still recognises it.
				spriteSheet.partIndex[i] = (byte) input.readShort();
				spriteSheet.partFrame[i] = input.readShort();
				spriteSheet.partSlots[i] = (byte) input.readShort();
				spriteSheet.offsetXs[i] = input.readShort();
				spriteSheet.offsetYs[i] = input.readShort();
				spriteSheet.partWidths[i] = input.readShort();
				spriteSheet.partHeights[i] = input.readShort();
				parentX[i] = input.readShort();
				parentY[i] = input.readShort();
				modeX[i] = input.readShort();
				modeY[i] = input.readShort();
			}
			// Parts 0 to 2 never pass through computeCoord(); for example, with a 240-wide screen
			// and part 1 at width 200, part 1's X offset becomes 20.
			spriteSheet.partWidths[0] = (short) DisplayManager.getScreenWidth();
			spriteSheet.partHeights[0] = (short) DisplayManager.getScreenHeight();
			spriteSheet.offsetXs[1] = (short) ((DisplayManager.getScreenWidth() - spriteSheet.partWidths[1]) / 2);
			spriteSheet.offsetYs[1] = (short) ((DisplayManager.getScreenHeight() - spriteSheet.partHeights[1]) / 2);
			// Resolution must follow the screen-based setup above, because children anchored to
			// parts 0 or 1 read those values.
			for (i = 3; i < partCount; i++) {
				computeCoord(spriteSheet.offsetXs, spriteSheet.partWidths, modeX, parentX, i);
				computeCoord(spriteSheet.offsetYs, spriteSheet.partHeights, modeY, parentY, i);
			}
			input.readInt();

			// frameCount is read as a signed short and sizes both partFrames and frameRecords, so
			// the two tables stay index-aligned.
			spriteSheet.partFrames = new short[frameCount = input.readShort()][];
			for (i = 0; i < frameCount; i++) {
				spriteSheet.partFrames[i] = new short[slotCount = input.readShort()];
				for (j = 0; j < slotCount; j++) {
					spriteSheet.partFrames[i][j] = input.readShort();
				}
			}
			input.readInt();

			spriteSheet.frameRecords = new short[frameCount][];
			for (i = 0; i < frameCount; i++) {
				spriteSheet.frameRecords[i] = new short[7];
				for (j = 0; j < spriteSheet.frameRecords[i].length; j++) {
					spriteSheet.frameRecords[i][j] = input.readShort();
				}
			}
		} finally {
			// The stream closes even when a read throws, for example an EOFException on a
			// truncated resource.
			input.close();
		}

		return spriteSheet;
	}


}
