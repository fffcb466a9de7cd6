/*
 * Start of the phone's stand-in for the wrestling game: MicroEmulator's window
 * (org.microemu.app.Main), run at a phone's frame rate. MicroEmulator paints as fast as the
 * computer can unless EventDispatcher.maxFps is set, and the credits and about screens scroll one
 * step per paint, so they race by; 20 frames a second lets them be read. `mvn compile exec:exec`
 * runs it as
 *
 *     java -classpath <class path> stubs/Phone.java --appclassloader system WWE --propertiesjad WWE.jad
 */
import org.microemu.app.Main;
import org.microemu.device.ui.EventDispatcher;

public final class Phone {
    public static void main(String[] args) {
        EventDispatcher.maxFps = 20;
        Main.main(args);
    }
}
