/*
 * MIDlet entry point that keeps one display and game canvas in static fields, building the canvas
 * and running it on a new thread at first start.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GloftMBRC extends MIDlet {
    public static GloftMBRC instance;
    public static GameCanvas gameCanvas = null;
    public static Display display = null;

    public GloftMBRC() {
        instance = this;
    }

    public final void startApp() {
        if(display == null) {
            display = Display.getDisplay(this);
        }

        // Only the first start creates the canvas and its thread; a later resume just shows the
        // existing canvas again.
        if(gameCanvas == null) {
            gameCanvas = new GameCanvas();
            display.setCurrent(gameCanvas);
            Thread thread = new Thread(gameCanvas);
            thread.start();
            return;
        }

        display.setCurrent(gameCanvas);
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        if(gameCanvas != null) {
            GameCanvas.shutdown(true);
            gameCanvas = null;
        }

        notifyDestroyed();
    }
}
