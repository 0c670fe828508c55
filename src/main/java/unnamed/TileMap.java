/*
 * Draws a grid of fixed-size tiles from one image and loads that grid from a stream. loadMap reads
 * the tile size, the grid size and one byte a cell, and it derives each tile's source position by
 * walking the image row by row. paint turns the inherited index and offsetX into the first visible
 * column and row, then draws cells up to offsetY and priority.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap extends Widget
{
    private int[] tileX;
    private int[] tileY;
    private int tileWidth;
    private int tileHeight;
    private int columns;
    private int rows;
    Image tileImage;
    // One tile index a cell, row by row.
    private byte[] map;

    public final void paint(Graphics g)
    {
        // For tileWidth 16 and index 40, drawing starts at column 2 with x = -8, so the first tile
        // shows only its right half.
        int blockColumn = index / tileWidth;
        int blockRow = offsetX / tileHeight;

        int x = -(index % tileWidth);
        int y = -(offsetX % tileHeight);
        int right  = offsetY;
        int bottom = priority;

        // A negative scroll pushes the map right: index -20 gives column -1 and x 4, which this
        // step corrects to column 0 and x 20.
        if (blockColumn < 0)
        {
            x -= blockColumn * tileWidth;
            blockColumn = 0;
        }
        if (blockRow < 0)
        {
            y -= blockRow * tileHeight;
            blockRow = 0;
        }
        //Reduce rendered portion of map if beyond draw boundaries
        if (right > x + (columns - blockColumn) * tileWidth)
            right = x + (columns - blockColumn) * tileWidth;
        if (bottom > y + (rows - blockRow) * tileHeight)
            bottom = y + (rows - blockRow) * tileHeight;

        for (int y2 = y, row = blockRow; y2 < bottom; y2 += tileHeight, row++)
        {
            int offset = row * columns + blockColumn;

            for (int x2 = x, column = blockColumn; x2 < right; x2 += tileWidth, column++)
            {
                // The cell byte is read unsigned, and 0xff marks an empty cell that is not drawn.
                int idx = map[ offset++ ] & 0xff;
                if (idx != 0xff)
                {
                    g.drawRegion(
                            tileImage, tileX[ idx ], tileY[ idx ], tileWidth, tileHeight,
                            0,
                            x2,
                            y2,
                            Graphics.LEFT|Graphics.TOP);
                }
            }
        }
    }

    
    public static TileMap loadMap(String filename, Layer beforeLoad) throws IOException
    {
        DataInputStream dis = ResourceLoader.openStream(filename);

        TileMap tm;
        
        try
        {
        	tm=new TileMap();
        	 
            tm.tileWidth = dis.readUnsignedByte();
            tm.tileHeight = dis.readUnsignedByte();
            tm.columns = dis.readUnsignedShort();
            tm.rows = dis.readUnsignedShort();

            // flags holds the map's pixel width and doubles as the wrap width when tile source
            // positions are laid out below.
            tm.flags = tm.tileWidth * tm.columns;

            dis.readUTF();

            int tileCount = tm.columns * tm.rows;

            boolean uniqueTiles = dis.readBoolean();
            if (uniqueTiles)
            {
                tm.tileX = new int[ tileCount ];
                tm.tileY = new int[ tileCount ];
                tm.map = new byte[ tileCount ];

                // The i-th tile's source is the i-th cell of an image as wide as the map. For
                // example, with 16-pixel tiles and 10 columns, tile 12 sits at 32, 16.
                for (int x = 0, y = 0, i = 0; i < tileCount; i++)
                {
                    tm.map[ i ] = dis.readByte();

                    tm.tileX[ i ] = x;
                    tm.tileY[ i ] = y;

                    x += tm.tileWidth;
                    if (x >= tm.flags)
                    {
                        x = 0;
                        y += tm.tileHeight;
                    }
                }
            }
        }
        finally
        {
            dis.close();
        }

        // The image is loaded under the same name after the stream is closed.
        tm.tileImage = ResourceLoader.loadImage(filename);

        if (beforeLoad != null)
            beforeLoad.onLoaded();

        return tm;
    }

}
