/*
 * Builds a form for picking one of six fixed server entries or one of five editable entries, and
 * shows the chosen entry's text in a field. The selected index and the five custom addresses are
 * kept in a record store: they are read back when the form opens and written again on Ok. On Ok
 * the choice is turned into the two static Handler strings, the form is emptied, and control
 * passes to the midlet's Shiangtao method. The LastIdx field lets item changes save the field's
 * text into the slot being left before another slot is shown.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class ShiangtaoUI implements CommandListener, ItemStateListener
{

    /**
     * Filled by ChangeOperator. Only option 0 gives the two entries different values, a socket
     * address and an http address; every other option copies the first entry into the second.
     */
    public static String[] Handler;
    Image Logos[];

    RecordStore RS;
    String CustomServers[];
    /**
     * idx is the choice saved in and restored from record 1. LastIdx is the choice shown before
     * the latest item change.
     */
    int idx=0, LastIdx=0;

    /**
     * Holds the midlet passed to the constructor, cast to Browser, for the display, Shiangtao and
     * notifyDestroyed calls.
     */
    static Browser AppMidlet;
    boolean open()
    {
        try{
            // Passing true creates the store if it is absent. On failure this returns false and RS
            // stays null.
            RS = RecordStore.openRecordStore("ShiangtaoSave",true);
            return true;
        }
        catch(RecordStoreException e)
        {

            return false;
        }
    }
    // Record 1 holds the selected index, records 2..6 hold the custom servers
    boolean write()
    {
        try
        {
            // One byte is enough because the choice indices run from 0 to 10.
            byte temp[]={(byte)idx};
           // Record 1 holds the index as one byte and records 2 to 6 hold CustomServers[0..4], so the
           // store is expected to hold at most six records.
           for(int x=1;x<=RS.getNumRecords();x++)
           {
                if(x==1)
                {
                    RS.setRecord(x,temp, 0, temp.length);
                }
                else
                {
                    temp =  CustomServers[x-2].getBytes();
                    RS.setRecord(x,temp, 0, temp.length);
                }
           }
           System.out.println(RS.getNumRecords());
           // This appends whatever records are missing. For a new empty store the count is 0, so
           // the first loop never runs and temp still holds the index byte. Then y=0 adds record
           // 1, and y=1 to 5 add CustomServers[0..4], giving six records. With six records already
           // present, y starts at 6 and nothing is added.
           for(int y = RS.getNumRecords();y<=CustomServers.length;y++)
           {
                if(y==0)
                {
                    RS.addRecord(temp, 0, temp.length);
                }
                else
                {
                    temp = CustomServers[y-1].getBytes();
                    System.out.println("Saving:"+CustomServers[y-1]);
                    RS.addRecord(temp, 0, temp.length);
                }
           }

           System.out.println(RS.getNumRecords());
           return true;
        }
        catch(RecordStoreException e)
        {
            e.printStackTrace();
            return false;
        }
    }
     boolean read()
    {
        try
        {
            // A store with no records leaves choice 0.
            idx=0;
            byte x[];
            for(int y=1;y<=RS.getNumRecords();y++)
            {
                x = RS.getRecord(y);
                if(y==1)
                    idx=x[0];
                else
                {

                        try
                        {

                            // A seventh or later record would index past the array. The exception
                            // is caught and that record is skipped.
                            CustomServers[y-2] = new String(x);
                            System.out.println("Loading:"+CustomServers[y-2]);
                        }
                        catch(Exception e)
                        {
                            //do nothing
                        }
                }
            }
            System.out.println(RS.getNumRecords());
            return true;
        }
        catch(RecordStoreException e)
        {
            e.printStackTrace();
            return false;
        }
    }
    void closeRecord()
    {
        try
        {
            // RS is null when open failed.
            if(RS!=null)
                    RS.closeRecordStore();
        }
        catch(RecordStoreException e)
        {
            e.printStackTrace();
        }
    }

    Form Frm;
