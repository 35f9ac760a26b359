/*
 * Runs the Browser MIDlet headless under MicroEmulator and checks the connection screen that
 * ShiangtaoUI builds. Each test calls restart to rewrite the ShiangtaoSave record store and build
 * a new screen. It then drives that screen with choose and press as a user would, and reads the
 * outcome from the static Handler array, the store and the form shown afterwards. All tests share
 * the one MIDlet in ShiangtaoUI.AppMidlet, so exitEndsTheMidlet starts the suite again before it
 * returns.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the suite as MicroEmulator does and drives the screen that Browser creates.
public class ShiangtaoUITest
{
    static final String SERVER = "http://localhost:8080/";

    @BeforeClass
    public static void startSuite() throws Exception
    {
        // Cleared first so the wait loop below sees the MIDlet this launch creates, not one left
        // from an earlier start.
        ShiangtaoUI.AppMidlet = null;
        // The in-memory record store and the system class loader let the test reach the same
        // ShiangtaoUI and RecordStore classes that the MIDlet uses.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Browser"});
        // Polls at most 100 times 50 ms, about 5 s, and goes on even if the screen never appears.
        for (int i = 0; i < 100 && (ShiangtaoUI.AppMidlet == null || ShiangtaoUI.AppMidlet.ui == null); i++)
            Thread.sleep(50);
    }

    // A new screen over a store that holds just these records, as the browser's next start sees it.
    static ShiangtaoUI restart(String... records) throws Exception
    {
        // Opening with create true makes sure the store exists, and closing it lets
        // deleteRecordStore succeed, so the store always starts empty.
        RecordStore rs = RecordStore.openRecordStore("ShiangtaoSave", true);
        rs.closeRecordStore();
        RecordStore.deleteRecordStore("ShiangtaoSave");
        rs = RecordStore.openRecordStore("ShiangtaoSave", true);
        for (int i = 0; i < records.length; i++)
        {
            // Record 1 holds the selected choice index as one byte; records 2 to 6 hold the texts
            // of slots edit1 to edit5.
            byte[] r = i == 0 ? new byte[] {Byte.parseByte(records[0])} : records[i].getBytes();
            rs.addRecord(r, 0, r.length);
        }
        rs.closeRecordStore();
        // Browser.startApp builds a screen only while ui is null, so clearing it forces a new one
        // that reads the rewritten store.
        ShiangtaoUI.AppMidlet.ui = null;
        ShiangtaoUI.AppMidlet.startApp();
        ShiangtaoUI ui = ShiangtaoUI.AppMidlet.ui;
        await(ui.Frm, true);
        return ui;
    }

    static void choose(ShiangtaoUI ui, int index)
    {
        // setSelectedIndex alone does not reach the screen's item listener, so notifyStateChanged
        // is called to act like a user's change.
        ui.OpChoice.setSelectedIndex(index, true);
        ui.OpChoice.notifyStateChanged();
    }

    static void press(ShiangtaoUI ui, String label) throws Exception
    {
        // getCommands is reached by reflection, and every command with a matching label is handed
        // to commandAction as if it were pressed.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(ui.Frm))
            if (((Command) c).getLabel().equals(label))
                ui.commandAction((Command) c, ui.Frm);
    }

    // Waits until the emulator shows this screen, or, with shown false, moves on from it.
    static Displayable await(Displayable screen, boolean shown) throws Exception
    {
        Display display = Display.getDisplay(ShiangtaoUI.AppMidlet);
        // Returns whatever is current after at most about 5 s, so callers check the result
        // themselves.
        for (int i = 0; i < 100 && (display.getCurrent() == screen) != shown; i++)
            Thread.sleep(50);
        return display.getCurrent();
    }

    // The text of the browser stand-in's screen, shown after Ok on this screen.
    static String browserScreen(ShiangtaoUI ui) throws Exception
    {
        // Waits for the screen to leave, then joins the StringItems of the form that
        // Browser.Shiangtao shows.
        Form f = (Form) await(ui.Frm, false);
        String s = "";
        for (int i = 0; i < f.size(); i++)
            s += ((StringItem) f.get(i)).getText();
        return s;
    }

    static byte[] record(int id) throws Exception
    {
        // Opened without create, so the store must already exist.
        return RecordStore.openRecordStore("ShiangtaoSave", false).getRecord(id);
    }

    @Test
    public void startShowsChoicesFieldAndProxyLine() throws Exception
    {
        ShiangtaoUI ui = restart();
        assertSame(ui.Frm, await(ui.Frm, true));
        String[] labels = {"original", "APP1", "APP2", "APP3", "APP4", "APP5", "edit1", "edit2", "edit3", "edit4", "edit5"};
        assertEquals(labels.length, ui.OpChoice.size());
        for (int i = 0; i < labels.length; i++)
            assertTrue(ui.OpChoice.getString(i).contains(labels[i]));
        assertEquals(0, ui.OpChoice.getSelectedIndex());
        assertSame(ui.TfCustom, ui.Frm.get(1));
        assertTrue(((StringItem) ui.Frm.get(2)).getText().startsWith("microedition.http_proxy:"));
    }

    @Test
    public void startWithSavedStoreRestoresChoiceAndSlots() throws Exception
    {
        ShiangtaoUI ui = restart("8", "s1", "s2", "s3", "s4", "s5");
        // Index 8 is edit3, the third slot, stored in record 4, which restart filled with "s3".
        assertEquals(8, ui.OpChoice.getSelectedIndex());
        assertEquals("s3", ui.TfCustom.getString());

        // An index of 42 is past the last choice, so the screen is expected to fall back to choice
        // 0 with an empty field.
        ui = restart("42");
        assertEquals(0, ui.OpChoice.getSelectedIndex());
        assertEquals("", ui.TfCustom.getString());
    }

    @Test
    public void presetOkSetsHandlersAndSavesIndex() throws Exception
    {
        ShiangtaoUI ui = restart();
        choose(ui, 0);
        press(ui, "Ok");
        assertEquals("socket://mini5.opera-mini.net:1080", ShiangtaoUI.Handler[0]);
        assertEquals("http://mini5.opera-mini.net:80/", ShiangtaoUI.Handler[1]);
        assertEquals(0, record(1)[0]);
        String screen = browserScreen(ui);
        assertTrue(screen.contains(ShiangtaoUI.Handler[0]) && screen.contains(ShiangtaoUI.Handler[1]));

        ui = restart();
        choose(ui, 3);
        press(ui, "Ok");
        assertEquals("https://proxy3.example/http/203.0.113.10", ShiangtaoUI.Handler[0]);
        assertEquals(ShiangtaoUI.Handler[0], ShiangtaoUI.Handler[1]);
    }

    @Test
    public void customServerOkIsKeptInItsSlotAndRestored() throws Exception
    {
        ShiangtaoUI ui = restart("0", "s1", "s2", "s3", "s4", "s5");
        choose(ui, 7);
        ui.TfCustom.setString(SERVER);
        press(ui, "Ok");
        assertEquals(SERVER, ShiangtaoUI.Handler[0]);
        assertEquals(SERVER, ShiangtaoUI.Handler[1]);
        // Index 7 is edit2, whose text goes to record 3, while record 2 for edit1 keeps "s1".
        assertEquals(SERVER, new String(record(3)));
        assertEquals("s1", new String(record(2)));
        assertTrue(browserScreen(ui).contains(SERVER));

        // A screen built directly, without restart, must restore what Ok just saved.
        ui = ShiangtaoUI.AppMidlet.ui = new ShiangtaoUI(ShiangtaoUI.AppMidlet);
        assertEquals(7, ui.OpChoice.getSelectedIndex());
        assertEquals(SERVER, ui.TfCustom.getString());
    }

    @Test
    public void typedTextIsKeptWhenMovingBetweenSlots() throws Exception
    {
        ShiangtaoUI ui = restart();
        choose(ui, 6);
        ui.TfCustom.setString("one");
        // Text typed into edit1 must survive a move to another edit slot and to a preset, which
        // shows an empty field.
        choose(ui, 9);
        choose(ui, 3);
        assertEquals("", ui.TfCustom.getString());
        choose(ui, 6);
        assertEquals("one", ui.TfCustom.getString());
    }

    @Test
    public void exitEndsTheMidlet() throws Exception
    {
        Browser browser = ShiangtaoUI.AppMidlet;
        press(browser.ui, "exit");
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == browser; i++)
            Thread.sleep(50);
        assertNotSame(browser, MIDletBridge.getCurrentMIDlet());
        // The other tests need the MIDlet, so the suite is started again.
        startSuite();
    }
}
