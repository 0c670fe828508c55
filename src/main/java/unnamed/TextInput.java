/*
 * Shows a text box with confirm and back commands, lets a caller poll until one is pressed, then
 * restores an earlier screen and returns the typed text.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class TextInput implements CommandListener {
    private static String positiveLabel = "確認";
    private static String negativeLabel = "離開";
    private Command okCommand = new Command(positiveLabel, Command.OK, 1);
    private Command cancelCommand = new Command(negativeLabel, Command.BACK, 2);
    // 0 = waiting, 1 = confirmed, 2 = cancelled
    private volatile int result;
    private static int flag = 0;
    private TextBox textBox;

    public TextInput(int maxSize, String title, String text, int size) {

        // maxSize caps the character count, and TextField.ANY accepts any input.
        textBox = new TextBox(title, text, maxSize, TextField.ANY);
        textBox.addCommand(okCommand);
        textBox.addCommand(cancelCommand);
        // Routing commands here is what lets commandAction end the wait.
        textBox.setCommandListener(this);
        DisplayManager.setCurrent(textBox);
    }

    public final void commandAction(Command cmd, Displayable disp) {
        if (cmd == okCommand) {
            result = 1;
        } else if (cmd == cancelCommand) {
            result = 2;
        }
    }

    // Blocks until a command is chosen, then shows the given screen again
    public final String waitForInput(Displayable parent) {
        // Reset so an earlier choice does not end this wait at once.
        result = 0;

        while (result == 0) {
            // Polled every 800 ms, so a press may take up to that long to take effect.
            AppUtil.sleep(800L);
        }
        DisplayManager.setCurrent(parent);
        // The text is returned whether the user confirmed or cancelled.
        return textBox.getString();
    }
}
