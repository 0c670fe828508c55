/*
 * Describes frames cut from one image as source rectangles, built from a binary stream, from a
 * short table, or from a stream paired with a tile map's image. Each loader fills four parallel
 * arrays indexed by frame and calls the layer's onLoaded only after the data is read. drawFrame
 * copies the chosen rectangle untransformed, with its top-left at x, y.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet
{
    private int[] srcX;
    private int[] srcY;
    int[] width;
    int[] height;
    public Image image;
    private int baseIndex = 0;

    public int getWidth(int i)
    {
        return width[i];
    }

    public int getHeight(int i)
    {
        return height[i];
    }

    public int getCount()
    {
        return width.length;
    }

    /**
     * 让图像绘制。
     */
    public void drawFrame(Graphics g, int sheetIndex, int x, int y)
    {
        g.drawRegion(image, srcX[ sheetIndex ], srcY[ sheetIndex ], width[ sheetIndex ], height[ sheetIndex ], 0, x, y, Graphics.LEFT|Graphics.TOP);
    }

    /**
     * 加载精灵表。
     */
    public static SpriteSheet loadSheet(String filename, Layer beforeLoad) throws IOException
    {
        SpriteSheet ss = new SpriteSheet();

        DataInputStream dis = ResourceLoader.openStream(filename);
        try
        {
            // The header starts with an int and a string that are read only to skip them.
            dis.readInt();
            dis.readUTF();
            
            // Frame coordinates and sizes are stored in block units. For a block width of 16, a
            // stored column of 3 gives srcX 48, and a stored width of 2 gives 32 pixels.
            int blockWidth = dis.readUnsignedShort();
            int blockHeight = dis.readUnsignedShort();
            dis.readUnsignedShort();
            int frames = dis.readUnsignedShort();

            ss.srcX = new int[frames];
            ss.srcY = new int[frames];
            ss.width = new int[frames];
            ss.height = new int[frames];

            for (int i = 0; i < frames; i++)
            {
                ss.srcX[i] = blockWidth * dis.readUnsignedShort();
                ss.srcY[i] = blockHeight * dis.readUnsignedShort();
                ss.width[i] = blockWidth * dis.readUnsignedShort();
                ss.height[i] = blockHeight * dis.readUnsignedShort();
                // Each frame record ends with an int that is skipped.
                dis.readInt();
            }
        }
        finally
        {
            dis.close();
        }

        // This runs only when reading succeeded, since an IOException leaves through the finally
        // block after the stream is closed.
        if (beforeLoad != null)
            beforeLoad.onLoaded();

        return ss;
    }

    public static SpriteSheet fromShortArrays(String filename, short[ ][ ] frameData, Layer beforeLoad)
    {
        SpriteSheet ss=new SpriteSheet();
        ss.image = ResourceLoader.loadImage(filename);
        ss.srcX = new int[frameData.length];
        ss.srcY = new int[frameData.length];
        ss.width  = new int[frameData.length];
        ss.height = new int[frameData.length];
        for (int i = 0; i < frameData.length; i++)
        {
            // Each row is ordered width, height, x, y, already in pixels with no block scaling.
            ss.srcX[i] = frameData[i][2];
            ss.srcY[i] = frameData[i][3];
            ss.width[i] = frameData[i][0];
            ss.height[i] = frameData[i][1];
        }
        if (beforeLoad != null)
             beforeLoad.onLoaded();
         return ss;
    }

    public static SpriteSheet loadSheetFromMap(TileMap tm, String filename, Layer beforeLoad) throws IOException
    {
        SpriteSheet ss = new SpriteSheet();

        DataInputStream dis = ResourceLoader.openStream(filename);
        // The frames index into the tile map's image.
        ss.image = tm.tileImage;
        try
        {
            // The layout matches loadSheet but has no leading int and string, uses single bytes
            // instead of shorts, and skips a short after each frame. Block values therefore range
            // from 0 to 255.
            int blockWidth = dis.readUnsignedByte();
            int blockHeight = dis.readUnsignedByte();
            dis.readUnsignedByte();
            int frames = dis.readUnsignedByte();

            ss.srcX = new int[frames];
            ss.srcY = new int[frames];
            ss.width = new int[frames];
            ss.height = new int[frames];

            for (int i = 0; i < frames; i++)
            {
                ss.srcX[i] = blockWidth * dis.readUnsignedByte();
                ss.srcY[i] = blockHeight * dis.readUnsignedByte();
                ss.width[i] = blockWidth * dis.readUnsignedByte();
                ss.height[i] = blockHeight * dis.readUnsignedByte();
                dis.readShort();
            }
        }
        finally
        {
            dis.close();
        }

        if (beforeLoad != null)
            beforeLoad.onLoaded();

        return ss;
    }
    
    protected SpriteSheet()
    {
    }
}
