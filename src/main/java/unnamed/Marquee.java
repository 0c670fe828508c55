/*
 * Scrolls one line of text leftward across a box. startScroll sets up the state, and
 * scrollAndDraw, called once per frame, moves the text and draws the visible slice. All position
 * fields are static, so every instance shares one scrolling line, and startScroll must run before
 * scrollAndDraw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Marquee
{
    TextUtil textStyle;

    public static int padding;
    public static int wordStart;
    public static int wordEnd;
    public static int leftBound;
    public static int cursorX;
    public static int baselineY;
    public static int boxWidth;
    public static int remainderWidth;
    public static String text;

    public Marquee()
    {        
    }
    
    /**
     * Sets the shared step size to 6 pixels; the style argument is not read.
     */
    public Marquee(int style, TextUtil ts)
    {
        padding = 6;
        textStyle = ts;
    }
    
    public void startScroll(String text, int right, int baseline, int baselineY)
    {
         this.text = text; 
         this.cursorX = right + padding;
         this.baselineY = baselineY;
         leftBound = 0;
         boxWidth = right;
         // maxWidth works out to minus padding. For any nonempty text the loop below therefore
         // stops at i = 0, so the visible slice starts empty and remainderWidth starts at
         // -padding.
         int maxWidth = right - (right + padding);
         wordStart = 0;
         wordEnd = 0;
         
         for(int i = 0; i <= text.length(); i++)
         {
             if(i == text.length() || AppUtil.getStringWidth(TextUtil.getFont(), text.substring(wordStart, i + 1)) > maxWidth)
             {
                 wordEnd = i;
                 break;
             }
         }
         
         remainderWidth = maxWidth - AppUtil.getStringWidth(TextUtil.getFont(), text.substring(wordStart, wordEnd));
         
    }

    public void scrollAndDraw(Graphics g)
    {
        cursorX -= padding;
        remainderWidth += padding;
        // Each frame the text moves padding pixels left, and characters are added to the end of
        // the slice while the freed width covers them.
        while(wordEnd != text.length() && remainderWidth >= AppUtil.getStringWidth(TextUtil.getFont(), text.substring(wordEnd, wordEnd + 1)))
        {
            remainderWidth -= AppUtil.getStringWidth(TextUtil.getFont(), text.substring(wordEnd, wordEnd + 1));
            wordEnd++;
        }
        while(cursorX < leftBound && text.length() != 0)
        {
            // Characters that slide past leftBound are dropped from the front. When only the last
            // character remains, the slice restarts with the first character placed flush against
            // the right edge.
            if(wordStart + 1 != text.length())
            {
                cursorX += AppUtil.getStringWidth(TextUtil.getFont(), text.substring(wordStart, wordStart + 1));
                wordStart++;
            }
            else
            {
                wordStart = 0;
                wordEnd = wordStart + 1;
                remainderWidth = 0;
                cursorX = leftBound + boxWidth - AppUtil.getStringWidth(TextUtil.getFont(), text.substring(wordStart, wordEnd));
                break;
            }
        }
        if(text != null)
            TextUtil.drawText(g, text.substring(wordStart, wordEnd), cursorX, baselineY);
    }
}
