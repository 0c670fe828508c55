package unnamed;

import java.util.Hashtable;

public final class SpriteTextLayout
{
    SpriteSheet sheet;
    private Hashtable indexByName;
    private boolean fixedWidth;
    int letterSpacing;

    private SpriteTextLayout(SpriteSheet sheet, String[] names, boolean fixedWidth)
    {
        this.sheet = sheet;

        this.indexByName = new Hashtable(names.length);

        // Each name maps to the frame at the same index; a repeated name keeps only the last
        // index.
        for (int i = 0; i < names.length; i++)
            indexByName.put(names[i], new Integer(i));

        this.fixedWidth = fixedWidth;
        letterSpacing = 0;
    }

    /**
     * Creates a text layout that maps each name to the frame of the same
     * index in the sprite sheet.
     * 
     * @param sheet       sprite sheet holding the glyphs.
     * @param names       glyph names in frame order.
     * @param affectLeft  ignored; the layout never uses fixed width.
     */
    public static SpriteTextLayout create(SpriteSheet sheet, String[] names, boolean affectLeft)
    {
        // Fixed width is always turned off, whatever is passed.
        return new SpriteTextLayout(sheet, names, false);
    }

    /** width of the sprite with the given name */
    int getWidth(String name)
    {
        return sheet.getWidth(indexOf(name));
    }

    /** get an index which will lead to the sprite */
    int indexOf(String name)
    {
        // An unknown name makes get return null and this throws NullPointerException.
        return ((Integer)indexByName.get(name)).intValue();
    }

    /** total width of the text including the letter spacing between glyphs */
    public final int measure(String text)
    {
        int width = 0;

        if (!fixedWidth)
        {
            for (int i = 0; i < text.length(); i++)
                width += getWidth(text.substring(i, i + 1));
        }
        else
            width = getWidth(text.substring(0, 1)) * text.length();

        // Spacing is added between glyphs only, so an empty string gives minus letterSpacing.
        width += letterSpacing * (text.length() - 1);

        return width;
    }
}