ChoiceGroup OpChoice;
TextField TfCustom;

    public ShiangtaoUI(MIDlet midlet)
    {


        AppMidlet = (Browser) midlet;
        Handler = new String[2];

       CustomServers= new String[5];
       // Each slot starts with the same default address, and that address is what a new store
       // first saves.
       for(int x=0;x<CustomServers.length;x++)
        CustomServers[x]="http://mini5.opera-mini.net:80/";

       RS=null;

        Command goCom = new Command("Ok", Command.OK, 1);
        Command exitCommand = new Command("exit", Command.EXIT, 2);
        Frm = new Form(" \u2663\u2663NOVA\u2663\u2663");
        Frm.addCommand(goCom);
        Frm.addCommand(exitCommand);
        Frm.setCommandListener(this);
        Frm.setItemStateListener(this);

        // A logo that fails to load stays null, and its choice is then appended with no image.
        String logoFiles[] = {"../i.png","3.jpg","axis.jpg","isat.jpg","tsel.jpg","xl.jpg"};
        Logos = new Image[  logoFiles.length ];
        for(int i = 0;i<Logos.length;i++)
        {
            try{
            Logos[i] = Image.createImage("/logo/"+logoFiles[i]);
            }
            catch(Exception e)
            {
            }
         }

        // Choices 0 to 5 have fixed addresses.
        OpChoice = new ChoiceGroup("conexion:", Choice.POPUP);
        OpChoice.append("original", Logos[0]);
        OpChoice.append("\u2663APP1\u2663",Logos[1]);
        OpChoice.append("\u2663APP2\u2663",Logos[2]);
        OpChoice.append("\u2663APP3\u2663",Logos[3]);

        OpChoice.append("\u2663APP4\u2663",Logos[4]);
        OpChoice.append("\u2663APP5\u2663",Logos[5]);

        // Choices 6 to 10 are the editable slots and map to CustomServers[index-6].
        OpChoice.append("\u2663edit1\u2663",Logos[0]);
        OpChoice.append("\u2663edit2\u2663",Logos[0]);
        OpChoice.append("\u2663edit3\u2663",Logos[0]);
        OpChoice.append("\u2663edit4\u2663",Logos[0]);
        OpChoice.append("\u2663edit5\u2663",Logos[0]);
        // The field holds up to 300 characters and stays read-only until an editable choice is
        // picked.
        TfCustom = new TextField("Custom Server:", "",300, TextField.UNEDITABLE);
        Frm.append(OpChoice);
        Frm.append(TfCustom);

        Frm.append("microedition.http_proxy:"+System.getProperty("microedition.http_proxy"));
        Display.getDisplay(AppMidlet).setCurrent(Frm);

        if(open())
        {
            read();
            // A stored byte outside 0..10, such as a negative one, falls back to choice 0.
            if(idx>=OpChoice.size() || idx<0)
                idx = 0;
            OpChoice.setSelectedIndex(idx,true);
            // This fires itemStateChanged so the text field matches the restored choice. LastIdx
            // is still 0, so no text is copied back into CustomServers.
            OpChoice.notifyStateChanged();
        }
        }

    /**
     * Sets Handler from the chosen index: options 0 to 5 use fixed addresses, and options 6 to 10
     * use the field's text. The index is then recorded in idx for write to save.
     */
    public void ChangeOperator(int option)
    {


        switch (option) {

            case 0:
                Handler[0] = "socket://mini5.opera-mini.net:1080";
                Handler[1] = "http://mini5.opera-mini.net:80/";
                break;
            case 1:
                Handler[0] = "https://proxy1.example/http/203.0.113.10";
                Handler[1] = Handler[0];
                
                break;
            case 2:
                Handler[0] = "https://proxy2.example/http/203.0.113.10";
                Handler[1] = Handler[0];
                break;
            case 3:
                Handler[0] = "https://proxy3.example/http/203.0.113.10";
                Handler[1] = Handler[0];
                break;
            case 4:
                Handler[0] = "https://proxy4.example/http/203.0.113.10";
                Handler[1] = Handler[0];
                break;
            case 5:
                Handler[0] = "https://proxy5.example/http/203.0.113.10";
                Handler[1] = Handler[0];
                break;
            default:

                // The field already shows the selected slot's text, because itemStateChanged keeps
                // it in step with the choice.
                Handler[0] = TfCustom.getString();
                // The edited text is saved into its slot, so option 8 goes to CustomServers[2].
                CustomServers[option-6] = Handler[0];
                Handler[1] = Handler[0];


        }//end switch

        idx = option;
    }

    
    /**
     * Reacts only to changes in the choice group.
     */
    public void itemStateChanged(Item i)
    {
        if (i instanceof ChoiceGroup)
        {
            ChoiceGroup cv = (ChoiceGroup) i;
            int x = cv.getSelectedIndex();

            // The field is saved into the slot being left before it is overwritten. Moving from 7
            // to 9 stores the field in CustomServers[1], then shows CustomServers[3].
            if(LastIdx>5)
                CustomServers[LastIdx-6]=TfCustom.getString();

            if(x>5)
            {
                // ANY makes the field editable for the custom slots.
                TfCustom.setConstraints(TextField.ANY);
                TfCustom.setString(CustomServers[x-6]);
            }
            else
            {
                // The text is cleared before the field is made read-only, so no custom text is
                // left showing on a fixed choice.
                TfCustom.setString("");
                TfCustom.setConstraints(TextField.UNEDITABLE);
            }
            LastIdx = x;

    
        }
    }

    public void commandAction(Command c, Displayable d) {
        String label = c.getLabel();
        // Commands are told apart by their label strings.
        if (label == "Ok") {
            // ChangeOperator runs first so that idx and the edited slot are current when write
            // saves them.
            ChangeOperator(OpChoice.getSelectedIndex());
            write();
            // The form is emptied and the logo images are released before control passes to the
            // midlet.
            OpChoice.deleteAll();
            Frm.deleteAll();
           Frm.append("nova...");

           for(int i = 0;i<Logos.length;i++)
            Logos[i]=null;
            AppMidlet.Shiangtao();

        } else if (label == "exit") {

            // Exit ends the midlet without saving the current choice.
            AppMidlet.notifyDestroyed();
        }
    }

}
