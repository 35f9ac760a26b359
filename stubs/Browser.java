// Stand-in for the browser MIDlet that ShiangtaoUI is built into; the browser itself is not
// rebuilt here. It does only the host's part: it starts the connection screen and, when the
// screen hands control back, lists the servers the browser would connect through.
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class Browser extends MIDlet
{
    ShiangtaoUI ui;

    protected void startApp()
    {
        if(ui==null)
            ui = new ShiangtaoUI(this);
    }

    public void Shiangtao()
    {
        ui.closeRecord();
        Form f = new Form("Browser");
        f.append("socket: "+ShiangtaoUI.Handler[0]+"\n");
        f.append("http: "+ShiangtaoUI.Handler[1]);
        Display.getDisplay(this).setCurrent(f);
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
    }
}
